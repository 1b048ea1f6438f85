/*
 * Shows one video news item that arrives in the intent as a VideoNewsModel, loads its details from
 * the server and fills the screen. From there the user can play the video, share it, mark it as a
 * favourite and post a comment. onCreate reads the model, sets up the title bar and views, asks
 * for the favourite state and starts GetVideoNewsDetails. That task's parse step fills the views
 * and records the video URL, share URL, image URL and description that the click handlers read
 * later. onResume and each successful comment refresh the comment count on a worker thread, which
 * passes the raw reply to the handler through mCommentNumStr so the UI thread can show it. The
 * bottom bar switches between a button row and a comment input row, and onKeyDown, onClick and
 * controlEditText keep the layouts, the submit button's state and isEditTextShow in step.
 */
package com.prilerex.sztv.news.video;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cyberplayer.sdk.BCyberPlayerFactory;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.news.NewsCommentActivity;
import com.prilerex.sztv.news.service.NewsRestService;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.BaiduVideoUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.ImageLoader;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.share.um.UMShareUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: onClick dispatches on the view id for the play area,
 * share, favourite, submit and comment buttons.
 */
public class VideoNewsDetailsActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "VideoNewsDetailsActivity";

	/**
	 * Message code that getCommentNum's worker thread sends to the handler once a count request
	 * has finished.
	 */
	private static final int MSG_GET_VIDEO_NEWS_COMMENT = 0x000001;

	/**
	 * getCommentNum appends mIdStr after "relateId="; type=6 matches the newsType 6 that the title
	 * bar button passes to NewsCommentActivity.
	 */
	private static final String GET_NEWS_COMMENT_COUNT_URL = Constant.URL
			+ "?method=GetComentCount&type=6&relateId=";

	/**
	 * SubmitAsyncTask appends the news id, the user id and the encoded comment after the trailing
	 * "relateId=".
	 */
	private final String SUBMIT_URL = Constant.URL
			+ "?method=SaveComent&appVersion=" + Constant.appVersion
			+ "&type=6&relateId=";

	private TextView mTitle;

	// 下载对话框
	private ProgressDialog mDialog;
	// 下载文件存储路径
	private String mFilePath;
	// 下载文件Url
	private String mDownLoadUrl;
	// 视频资源Model
	private VideoNewsModel mModel;
	// 到百度的视频播放地址
	private String mVedioUrl;
	private String mIdStr;
	private String mTitleStr;
	/**
	 * Starts empty so the handler skips parsing until a reply arrives; the worker thread in
	 * getCommentNum writes it and the handler reads it.
	 */
	private String mCommentNumStr = "";
	/**
	 * Filled from the detail reply's errorMessage and logged when errorCode is not 0.
	 */
	private String mErrorMessage;
	// 收藏按钮
	private ImageView mFavourite;
	/**
	 * Set by getStoredState and flipped by the favourite and unfavourite tasks; onClick uses it to
	 * choose which of the two requests the favourite button sends.
	 */
	private boolean mIsStored;
	/**
	 * True while controlEditText last showed the keyboard; each controlEditText call flips it, and
	 * onKeyDown resets it when closing the input row.
	 */
	private boolean isEditTextShow = false;

	private ImageView mCommentImageView;
	private RelativeLayout mButtomSubmitLayout;
	private LinearLayout mButtomButtonLayout;
	// 提交评论按钮
	private TextView mSubmitButton;
	private EditText mEditText;
	/**
	 * The share URL from the detail reply; the play button puts it into the description text.
	 */
	private String mShareurl;

	// 分享所需的imageUr
	private String imageUrl = null;
	// 分享所需的Description
	private TextView content = null;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update the title bar.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_VIDEO_NEWS_COMMENT:
				// An empty string means no reply has arrived yet; if a later request throws, the
				// field keeps the previous reply, which is parsed again.
				if (!mCommentNumStr.equals("")) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(mCommentNumStr);
						String errorCode = jsonObj.getString("errorCode");
						if (errorCode.equals("0")) {
							// "str" carries the count: "0" clears the label and shows the empty
							// comment background, while for example "12" shows "12评论  " on the
							// count background.
							if (jsonObj.getString("str").equals("0")) {
								setRightBtn("");
								setRightBtnBackground(R.drawable.news_replay_safa);
							} else {
								setRightBtn(jsonObj.getString("str") + "评论  ");
								setRightBtnBackground(R.drawable.new_right_title_commentsize_xml);
							}
						}
					} catch (JSONException e) {
						// A reply that can't be parsed leaves the title bar button unchanged.
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done first in onCreate, so the player factory is set up before any play tap can reach
		// BaiduVideoUtil.
		BCyberPlayerFactory.init(this);

		setInitSecondLayout(R.layout.video_news_details_activity);
		setTransparentTitleBar();
		// The intent must carry a "model" extra; every request and the comment screen use the id
		// and title taken from it.
		mModel = (VideoNewsModel) getIntent().getSerializableExtra("model");
		mIdStr = mModel.getId();
		mTitleStr = mModel.getTitle();
		initTopbar();
		initViews();
		// Must follow initViews: the favourite task sets mFavourite's image, and the detail task's
		// parse writes into mTitle.
		getStoredState();
		new GetVideoNewsDetails().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 按返回键
		case KeyEvent.KEYCODE_BACK:
			// When the network is up and the input row is showing (the button row is hidden), back
			// closes the input row and disables submit instead of leaving; in every other case it
			// finishes. Returning true stops the default back handling.
			if (SystemUtil.checkNetworkConnectionState(VideoNewsDetailsActivity.this)
					&& !mButtomButtonLayout.isShown()) {
				mButtomButtonLayout.setVisibility(View.VISIBLE);
				mButtomSubmitLayout.setVisibility(View.GONE);
				mEditText.setVisibility(View.GONE);
				mSubmitButton.setEnabled(false);
				isEditTextShow = false;
			} else {
				finish();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		final RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.video_news_details_img_bg);
		final ImageView share = (ImageView) findViewById(R.id.video_news_details_share);
		mFavourite = (ImageView) findViewById(R.id.video_news_details_favourite);
		mButtomSubmitLayout = (RelativeLayout) findViewById(R.id.news_content_buttom_submit_layout);
		mButtomButtonLayout = (LinearLayout) findViewById(R.id.news_content_buttom_button_layout);
		mCommentImageView = (ImageView) findViewById(R.id.video_content_buttom_comment);
		mSubmitButton = (TextView) findViewById(R.id.news_content_buttom_submit_layout_submit);
		mEditText = (EditText) findViewById(R.id.news_content_buttom_submit_layout_edittext);
		mTitle = (TextView) findViewById(R.id.video_news_details_title);
		// 将焦点放在评论按钮上
		mCommentImageView.requestFocus();
		mCommentImageView.setOnClickListener(this);
		bgLayout.setOnClickListener(this);
		share.setOnClickListener(this);
		mFavourite.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
		// Only swaps the submit button's background between an active look (some text) and an idle
		// look (no text); the button's enabled state is set elsewhere.
		mEditText.addTextChangedListener(new TextWatcher() {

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
				// For example, typing one character selects the _back_xml drawable, and deleting
				// it restores the plain one.
				if (mEditText != null
						&& mEditText.getText().toString().length() > 0) {
					mSubmitButton.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.news_content_buttom_submit_layout_submit_back_xml));
				} else {
					mSubmitButton.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.news_content_buttom_submit_layout_submit));
				}
			}
		});
	}

	private void initTopbar() {
		// Starts with the count background; the handler later replaces the label and background
		// once the comment count is known.
		setRightBtnBackground(R.drawable.new_right_title_commentsize_xml);
		setRightBtnColor(getResources().getColor(R.color.TextColorWhite));
		setRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoNewsDetailsActivity.this,
						NewsCommentActivity.class);
				// NewsCommentActivity receives the id, the title and newsType 6, the same type
				// that the count and submit URLs use.
				intent.putExtra("newsId", mIdStr);
				intent.putExtra("title", mTitleStr);
				intent.putExtra("newsType", 6);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		// Paired with the onPause call so the analytics session covers only the time this screen
		// is in the foreground.
		MobclickAgent.onResume(this);
		super.onResume();
		// 每次获取评论数
		getCommentNum();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sends the request on a plain thread and always posts the message afterward, even when
	 * executeGet throws. Without a network it only shows a toast and sends nothing.
	 */
	private void getCommentNum() {
		if (SystemUtil.checkNetworkConnectionState(VideoNewsDetailsActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					// For example, id "123" gives the count URL ending in "relateId=123".
					String string = GET_NEWS_COMMENT_COUNT_URL + mIdStr;
					try {
						mCommentNumStr = HttpClientUtil.executeGet(string, null);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.e(TAG + " getnum", string);
					Log.e(TAG, mCommentNumStr);
					Message message = new Message();
					message.what = MSG_GET_VIDEO_NEWS_COMMENT;
					handler.sendMessage(message);
				}
			}.start();
		} else {
			StaticMethod.showToast(VideoNewsDetailsActivity.this,
					"网络不可用");
		}
	}

	/**
	 * 获取收藏状态
	 */
	private void getStoredState() {
		// getData stores the answer in mIsStored and returns null; doSucess chooses the on or off
		// icon from it. The error callbacks are empty, so on failure the icon keeps its layout
		// default.
		BaseTask task = new BaseTask(this) {

			@Override
			public void onStateError(String resString) {

			}

			@Override
			public String getData() throws Exception {
				mIsStored = NewsRestService.isCollectedNews(mIdStr, "2");
				return null;
			}

			@Override
			public void doSucess() {
				if (mIsStored) {
					mFavourite
							.setImageResource(R.drawable.news_image_news_detail_foot_favourite_on);
				} else {
					mFavourite
							.setImageResource(R.drawable.news_image_news_detail_foot_favourite_off);
				}
			}

			@Override
			public void doFail() {

			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.video_news_details_img_bg:
			// mVedioUrl and mShareurl are set only by parseVideoNewsDetailsData, so they stay null
			// until the detail reply has been parsed; the description combines the title in 《》
			// with the share URL.
			BaiduVideoUtil.getInstance(VideoNewsDetailsActivity.this).playViedo(
					mVedioUrl,
					mTitleStr,
					"《" + mTitleStr + "》" + " " + mShareurl
							+ " 来自掌上视界 http://www.newsapp.example", "");
			break;
		case R.id.video_news_details_share:
			// The share page URL is built from Constant.IP and the news id. A null content view
			// (before the details load) sends an empty description, and imageUrl is null until
			// then.
			UMShareUtil.getInstance().share(VideoNewsDetailsActivity.this,
					mTitleStr,
					Constant.IP + "share/videonews/show/id/" + mIdStr + ".html",
					content == null ? "" : content.getText().toString(), imageUrl,
					UMShareUtil.ShareType.VEDIONEWS);
			break;
		case R.id.video_news_details_favourite:
			// Nothing happens unless isLogin() returns true; a logged-in tap sends the request
			// opposite to the current mIsStored state.
			if (isLogin()) {
				if (mIsStored) {
					unFavCurrentNewsFrom();
				} else {
					favCurrentNews();
				}
			}
			break;
		case R.id.news_content_buttom_submit_layout_submit:
			// 登陆功能
			if (Constant.userId == 0) {
				StaticMethod.showToast(VideoNewsDetailsActivity.this, "登录后才可以发表评论");
				Intent intent = new Intent(VideoNewsDetailsActivity.this,
						LoginActivity.class);
				startActivity(intent);
				return;
			}
			String string = mEditText.getText().toString().trim();
			// A blank or whitespace-only comment is ignored without a message.
			if (string == null || "".equals(string)) {
				return;
			}

			// Checked on the trimmed text: 495 characters pass and 496 are rejected with a toast.
			if (string.length() > 495) {
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						"输入内容不能超过500字");
				return;
			}

			// The task reads the comment from mEditText itself, untrimmed, rather than this copy;
			// hideCommentBar hides the keyboard right away but leaves the input row and
			// isEditTextShow as they are.
			new SubmitAsyncTask().execute();
			hideCommentBar();
			break;
		case R.id.video_content_buttom_comment:
			// 登陆功能
			if (Constant.userId == 0) {
				StaticMethod.showToast(VideoNewsDetailsActivity.this, "登录后才可以发表评论");
				Intent intent = new Intent(VideoNewsDetailsActivity.this,
						LoginActivity.class);
				startActivity(intent);
				return;
			}
			// Swaps to the input row and enables submit; controlEditText then shows the keyboard
			// because isEditTextShow is false at this point.
			mButtomButtonLayout.setVisibility(View.GONE);
			mButtomSubmitLayout.setVisibility(View.VISIBLE);
			mSubmitButton.setEnabled(true);
			mEditText.setVisibility(View.VISIBLE);
			controlEditText();
			break;
		}
	}

	/**
	 * A toggle driven by isEditTextShow. Trace: a comment tap finds it false, shows the keyboard
	 * and sets it true. A submit calls hideCommentBar, which leaves it true, so the call in
	 * SubmitAsyncTask.onPostExecute takes the hide branch and resets it to false.
	 */
	private void controlEditText() {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (isEditTextShow) {
			mEditText.clearFocus();
			// Moving focus to the title takes it off the input so the edit field no longer holds
			// it after hiding.
			mTitle.requestFocus();
			m.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			isEditTextShow = false;
		} else {
			mEditText.requestFocus();
			m.showSoftInput(mEditText, 0);
			isEditTextShow = true;
		}
	}

	/**
	 * Hides the keyboard only; unlike controlEditText it does not touch isEditTextShow or the
	 * bottom layouts.
	 */
	private void hideCommentBar() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mEditText.clearFocus();
		mTitle.requestFocus();
		if (m != null) {
			m.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	/**
	 * 下载视频新闻的AsyncTask
	 * 
	 */
	class DownloadVideoNewsTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer success = FileUtil.saveFileFromWeb(mDownLoadUrl, mFilePath);
			return success;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// A return of 1 counts as success; any other value shows a failure toast and deletes
			// whatever file exists at mFilePath, so no partial download is kept.
			if (result.intValue() == 1) {
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						"下载成功");
			} else {
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						"下载失败");
				File file = new File(mFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 异步提交评论
	 * 
	 * 
	 */
	class SubmitAsyncTask extends AsyncTask<String, Integer, Constant.NetworkFeedback> {
		Dialog dialog;
		/**
		 * Set in doInBackground for DATA_ERROR and shown by onPostExecute.
		 */
		String errorMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = ProgressDialog.show(VideoNewsDetailsActivity.this, "",
					"提交评论中，请稍候...");
			// Not cancelable, so the user can't dismiss the dialog until onPostExecute runs.
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Constant.NetworkFeedback doInBackground(String... params) {

			Constant.NetworkFeedback result = Constant.NetworkFeedback.SUCCESS;
			// Trace: id "123", userId 45 and comment "a b" give SUBMIT_URL +
			// "123&userId=45&comment=a+b", since URLEncoder turns spaces into '+'.
			String encoderUrl = SUBMIT_URL + mIdStr + "&userId="
					+ Constant.userId + "&" + "comment="
					+ URLEncoder.encode(mEditText.getText().toString());
			// 新浪用户附带用户名
			if (1 == Constant.loginType) {
				encoderUrl += "&username=";
				encoderUrl += URLEncoder.encode(Constant.sinaUserName);
			}
			// Starts empty, so an IOException leaves it empty and the result becomes
			// NETWORK_FAILED.
			String response = "";
			try {
				response = HttpClientUtil.executeGet(encoderUrl, null);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.i(TAG, encoderUrl);
			Log.i(TAG, response);
			// An empty reply counts as NETWORK_FAILED. A non-"0" errorCode counts as DATA_ERROR
			// and carries the server's message. A reply that cannot be parsed counts as DATA_ERROR.
			if ("".equals(response)) {
				result = Constant.NetworkFeedback.NETWORK_FAILED;
			} else {
				try {
					JSONObject obj = new JSONObject(response);
					String errorCode = obj.getString("errorCode");

					if (!"0".equals(errorCode)) {
						errorMessage = obj.getString("errorMessage");
						result = Constant.NetworkFeedback.DATA_ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = Constant.NetworkFeedback.DATA_ERROR;
					// With no usable server text, the enum's own message is shown.
					errorMessage = result.getValue();
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(Constant.NetworkFeedback result) {
			super.onPostExecute(result);
			// Runs for every result: the input is cleared and the keyboard hidden even when the
			// submit failed.
			dialog.dismiss();
			// 清空EditText中数据
			mEditText.setText("");
			controlEditText();

			if (result == Constant.NetworkFeedback.NETWORK_FAILED) {
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						result.getValue());
			} else if (result == Constant.NetworkFeedback.DATA_ERROR) {
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						errorMessage);
			} else {
				// 刷新评论数
				getCommentNum();
				// Shown after the count refresh has started; the new count appears later, when the
				// worker thread's message is handled.
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						"评论发表成功!");
			}
		}

	}

	/**
	 * 获取视频新闻详情的AsyncTask
	 * 
	 * 
	 */
	class GetVideoNewsDetails extends AsyncTask<Integer, Integer, String> {
		/**
		 * This field hides the activity's mDialog inside the task; it is created in onPreExecute
		 * and dismissed in onPostExecute.
		 */
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(VideoNewsDetailsActivity.this);
			mDialog.setMessage("正在加载，请稍候...");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		/**
		 * Starts empty, so a thrown IOException returns "" and the parse step reports
		 * NETWORK_FAILED.
		 */
		private String response = "";

		@Override
		protected String doInBackground(Integer... params) {
			// For example, id "123" requests getVedioNewsByNewsId with newsId=123 and the app
			// version.
			String url = Constant.URL + "?method=getVedioNewsByNewsId" + "&newsId="
					+ mIdStr + "&appVersion=" + Constant.appVersion;
			Log.i(TAG, "URL: " + url);
			try {
				response = HttpClientUtil.executeGet(url, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "Response: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			mDialog.dismiss();
			Constant.NetworkFeedback feedback = Constant.NetworkFeedback.SUCCESS;
			Constant.NetworkFeedback result = parseVideoNewsDetailsData(response);
			// null means the news is gone (the parse step has already shown a toast), so the
			// screen closes. SUCCESS shows nothing, and every other result shows its enum text.
			if (result == null) {
				finish();
			} else {
				switch (result) {
				case SUCCESS:
					break;
				case DATA_ERROR:
				case NETWORK_FAILED:
					StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
							result.getValue());
					break;
				case NO_DATA:
					StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
							result.getValue());
					break;
				case NO_MORE_DATA:
					StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
							result.getValue());
					break;
				}
			}
		}
	}

	private void unFavCurrentNewsFrom() {
		BaseTask task = new BaseTask(this) {

			@Override
			public void onStateError(String resString) {
				DialogHelper.showToast(mContext, resString);

			}

			@Override
			public String getData() throws Exception {
				// getData returns null when the reply has errorCode "0" and an empty errorMsg, the
				// reply's errorMsg when it has one, and a fixed failure text when the reply is
				// null or has another code.
				BaseModel result = NewsRestService.deleteCollectedNews(
						mIdStr, "2");
				return result != null && result.getErrorCode().equals("0") ? (TextUtils
						.isEmpty(result.getErrorMsg()) ? null : result
						.getErrorMsg()) : "取消收藏失败";
			}

			@Override
			public void doSucess() {
				// Reports RESULT_OK to the activity that started this one, then shows the off icon
				// and clears mIsStored so the next tap sends a collect request.
				VideoNewsDetailsActivity.this.setResult(RESULT_OK);
				mIsStored = false;
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						"已经取消收藏");
				mFavourite
						.setImageResource(R.drawable.news_image_news_detail_foot_favourite_off);
			}

			@Override
			public void doFail() {

			}
		};
		task.execute();
	}

	private void favCurrentNews() {
		BaseTask task = new BaseTask(this) {

			@Override
			public void onStateError(String resString) {
				DialogHelper.showToast(mContext, resString);

			}

			@Override
			public String getData() throws Exception {
				// Mirrors unFavCurrentNewsFrom with the collect request and its own failure text;
				// on success it sets mIsStored and shows the on icon.
				BaseModel result = NewsRestService.collectNews(mIdStr, "2");
				return result != null && result.getErrorCode().equals("0") ? (TextUtils
						.isEmpty(result.getErrorMsg()) ? null : result
						.getErrorMsg()) : "收藏失败";
			}

			@Override
			public void doSucess() {
				mIsStored = true;
				VideoNewsDetailsActivity.this.setResult(RESULT_OK);
				StaticMethod.showToastShort(VideoNewsDetailsActivity.this,
						"收藏成功");
				mFavourite
						.setImageResource(R.drawable.news_image_news_detail_foot_favourite_on);
			}

			@Override
			public void doFail() {

			}
		};
		task.execute();
	}

	// 解析数据
	public Constant.NetworkFeedback parseVideoNewsDetailsData(String response) {
		Constant.NetworkFeedback result = Constant.NetworkFeedback.SUCCESS;
		if (response.equals("")) {
			result = Constant.NetworkFeedback.NETWORK_FAILED;
		} else {
			try {
				JSONObject json = new JSONObject(response);
				int errorCode = json.getInt("errorCode");
				mErrorMessage = json.getString("errorMessage");
				// A reply without "news" returns null, and onPostExecute then finishes the
				// activity. errorCode and errorMessage are read before this check, so if either is
				// missing a JSONException is caught and the result becomes DATA_ERROR.
				if (json.has("news")) {
					JSONObject news = json.getJSONObject("news");
					// A non-zero errorCode gives DATA_ERROR even when "news" is present, and the
					// views are left unfilled.
					if (errorCode != 0) {
						result = Constant.NetworkFeedback.DATA_ERROR;
						Log.w(TAG, mErrorMessage);
					} else if (news == null) {
						result = Constant.NetworkFeedback.NO_DATA;
					} else {
						ImageView img = (ImageView) findViewById(R.id.video_news_details_img);
						TextView length = (TextView) findViewById(R.id.video_news_details_length);
						TextView src = (TextView) findViewById(R.id.video_news_details_src);
						TextView date = (TextView) findViewById(R.id.video_news_details_date);
						content = (TextView) findViewById(R.id.video_news_details_content);
						// 分享所需的ImageUrl
						imageUrl = news.getString("VedioDetailImage");
						// The image loads only when the value is neither empty nor the text "null"
						// and a network is available; imageUrl is still kept for sharing.
						if (!imageUrl.equals("") && !imageUrl.equals("null")
								&& SystemUtil.checkNetworkConnectionState(this)) {
							img.setTag(imageUrl);
							ImageLoader imageLoader = new ImageLoader(this);
							imageLoader.displayImage(imageUrl, img);
						}
						mTitle.setText(news.getString("title"));
						src.setText(news.getString("source"));
						String dateStr = news.getString("date");
						// A value of five characters or fewer leaves the date view as laid out; a
						// longer one shows everything after its first five characters.
						if (dateStr.length() > 5) {
							date.setText(dateStr.substring(5));
						}
						content.setText(Html.fromHtml(news.getString("content")));

						// Each related item becomes a clickable row from addRelatedItem. The list
						// and its heading become visible only when "relationVedio" exists, and any
						// other key missing from an item aborts the parse with DATA_ERROR.
						if (news.has("relationVedio")) {
							TextView relatedTitle = (TextView) findViewById(R.id.video_news_details_related_title);
							LinearLayout related = (LinearLayout) findViewById(R.id.video_news_details_related);
							JSONArray relatedJson = news
									.getJSONArray("relationVedio");
							int len = relatedJson.length();
							for (int i = 0; i < len; i++) {
								JSONObject item = (JSONObject) relatedJson
										.get(i);
								View itemView = addRelatedItem(
										item.getString("title"),
										item.getString("videoAndroidURL"));
								related.addView(itemView);
							}
							related.setVisibility(View.VISIBLE);
							relatedTitle.setVisibility(View.VISIBLE);
						}

						// vedioTimeSP is a count of seconds. 45 gives "00:45". 125 gives "05",
						// then "02:05". 3725 gives "05", then "02:05", then "01:02:05", because
						// the loop keeps dividing by 60 and prepending fields until the value
						// reaches 0.
						int len = news.getInt("vedioTimeSP");
						String lengthStr = "";
						if (len < 60) {
							lengthStr = "00:" + formatLength(len);
						} else {
							for (int i = len; i > 0; i = i / 60) {
								if (lengthStr.equals("")) {
									lengthStr = formatLength(i % 60);
								} else {
									lengthStr = formatLength(i % 60) + ":"
											+ lengthStr;
								}
							}
						}

						length.setText(lengthStr);
						mVedioUrl = news.getString("videoAndroidURL");
						// 分享地址
						mShareurl = news.getString("shareurl");
						// An empty image source marks a model passed without list details; only
						// then are its image, length, date and summary copied from this reply.
						// getImgSrc() must not return null.
						if (mModel.getImgSrc().equals("")) {
							mModel.setImgSrc(news
									.getString("imageIphoneHorizontal"));
							mModel.setLength(news.getInt("vedioTimeSP"));
							mModel.setTime(news.getString("date"));
							mModel.setContent(news.getString("summary"));
						}
					}
				} else {
					// The toast is shown here and null is returned, which onPostExecute turns into
					// finish().
					StaticMethod.showToast(VideoNewsDetailsActivity.this,
							"该视频已删除");
					result = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = Constant.NetworkFeedback.DATA_ERROR;
			}
		}
		return result;
	}

	/**
	 * Pads a single digit with a leading zero, so 5 gives "05" and 42 gives "42"; callers pass
	 * only values below 60.
	 */
	private String formatLength(int i) {
		String returnVal = "";
		if (i < 10) {
			returnVal = "0" + i;
		} else {
			returnVal = String.valueOf(i);
		}

		return returnVal;
	}

	// 每条相关视频
	private View addRelatedItem(String titleStr, final String url) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(
				R.layout.video_news_details_related_list_item, null);

		final TextView text = (TextView) convertView
				.findViewById(R.id.video_news_details_related_title);

		text.setText(titleStr);
		final String title = titleStr;
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaiduVideoUtil.getInstance(VideoNewsDetailsActivity.this)
						.playViedo(
								url,
								title,
								"《" + title + "》" + " " + url
										+ " 来自掌上视界 http://www.newsapp.example", "");

			}
		});

		return convertView;
	}
}
