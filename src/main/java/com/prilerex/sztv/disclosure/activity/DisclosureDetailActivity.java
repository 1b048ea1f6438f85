/*
 * Shows one disclosure entry (title, text, author, time, pictures and an optional video) as the
 * header of a pull-to-refresh list of its comments, and lets the user share it, post a comment, or
 * open a comment or picture. The entry arrives as a serializable intent extra. onResume resets
 * mPageNum and calls getCommentTask, which increments the page and runs a CommetTask that appends
 * the fetched page to mLists, the list the adapter displays. Pull-to-refresh, a successful post
 * and scrolling to the bottom all reload through getCommentTask. The flag field records whether
 * the comment box is expanded, and both back paths collapse it before finishing.
 */
package com.prilerex.sztv.disclosure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cyberplayer.sdk.BCyberPlayerFactory;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.activity.adapter.DisclosureDetailAdapter;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.disclosure.http.RestService;
import com.prilerex.sztv.disclosure.model.DisclosureComment;
import com.prilerex.sztv.disclosure.model.DisclosureComments;
import com.prilerex.sztv.disclosure.model.DisclosureModel;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.subway.vote.ImageThreadLoader;
import com.prilerex.sztv.subway.vote.ImageThreadLoader.ImageLoadedListener;
import com.prilerex.sztv.util.BaiduVideoUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.prilerex.sztv.util.share.um.UMShareUtil.ShareType;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DisclosureDetailActivity extends BaseActivity {

	/**
	 * Intent extra key for the DisclosureModel. This activity reads it in onCreate and also passes
	 * it on to DisclosureCommentActivity.
	 */
	public static final String BUNDLE_DISCLOSURE_MODEL = "DisclosureDetailActivity.BUNDLE_DISCLOSURE_MODEL";

	private InputMethodManager imm;
	/**
	 * True while the last list row is on screen. onScroll keeps it current, and
	 * onScrollStateChanged reads it to decide on loading the next page.
	 */
	private boolean isRefreshFoot;
	private DisclosureModel mModel;
	private DisclosureDetailAdapter mAdapter;
	private Context mContext;
	/**
	 * Same list instance the adapter holds, so clearing or appending here and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<DisclosureComment.Comment> mLists;
	/**
	 * Written by CommetTask.getData in the background and read afterwards in doSucess.
	 */
	private DisclosureComments mComments;

	/**
	 * mPageNum counts pages requested so far, with 0 meaning none. mRepayNum is the reply count
	 * shown in the header, starting from the model's value.
	 */
	private int mPageNum, mRepayNum;
	private PullToRefreshListView mRefreshList;
	private ListView mListView;
	private ImageView mSubmit;
	private EditText mComment;
	private TextView mReplayNumber;
	private ImageView mShareBtn; // 分享按钮
	private ImageView mComment0;
	private LinearLayout mImageLayout;
	private RelativeLayout mlayout1, mlayout2;
	/**
	 * The entry id and ".html" are appended to build the link that is shared.
	 */
	private String mShareUrl = Constant.IP + "share/baoliao/show/id/";
	/**
	 * 0 means the collapsed bar (mlayout1) is showing; 1 means the input bar (mlayout2) is open.
	 */
	private int flag = 0; // 输入框展开标志

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mModel = (DisclosureModel) getIntent().getSerializableExtra(
				BUNDLE_DISCLOSURE_MODEL);
		// The player SDK is initialised before the header is built, since the header's video frame
		// can start playback.
		BCyberPlayerFactory.init(this);
		initConponent();
	}

	private void initConponent() {
		initTitleBar();
		initBody();
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the back paths below, uses the slide-back animation.
		overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		setSecondLayout();
		setTransparentTitleBar();
		setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the input bar is open, the first back press only collapses it; a second
				// press finishes.
				if (flag == 1) {
					mlayout1.setVisibility(View.VISIBLE);
					mlayout2.setVisibility(View.GONE);
					flag = 0;
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 初始化内容布局
	 */
	private void initBody() {
		setInitLayout(R.layout.disclosure_list_detail);
		mSubmit = (ImageView) findViewById(R.id.disclosure_comment_submit1);
		mComment = (EditText) findViewById(R.id.disclosure_comment_edit1);
		mRefreshList = (PullToRefreshListView) findViewById(R.id.disclosure_detail_list1);
		mShareBtn = (ImageView) findViewById(R.id.disclosure_share1);
		mlayout1 = (RelativeLayout) findViewById(R.id.disclosure_comment_rl1);
		mlayout2 = (RelativeLayout) findViewById(R.id.disclosure_comment_rl2);

		mComment0 = (ImageView) findViewById(R.id.disclosure_comment_edit0);

		// Tapping the collapsed placeholder swaps in the real input bar, focuses the EditText and
		// sets flag so back collapses it again.
		mComment0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mlayout1.setVisibility(View.GONE);
				mlayout2.setVisibility(View.VISIBLE);
				// 打开输入法
				mComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) mComment
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Submit is enabled only while the box holds text.
				mSubmit.setClickable(!TextUtils.isEmpty(mComment.getText()));
				flag = 1;
			}
		});

		mShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shortens the entry text so that the text plus the fixed " 来自无线苏州 …" suffix stays
				// within 140 characters. Longer text keeps its first maxSize - 1 characters and
				// gets "..." appended.
				String content = mModel.getText();
				int maxSize = 140 - (" 来自无线苏州 http://m.site.example")
						.length();
				if (content.length() > maxSize) {
					content = content.substring(0, maxSize - 1) + "...";
				}
				// With at least one picture, the first picture's small URL is shared as the image.
				// Otherwise the overload without an image is used.
				if (mModel.getPic().size() > 0) {
					UMShareUtil.getInstance().share(mContext, mModel.getTitle(),
							mShareUrl + mModel.getId() + ".html", content,
							mModel.getPic().get(0).getPicUrlSmall(),
							ShareType.Disclose);
				} else {
					UMShareUtil.getInstance().share(mModel.getTitle(), mContext,
							mShareUrl + mModel.getId() + ".html", content,
							ShareType.Disclose);
				}

			}
		});

		mComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the submit button's clickability and its pressed-looking background in
				// step with whether the box is empty.
				if (TextUtils.isEmpty(s.toString())) {
					mSubmit.setClickable(false);
					mSubmit.setBackgroundResource(R.drawable.news_content_buttom_submit_layout_submit);
				} else {
					mSubmit.setClickable(true);
					mSubmit.setBackgroundResource(R.drawable.news_content_buttom_submit_layout_submit_press);
				}
			}
		});

		mListView = (ListView) mRefreshList.getRefreshableView();
		mListView.setDivider(null);
		mRefreshList
				.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
					public void onRefresh() {
						// Resetting to 0 makes getCommentTask request page 1, which clears the
						// list first.
						mPageNum = 0;
						getCommentTask();
					}
				});

		mSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts only when isLogin() returns true. The trimmed text must be non-empty and
				// at most 135 characters.
				if (isLogin()) {
					String comment = mComment.getText().toString().trim();
					if (TextUtils.isEmpty(comment)) {
						DialogHelper.showToast(mContext, "评论不能为空");
					} else if (comment.length() > 135) {
						DialogHelper.showToast(mContext, "评论不能超过140个字符");
					} else {
						submitTask(comment);
					}
				}
			}
		});

		// The header is added before setAdapter, which older ListView versions require. Because
		// the header takes list position 0, comment rows start at position 1.
		LinearLayout headView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.disclosure_list_detail_header, null);
		mListView.addHeaderView(headView);
		((TextView) headView.findViewById(R.id.disclosure_list_detail_title))
				.setText(mModel.getTitle());
		mImageLayout = (LinearLayout) headView
				.findViewById(R.id.disclosure_list_detail_iamgelayout);
		buildImageLayout();
		((TextView) headView.findViewById(R.id.disclosure_list_detail_content))
				.setText(mModel.getText());
		mReplayNumber = (TextView) headView.findViewById(R.id.comment_size);
		mRepayNum = mModel.getReplynum();
		mReplayNumber.setText("回复（" + mRepayNum + "）");
		((TextView) headView.findViewById(R.id.publish_name)).setText(mModel.getCreator_name());
		((TextView) headView.findViewById(R.id.publish_time)).setText(mModel.getCreate_time().substring(0, 16));
		mLists = new ArrayList<DisclosureComment.Comment>();
		mAdapter = new DisclosureDetailAdapter(this, mLists, mModel);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the soft keyboard.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				if (scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// Loads the next page only once the list stops at its bottom and holds a
					// multiple of 15 comments, and only when every page asked for has come.
					if (isRefreshFoot && mLists.size() % 15 == 0 && mLists.size() / 15 == mPageNum) {
						getCommentTask();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: rows 10 to 16 visible (first 10, count 7) out of 17 total gives 17 ==
				// 17, so the footer is reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position 0 is the header, so comment i is at position i + 1 and is read as
				// mLists.get(position - 1).
				if (position != 0) {
					Button replayBtn = (Button) view
							.findViewById(R.id.disclosure_detail_replay);
					replayBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									DisclosureCommentActivity.class);
							intent.putExtra(
									"DisclosureCommentActivity_bundle_comment",
									(Serializable) mLists.get(position - 1));
							intent.putExtra(
									DisclosureDetailActivity.BUNDLE_DISCLOSURE_MODEL,
									mModel);
							mContext.startActivity(intent);
							overridePendingTransition(R.anim.enter_left_in,
									R.anim.enter_out);
						}
					});

					Intent intent = new Intent(mContext,
							DisclosureCommentActivity.class);
					intent.putExtra(
							"DisclosureCommentActivity_bundle_comment",
							(Serializable) mLists.get(position - 1));
					intent.putExtra(
							DisclosureDetailActivity.BUNDLE_DISCLOSURE_MODEL,
							mModel);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.enter_left_in,
							R.anim.enter_out);
				}
			}
		});
	}

	/**
	 * 提交数据
	 * 
	 * @param text
	 */
	private void submitTask(final String text) {
		// The string passed to BaseTask is the progress message shown while posting.
		BaseTask task = new BaseTask("数据提交中，请稍后...", mContext) {

			@Override
			public void onStateError(String resString) {
				DialogHelper.showToast(mContext, resString);
			}

			@Override
			public void doSucess() {
				DialogHelper.showToast(mContext, "回复成功");
				imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
				// After a successful post, the count is bumped locally and page 1 is reloaded so
				// the new comment appears at the top.
				mRepayNum += 1;
				mComment.setText("");
				mReplayNumber.setText("共" + mRepayNum + "条评论");
				mPageNum = 0;
				getCommentTask();
			}

			@Override
			public void doFail() {
			}

			@Override
			public String getData() throws Exception {
				String resString = RestService.addComment(Constant.userId + "",
						mModel.getId(), "1", text, "", "", "");
				// getData returns null when the JSON status is 1 and the server's msg otherwise.
				JSONObject json = new JSONObject(resString);
				if (json.getInt("status") == 1) {
					return null;
				} else {
					return json.getString("msg");
				}
			}
		};
		task.execute();
	}

	private void buildImageLayout() {
		// Every media tile is 3/5 of the screen width and 150 dp high. For example, a 1080 px wide
		// screen gives 648 px tiles.
		LayoutParams params = new LayoutParams(screenwidth * 3 / 5,
				DensityUtil.dip2px(mContext, 150));
		params.setMargins(0, 4, 0, 4);
		ImageThreadLoader iamgeLoader = ImageThreadLoader
				.getOnDiskInstance(mContext);
		ImageView image = new ImageView(mContext);
		ImageView videoimage = new ImageView(mContext);
		ImageView video_bg = new ImageView(mContext);

		// A video frame is added only when a play URL is present, and it goes ahead of the
		// pictures. The cover image fills the frame and the play icon is stacked on top of it.
		if (!AppUtils.isBlank(mModel.getVideoPlayUrl())) {
			FrameLayout fra = new FrameLayout(mContext);
			LayoutParams videoparams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// loadImage returns a cached Drawable at once, or null and later calls the listener,
			// which replaces the default background.
			Drawable cachedImage = iamgeLoader.loadImage(
					mModel.getVideoPicUrl(), new ImageLoadStartListener(
							videoimage));
			if (cachedImage != null) {
				videoimage = new ImageView(mContext);
				videoimage.setScaleType(ScaleType.FIT_CENTER);
				videoimage.setImageDrawable(cachedImage);
			} else {
				videoimage
						.setBackgroundResource(R.drawable.news_subject_default);
			}
			fra.addView(videoimage, videoparams);

			video_bg = new ImageView(mContext);
			video_bg.setScaleType(ScaleType.CENTER);
			video_bg.setPadding(10, 10, 10, 10);
			video_bg.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.disclose_play_vedio));
			fra.addView(video_bg, videoparams);
			video_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The playback description is the bracketed title plus the text, shortened as
					// for sharing and followed by the same suffix. The first small picture, or ""
					// when there is none, is passed as the thumbnail.
					String content = "【" + mModel.getTitle() + "】"
							+ mModel.getText();
					int maxSize = 140 - (" 来自无线苏州 http://m.site.example")
							.length();
					if (content.length() > maxSize) {
						content = content.substring(0, maxSize - 1) + "...";
					}
					if (mModel.getPic().size() > 0) {
						BaiduVideoUtil.getInstance(mContext).playViedo(
								mModel.getVideoPlayUrl(), mModel.getTitle(),
								content + " 来自无线苏州 http://m.site.example",
								mModel.getPic().get(0).getPicUrlSmall());
					} else {
						BaiduVideoUtil.getInstance(mContext).playViedo(
								mModel.getVideoPlayUrl(), mModel.getTitle(),
								content + " 来自无线苏州 http://m.site.example", "");
					}
				}
			});
			mImageLayout.addView(fra, params);
		}
		// Full-size URLs are collected for every picture, while the tiles load the small URLs. By
		// the time a tile is clicked, the loop has finished and the list holds all of them.
		final ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < mModel.getPic().size(); i++) {
			urls.add(mModel.getPic().get(i).getPicUrl());
			ImageView imageView = new ImageView(this);
			// The tag stores the picture index so the click handler can tell the photo viewer
			// where to start.
			imageView.setTag(i);
			imageView.setScaleType(ScaleType.FIT_XY);
			Drawable cachedImage = iamgeLoader.loadImage(
					mModel.getPic().get(i).getPicUrlSmall(),
					new ImageLoadStartListener(imageView));
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
			} else {
				imageView.setBackgroundResource(R.drawable.news_subject_default);
			}
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							DisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", urls);
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key",
							(Integer) v.getTag());
					mContext.startActivity(intent);
				}
			});
			mImageLayout.addView(imageView, params);

		}
	}

	private void getCommentTask() {
		// Without a network nothing changes, not even mPageNum.
		if (isNetworkAvailable()) {
			mPageNum++;
			CommetTask task;
			// Page 1 clears the list, scrolls to the top and shows a loading dialog. Later pages
			// load without a dialog and are appended.
			if (mPageNum == 1) {
				mLists.clear();
				mListView.setSelection(0);
				task = new CommetTask(mContext, "数据加载中，请稍后。");
			} else {
				task = new CommetTask(mContext);
			}
			task.execute();
		}
	}

	/**
	 * Callback for an image that was not cached. When the image arrives, it is set on the view and
	 * the placeholder background is made transparent.
	 */
	private class ImageLoadStartListener implements ImageLoadedListener {

		private ImageView imageView;

		ImageLoadStartListener(ImageView iamge) {
			this.imageView = iamge;
		}

		@Override
		public void imageLoaded(Drawable imageBitmap) {
			imageView.setImageDrawable(imageBitmap);
			imageView.setBackgroundResource(R.color.transparent);
		}
	}

	private class CommetTask extends BaseTask {
		/**
		 * Captured when the task is constructed, which is right after getCommentTask increments
		 * mPageNum. This is the page number this task stands for.
		 */
		private final int page = mPageNum;

		public CommetTask(Context context) {
			super(context);
		}

		public CommetTask(Context context, String str) {
			super(str, context);
		}

		@Override
		public String getData() throws Exception {
			// Requests the page given by mPageNum at the moment the background work runs.
			mComments = RestService.getComment(mModel.getId(), mPageNum);
			return null;
		}

		@Override
		public void onStateError(String resString) {
			mRefreshList.onRefreshComplete();
			// The failed page is rolled back only if no newer request has moved mPageNum since
			// this task was created.
			if (mPageNum == page) {
				mPageNum = page - 1;
			}
		}

		@Override
		public void doSucess() {
			mRefreshList.onRefreshComplete();
			// A failed page is given back, so the next scroll asks for it again.
			if ((mComments == null || mComments.getStatus() != 1) && mPageNum == page) {
				mPageNum = page - 1;
			}
			if (mComments != null) {
				if (mComments.getStatus() == 1 && mComments.getData() != null) {
					// When the server reports the last page, the adapter is told not to offer
					// more. The rows received are still appended.
					if (mComments.getData().isIsend()) {
						mAdapter.setIsNeedMore(false);
					}
					if (mComments.getData().getList() != null) {
						mLists.addAll(mComments.getData().getList());
					}
					mAdapter.notifyDataSetChanged();
				} else {
					DialogHelper.showToast(mContext, mComments.getMsg());
				}
			}
		}

		@Override
		public void doFail() {

		}
	}

	@Override
	protected void onResume() {
		// Each return to the screen starts again from page 1, so comments posted from
		// DisclosureCommentActivity show up.
		mPageNum = 0;
		getCommentTask();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before leaving, using the input bar's window token.
		imm.hideSoftInputFromWindow(mlayout2.getWindowToken(), 0);

		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from share login back to the matching single-sign-on handler. A null
		// handler means the request was not a share login.
		UMSsoHandler ssoHandler = UMShareUtil.getInstance().getSocialService().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, either collapsing the input bar or finishing. Every other
		// key is left to the default handling.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (flag == 1) {
				mlayout1.setVisibility(View.VISIBLE);
				mlayout2.setVisibility(View.GONE);
				flag = 0;
			} else {
				finish();
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

}
