/*
 * Shows one image news item as a swipeable gallery. The item's id and title come from the
 * launching intent, a background request fetches the image list as JSON, and the parsed entries
 * fill the list the gallery's adapter already holds. Selecting an image updates the counter and
 * description, and tapping the gallery hides or shows the bars. The filmstrip button starts a
 * timed slideshow that any touch stops. The bottom bar also opens comments, flips the favourite
 * state through the news service, shares, and downloads the current image on a worker thread whose
 * result returns through the handler.
 */
package com.prilerex.sztv.news;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.news.adapter.ImageNewsDetailAdapter;
import com.prilerex.sztv.news.model.ImageNewsDetailModel;
import com.prilerex.sztv.news.model.ImageNewsListItemModel;
import com.prilerex.sztv.news.service.NewsRestService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.prilerex.sztv.util.widget.MatrixGallery;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsImageNewsDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private final String TAG = "NewsImageNewsDetailActivity";
	
	private ImageNewsDetailAdapter mImageNewsDetailAdapter;
	private ImageNewsListItemModel mImageNewsListItemModel;
	/**
	 * Created once in findView and shared with the adapter; parsing only appends to it, so
	 * notifyDataSetChanged is enough for the gallery to see new entries.
	 */
	private List<ImageNewsDetailModel> mImageNewsDetailModelList;
	
	/**
	 * True from the filmstrip button until the next touch; while set, gallery taps do not toggle
	 * the bars.
	 */
	private boolean mIsShowingFilmstrip = false;
	/**
	 * Whether the top and bottom bars are hidden; changed by gallery taps and by starting the
	 * slideshow.
	 */
	private boolean mIsFullScreen = false;
	/**
	 * Whether the description text is expanded; flipped by taps on the introduce bar.
	 */
	private boolean mShowIntroduceContent = false;
	
	/**
	 * Favourite state from the server check, updated after each successful store or delete; the
	 * favourite button reads it to choose which request to send.
	 */
	private boolean isStored;
	
	private RelativeLayout mTopRelativeLayout;
	private Button mBackButton;
	private TextView mTitleTextView;
	private Button mAllImageButton;
	
	private RelativeLayout mButtomRelativeLayout;
	private RelativeLayout mButtomIntroduceRelativeLayout;
	private TextView mIntroduceTitleTextView;
	private ImageView mIntroduceSwitchImageView;
	private TextView mIntroduceContentTextView;
	private RelativeLayout mButtomButtonRelativeLayout;
	private ImageView mCommentImageView;
	private ImageView mFavouriteImageView;
	private ImageView mDownLoadImageView;
	private ImageView mShareImageView;
	private ImageView mFilmstripImageView;
	
	private MatrixGallery mMatrixGallery;
	
	private String mImageNewsIdString;
	private String mImageNewsTitleString;
	
	/**
	 * The news id is appended at request time in doInBackground, so this prefix has to end with
	 * the newsId parameter.
	 */
	private String URLString = Constant.URL + "?method=GetImageNewsById&appVersion=" + Constant.appVersion + "&newsId=";
	
	/**
	 * Written by parseImageNewsData and read right after in onPostExecute. It starts at 0, so a
	 * response that fails to parse before errorCode is read leaves 0 with an empty list, which is
	 * reported as no data.
	 */
	private int errorCode;
	
	/**
	 * The handler's msg.what for download results; arg1 carries the value returned by copyFile.
	 */
	private final int DOWNLOAD_IMAGE = 1;
	
	/**
	 * Delay in milliseconds before the first slide and between later slides.
	 */
	private final int mFilmstripsTime = 2000;
	
	private TranslateAnimation mTranslateAnimation;
	
	/**
	 * A single instance, so removeCallbacks cancels exactly what postDelayed queued.
	 */
	private ShowFilmstrip mShowFilmstrip = new ShowFilmstrip();
	
	/**
	 * Runs on the main thread, so the download thread sends its result here to show a toast.
	 * Results 0 to 3 show failure, success, file already exists and insert SD card; any other
	 * value shows nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_IMAGE:
				int flag = msg.arg1;
				switch (flag) {
				case 0:
					StaticMethod.showToast(NewsImageNewsDetailActivity.this, "下载失败");
					break;
				case 1:
					StaticMethod.showToast(NewsImageNewsDetailActivity.this, "下载成功");
					break;
				case 2:
					StaticMethod.showToast(NewsImageNewsDetailActivity.this, "文件已存在");
					break;
				case 3:
					StaticMethod.showToast(NewsImageNewsDetailActivity.this, "请插入SD卡");
					break;
				default:
					
					break;
				}
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_image_news_detail_activity);
		
		// findView must run first, since initView sets listeners on the views it finds and both
		// tasks below touch the adapter and the favourite icon.
		findView();
		initView();
		// The favourite check and the detail fetch run independently; neither waits for the other.
		IsImageNewsStored();
		new getImageNewsDetailTask().execute();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Matches the check in initView: the bottom button row is hidden in landscape and shown
		// otherwise, and the adapter is told to rebuild its item views.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mButtomButtonRelativeLayout.setVisibility(View.GONE);
		} else {
			mButtomButtonRelativeLayout.setVisibility(View.VISIBLE);
		}
		
		mImageNewsDetailAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// A slideshow left with the back key, which is no touch, still has its callback posted.
		mHandler.removeCallbacks(mShowFilmstrip);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Every touch anywhere on the screen cancels a running slideshow before normal dispatch.
		// The bars stay hidden and mIsFullScreen stays true, so if that touch is a tap on the
		// gallery, onItemClick finds the flag cleared and brings the bars back.
		if (mIsShowingFilmstrip) {
			mHandler.removeCallbacks(mShowFilmstrip);
			mIsShowingFilmstrip = false;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 得到控件
	 */
	private void findView() {
		mTopRelativeLayout = (RelativeLayout) this.findViewById(R.id.news_image_news_detail_top_layout);
		mBackButton = (Button) this.findViewById(R.id.news_image_news_detail_top_back);
		mTitleTextView = (TextView) this.findViewById(R.id.news_image_news_detail_top_title);
		mAllImageButton = (Button) this.findViewById(R.id.news_image_news_detail_top_all_image);
		
		
		mMatrixGallery = (MatrixGallery) this.findViewById(R.id.news_image_news_detail_image_gallery);
		
		mButtomRelativeLayout = (RelativeLayout) this.findViewById(R.id.news_image_news_detail_buttom_layout);
		mButtomIntroduceRelativeLayout = (RelativeLayout) this.findViewById(R.id.news_image_news_detail_buttom_introduce_layout);
		mIntroduceTitleTextView = (TextView) this.findViewById(R.id.news_image_news_detail_introduce_title_text);
		mIntroduceSwitchImageView = (ImageView) this.findViewById(R.id.news_image_news_detail_introduce_title_switch);
		mIntroduceContentTextView = (TextView) this.findViewById(R.id.news_image_news_detail_introduce_content);
		
		mButtomButtonRelativeLayout = (RelativeLayout) this.findViewById(R.id.news_image_news_detail_buttom_button_layout);
		mCommentImageView = (ImageView) this.findViewById(R.id.news_image_news_detail_buttom_comment);
		mFavouriteImageView = (ImageView) this.findViewById(R.id.news_image_news_detail_buttom_favourite);
		mDownLoadImageView = (ImageView) this.findViewById(R.id.news_image_news_detail_buttom_download);
		mShareImageView = (ImageView) this.findViewById(R.id.news_image_news_detail_buttom_share);
		mFilmstripImageView = (ImageView) this.findViewById(R.id.news_image_news_detail_buttom_filmstrip);
		
		// The adapter keeps this same list instance; assigning a new list later would leave the
		// gallery showing the old one.
		mImageNewsDetailModelList = new ArrayList<ImageNewsDetailModel>();
		mImageNewsDetailAdapter = new ImageNewsDetailAdapter(NewsImageNewsDetailActivity.this, mImageNewsDetailModelList);
		mMatrixGallery.setAdapter(mImageNewsDetailAdapter);
	}
	
	/**
	 * 初始化控件、变量
	 */
	private void initView() {
		// The launching screen must supply this extra; its id and title are copied into fields
		// used by every request and intent below.
		mImageNewsListItemModel = (ImageNewsListItemModel) getIntent().getSerializableExtra("ImageNewsListItemModel");
		mImageNewsIdString = mImageNewsListItemModel.getNewsIdString();
		mImageNewsTitleString = mImageNewsListItemModel.getNewsTitleString();
		mBackButton.setOnClickListener(this);
		mAllImageButton.setOnClickListener(this);
		
        // Each selection, whether by swipe, slideshow step or setSelection, refreshes the counter
        // and the description.
        mMatrixGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				initImageNewsText(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        mMatrixGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Ignored while the slideshow runs; otherwise each tap flips between showing and
				// hiding both bars.
				if (!mIsShowingFilmstrip) {
					if (mIsFullScreen) {
						mIsFullScreen = false;
						mTopRelativeLayout.setVisibility(View.VISIBLE);
						mButtomRelativeLayout.setVisibility(View.VISIBLE);
					} else {
						mIsFullScreen = true;
						mTopRelativeLayout.setVisibility(View.GONE);
						mButtomRelativeLayout.setVisibility(View.GONE);
					}
				}
			}
		});
        
        mButtomIntroduceRelativeLayout.setOnClickListener(this);
        
        Configuration config = getResources().getConfiguration();
        // Only landscape is handled here; in portrait the row keeps the visibility the layout
        // gives it.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	mButtomButtonRelativeLayout.setVisibility(View.GONE);
        } 
        
        mCommentImageView.setOnClickListener(this);
        mFavouriteImageView.setOnClickListener(this);
        mDownLoadImageView.setOnClickListener(this);
        mShareImageView.setOnClickListener(this);
        mFilmstripImageView.setOnClickListener(this);
        
        // Slides the gallery in from one full width to the right back to its resting place, with
        // no vertical movement; each slideshow step plays it.
        mTranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, 
						   TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						   TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        
        mTranslateAnimation.setDuration(500);
	}
	
	/**
	 * 解析图片新闻详情数据
	 * 
	 * @param result
	 */
	private void parseImageNewsData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			errorCode = jsonObject.getInt("errorCode");
			if (errorCode == 0) {
				// The image source is taken from the response only when the list item came without
				// one. The image value is read as text and parsed again as an object, and the text
				// null is skipped.
				if (mImageNewsListItemModel.getImageSrcString().equals("")) {
					String imgString = ((JSONObject) jsonObject.get("list")).getString("image");
					if (!imgString.equals("null")) {
						JSONObject imgObject = new JSONObject(imgString);
						mImageNewsListItemModel.setImageSrcString(imgObject.getString("src"));
					}
				}
				
				// Each element of list2 becomes one gallery entry, in array order. A JSONException
				// stops the loop, and the entries already appended stay in the list.
				JSONArray listArray = (JSONArray) jsonObject.get("list2");
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject object = listArray.getJSONObject(i);
		
					ImageNewsDetailModel imageNewsDetailModel = new ImageNewsDetailModel();
					imageNewsDetailModel.setImageNewsListId(object.getString("imagenewsListId"));
					imageNewsDetailModel.setDescriptionString(object.getString("description"));
					imageNewsDetailModel.setSrcString(object.getString("src"));
					imageNewsDetailModel.setSmallSrcString(object.getString("smallsrc"));
					mImageNewsDetailModelList.add(imageNewsDetailModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 初始化图片新闻详情
	 */
	private void initImageNewsDetail() {
		// Called only on success, when the list holds at least one entry, so position 0 is valid.
		mIntroduceTitleTextView.setText(mImageNewsTitleString);
		initImageNewsText(0);
		mImageNewsDetailAdapter.notifyDataSetChanged();
	}
	
	private void initImageNewsText(int position) {
		// Builds a one-based counter; position 2 in a five-image list gives 3/5. The position must
		// be below the list size, or get throws.
		String titleString = ((Integer) (position + 1)).toString() + "/" + ((Integer) mImageNewsDetailModelList.size()).toString();
		mTitleTextView.setText(titleString);
		mIntroduceContentTextView.setText(mImageNewsDetailModelList.get(position).getDescriptionString());
	}
	
	/**
	 * 判断图片新闻是否存储
	 */
	private void IsImageNewsStored() {
		BaseTask task = new BaseTask(this) {
			
			@Override
			public void onStateError(String msg) {
			}
			
			@Override
			public String getData() throws Exception {
				// The query only records the answer here, and doSucess picks the filled or empty
				// favourite icon from it. If the call throws, isStored keeps its earlier value.
				isStored = NewsRestService.isCollectedNews(mImageNewsIdString, "3");
				return null;
			}
			
			@Override
			public void doSucess() {
				if (isStored) {
					mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite2);
				} else {
					mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite1);
				}
			}
			
			@Override
			public void doFail() {
			}
		};
		task.execute();
	}
	
	/**
	 * 存储图片新闻
	 */
	private void StoreImageNews() {
		BaseTask task = new BaseTask(this) {
			
			@Override
			public void onStateError(String msg) {
				DialogHelper.showToast(mContext, msg);
			}
			
			@Override
			public String getData() throws Exception {
				String msg = null;

				BaseModel model = NewsRestService.collectNews(mImageNewsIdString, "3");

				// A server errorCode of "0" yields the server's message, or null if it sent none.
				// Anything else, including a null model, yields a fixed failure text. onStateError
				// shows whatever message it is handed.
				if (model != null && model.getErrorCode().equals("0")) {
					msg = TextUtils.isEmpty(model.getErrorMsg()) ? null
							: model.getErrorMsg();
				} else {
					msg = "收藏失败";
				}

				return msg;
			}
			
			@Override
			public void doSucess() {
				// Records the new state, so the next tap on the favourite button sends a delete.
				isStored = true;
				// The result for the launching screen is RESULT_CANCELED after storing and
				// RESULT_OK after deleting, the same codes onClick already set before the request.
				setResult(RESULT_CANCELED);
				StaticMethod.showToastShort(NewsImageNewsDetailActivity.this, "收藏成功");
				mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite2);
			}
			
			@Override
			public void doFail() {
			}
		};
		task.execute();
	}
	
	private void DeleteStoredImageNews() {
		BaseTask task = new BaseTask(this) {
			
			@Override
			public void onStateError(String msg) {
				DialogHelper.showToast(mContext, msg);
			}
			
			@Override
			public String getData() throws Exception {
				String msg = null;
				// Mirrors StoreImageNews, but with the delete call and its own failure text.
				BaseModel model = NewsRestService.deleteCollectedNews(mImageNewsIdString, "3");
				if (model != null && model.getErrorCode().equals("0")) {
					msg = TextUtils.isEmpty(model.getErrorMsg()) ? null
							: model.getErrorMsg();
				} else {
					msg = "取消收藏失败";
				}
				return msg;
			}
			
			@Override
			public void doSucess() {
				setResult(RESULT_OK);
				// The next tap on the favourite button will store the news again.
				isStored = false;
				StaticMethod.showToastShort(NewsImageNewsDetailActivity.this, "已经取消收藏");
				mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite1);
			}
			
			@Override
			public void doFail() {
			}
		};
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.news_image_news_detail_top_back:
				finish();
				break;
			// The grid returns the tapped image as "Index" (see onActivityResult).
			case R.id.news_image_news_detail_top_all_image:
				Intent allImageIntent = new Intent(NewsImageNewsDetailActivity.this, NewsImageNewsDetailAllImageActivity.class);
				allImageIntent.putExtra("ImageNewsDetailModelList", (ArrayList<ImageNewsDetailModel>) mImageNewsDetailModelList);
				allImageIntent.putExtra("NewsTitle", mImageNewsTitleString);
				startActivityForResult(allImageIntent, 0);
				break;
			case R.id.news_image_news_detail_buttom_comment:
				Intent commentIntent = new Intent(NewsImageNewsDetailActivity.this, NewsCommentActivity.class);
				commentIntent.putExtra("newsId", mImageNewsIdString);
				commentIntent.putExtra("title", mImageNewsTitleString);
				commentIntent.putExtra("newsType", 5);
				startActivity(commentIntent);
				break;
			case R.id.news_image_news_detail_buttom_favourite:
				// Nothing happens unless isLogin() returns true; isStored then decides between
				// delete and store.
				if (isLogin()) {
					if (isStored) {
						setResult(RESULT_OK);
						DeleteStoredImageNews();
					} else {
						setResult(RESULT_CANCELED);
						StoreImageNews();
					}
				}
				break;
			case R.id.news_image_news_detail_buttom_share:
				// nothing to share while no image has been loaded
				if (mImageNewsDetailModelList.size() == 0) {
					break;
				}
				// Shares the page link built from the news id, together with the selected image's
				// description and source.
				int index = mMatrixGallery.getSelectedItemPosition();
				ImageNewsDetailModel imageNewsDetailModel = mImageNewsDetailModelList.get(index);
		        UMShareUtil.getInstance().share(NewsImageNewsDetailActivity.this, mImageNewsTitleString, 
		        		Constant.IP + "share/imgnews/show/id/" + mImageNewsIdString + ".html", 
		        		imageNewsDetailModel.getDescriptionString(),
		        		imageNewsDetailModel.getSrcString(), UMShareUtil.ShareType.PICNEWS);
		        break;
			case R.id.news_image_news_detail_buttom_download:
				// With no images the tap is ignored. The file name passed to copyFile is the hash
				// code of the image source plus .png, so a hash of 12345 gives 12345.png. The copy
				// runs off the main thread, and its return value reaches the handler as arg1.
				if (mImageNewsDetailModelList.size() != 0) {
		            StaticMethod.showToast(NewsImageNewsDetailActivity.this, "正在下载……");
		            new Thread() {
		                public void run() {
		                	Message msg = new Message();
		     	            msg.what = DOWNLOAD_IMAGE;
		     	            msg.arg1 = FileUtil.copyFile((new StringBuilder(String.valueOf(mImageNewsDetailModelList.get(mMatrixGallery.getSelectedItemPosition()).getSrcString().hashCode()))).append(".png").toString());
		     	            mHandler.sendMessage(msg);
		     	            
		                }
		            }.start();
		        }
				break;
			case R.id.news_image_news_detail_buttom_filmstrip:
				// Hides both bars and schedules the first step after mFilmstripsTime. This click
				// arrives after dispatchTouchEvent has already run for the same touch, so the flag
				// set here lasts until the next touch.
				mIsShowingFilmstrip = true;
				mIsFullScreen = true;
				mTopRelativeLayout.setVisibility(View.GONE);
				mButtomRelativeLayout.setVisibility(View.GONE);
				mHandler.postDelayed(mShowFilmstrip, mFilmstripsTime);
			
				break;
			case R.id.news_image_news_detail_buttom_introduce_layout:
				// Shows or hides the description and swaps the switch icon to match.
				if (mShowIntroduceContent) {
					mShowIntroduceContent = false;
					mIntroduceContentTextView.setVisibility(View.GONE);
					mIntroduceSwitchImageView.setBackgroundResource(R.drawable.news_image_news_detail_intro_on);
				} else {
					mShowIntroduceContent = true;
					mIntroduceContentTextView.setVisibility(View.VISIBLE);
					mIntroduceSwitchImageView.setBackgroundResource(R.drawable.news_image_news_detail_intro_off);
				}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the all-image grid moves the gallery; a missing Index falls back to
		// the first image.
		switch (resultCode) {
		case RESULT_OK:
			int position = data.getIntExtra("Index", 0);
			Log.i(TAG, "RESULT_OK_" + position);
			mMatrixGallery.setSelection(position);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed to the share library's sign-on handler for this request
		// code, if one exists.
		UMSsoHandler ssoHandler = UMShareUtil.getInstance().getSocialService().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 获取图片新闻详情数据
	 *
	 */
	class getImageNewsDetailTask extends AsyncTask<Integer[], Integer, String> {

		/**
		 * Not cancelable, so the user waits until onPostExecute dismisses it.
		 */
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = ProgressDialog.show(NewsImageNewsDetailActivity.this, "",
					"正在加载，请稍候...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Integer[]... params) {
			// An IOException leaves the empty string, which onPostExecute treats as a network
			// failure.
			String urlStr = URLString + mImageNewsIdString;
			String result = "";
			try {
				result = HttpClientUtil.executeGet(urlStr, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i(TAG, urlStr);
			Log.i(TAG, result);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// Checks run in order: empty response, then a nonzero errorCode, then an empty image
			// list. The screen fills in only when none of them applies; each failure shows its
			// feedback text and hides the gallery.
			Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
			if ("".equals(result)) {
				backCode = Constant.NetworkFeedback.NETWORK_FAILED;
			} else {
				parseImageNewsData(result);
				if (errorCode != 0) {
					backCode = Constant.NetworkFeedback.DATA_ERROR;
				} else if (mImageNewsDetailModelList.size() == 0) {
					backCode = Constant.NetworkFeedback.NO_DATA;
				}
			}

			switch (backCode) {
			case SUCCESS:
				initImageNewsDetail();
				
				break;

			default:
				StaticMethod.showToastShort(
						NewsImageNewsDetailActivity.this,
						backCode.getValue());
				mMatrixGallery.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Advances one image every mFilmstripsTime ms and wraps after the last one. With 4 images the
	 * selection runs 0,1,2,3,0,1 and so on until a touch, or the screen's destroy, removes the
	 * callback.
	 */
	class ShowFilmstrip implements Runnable {
		@Override
		public void run() {
			// Both branches re-post the same instance, which is why removeCallbacks with
			// mShowFilmstrip is enough to end the loop.
			int position = mMatrixGallery.getSelectedItemPosition();
			if (position != mImageNewsDetailModelList.size() - 1) {
				mMatrixGallery.setSelection(position + 1);
				mMatrixGallery.startAnimation(mTranslateAnimation);
				mHandler.postDelayed(mShowFilmstrip, mFilmstripsTime);
			} else {
				mMatrixGallery.setSelection(0);
				mMatrixGallery.startAnimation(mTranslateAnimation);
				mHandler.postDelayed(mShowFilmstrip, mFilmstripsTime);
			}
		}
	}
	
}
