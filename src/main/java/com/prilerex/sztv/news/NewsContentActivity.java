/*
 * Shows one news article in a WebView and handles the comment, favourite and share buttons. On
 * open it logs the read, loads the HTML, falling back to the locally stored copy, and asks the
 * server for the favourite state. mIsStored holds that state and decides whether a favourite tap
 * adds or removes the item; it flips only after the server agrees.
 */
package com.prilerex.sztv.news;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.news.service.NewsRestService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.share.um.UMShareUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 一篇新闻：联网时取 news/Clientview/{id}.html，离线时读收藏时存下的正文（news_context_sztv）。
 */
public class NewsContentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Type code sent with the favourite calls; the comment screen is opened with the matching int
	 * type 1.
	 */
	private static final String NEWS_TYPE = "1";

	private WebView mWebView;
	private ImageView mFavouriteImageView;
	private String mNewsId;
	private String mNewsTitleString;
	private boolean mIsStored;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.news_content_activity);
		Intent intent = getIntent();
		mNewsId = intent.getStringExtra("newsId");
		mNewsTitleString = intent.getStringExtra("newsTitle");
		setTitle(intent.getStringExtra("channelName"));
		mWebView = (WebView) findViewById(R.id.news_content_webview);
		mFavouriteImageView = (ImageView) findViewById(R.id.news_content_buttom_favourite);
		mFavouriteImageView.setOnClickListener(this);
		findViewById(R.id.news_content_buttom_comment).setOnClickListener(this);
		findViewById(R.id.news_content_buttom_share).setOnClickListener(this);
		// The read is logged each time the page opens, before any content loads, so it is recorded
		// even if the fetch fails.
		insertReadedNews();
		new GetContentTask().execute();
		getStoredState();
	}

	private void insertReadedNews() {
		SQLiteDatabase sql = new DatabaseHelper(this).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("newsID", mNewsId);
		// The day is stored as an eight-digit int built from the yyyyMMdd pattern, so later dates
		// compare as larger numbers.
		cv.put("date", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime())));
		sql.insert(DatabaseHelper.READ_NEWS, null, cv);
		sql.close();
	}

	/** 收藏时存下的正文，没有则为"" */
	private String readStoredContent() {
		SQLiteDatabase sql = new DatabaseHelper(this).getReadableDatabase();
		// Only rows marked favorite=1 count; a missing row or a null column gives "".
		Cursor cursor = sql.rawQuery("SELECT news_context FROM news_context_sztv WHERE news_id=? AND favorite=1",
				new String[] { mNewsId });
		String content = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		cursor.close();
		sql.close();
		return content;
	}

	class GetContentTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String html = "";
			// With no connection the fetch is skipped and html stays "", which leads to the stored
			// copy.
			if (SystemUtil.checkNetworkConnectionState(NewsContentActivity.this)) {
				try {
					html = HttpClientUtil.executeGet(Constant.IP + "news/Clientview/" + mNewsId + ".html?appVersion="
							+ Constant.appVersion, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// An IOException or an empty response also falls back to the stored copy, so a
			// favourited article can still be read offline.
			return TextUtils.isEmpty(html) ? readStoredContent() : html;
		}

		@Override
		protected void onPostExecute(String html) {
			if (TextUtils.isEmpty(html)) {
				StaticMethod.showToastShort(NewsContentActivity.this,
						Constant.NetworkFeedback.NETWORK_FAILED.getValue());
				return;
			}
			// Constant.IP is the base URL, so relative links and images in the HTML resolve
			// against the server.
			mWebView.loadDataWithBaseURL(Constant.IP, html, "text/html", "utf-8", null);
		}
	}

	private void getStoredState() {
		new BaseTask(this) {
			@Override
			public String getData() throws Exception {
				// Only sets the flag here; the icon is changed in doSucess, and errors leave the
				// default icon.
				mIsStored = NewsRestService.isCollectedNews(mNewsId, NEWS_TYPE);
				return null;
			}

			@Override
			public void doSucess() {
				mFavouriteImageView.setImageResource(mIsStored ? R.drawable.news_image_news_detail_foot_favourite_on
						: R.drawable.news_image_news_detail_foot_favourite_off);
			}

			@Override
			public void onStateError(String message) {
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}

	private void changeStoredState() {
		new BaseTask(this) {
			@Override
			public String getData() throws Exception {
				// The current flag picks the call: a favourite item is removed, anything else is
				// added.
				BaseModel model = mIsStored ? NewsRestService.deleteCollectedNews(mNewsId, NEWS_TYPE)
						: NewsRestService.collectNews(mNewsId, NEWS_TYPE);
				// Returns null when errorCode is "0" with no message; otherwise it returns the
				// server message or a fixed add-failed or remove-failed text.
				if (model != null && "0".equals(model.getErrorCode())) {
					return TextUtils.isEmpty(model.getErrorMsg()) ? null : model.getErrorMsg();
				}
				return mIsStored ? "取消收藏失败" : "收藏失败";
			}

			@Override
			public void doSucess() {
				// The flag flips only here, after a successful call, so a failed request leaves
				// the state and icon unchanged.
				mIsStored = !mIsStored;
				// RESULT_OK tells the calling screen that the favourite state changed.
				setResult(RESULT_OK);
				StaticMethod.showToastShort(NewsContentActivity.this, mIsStored ? "收藏成功" : "已经取消收藏");
				mFavouriteImageView.setImageResource(mIsStored ? R.drawable.news_image_news_detail_foot_favourite_on
						: R.drawable.news_image_news_detail_foot_favourite_off);
			}

			@Override
			public void onStateError(String message) {
				DialogHelper.showToast(mContext, message);
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_content_buttom_comment:
			Intent intent = new Intent(this, NewsCommentActivity.class);
			intent.putExtra("newsId", mNewsId);
			intent.putExtra("title", mNewsTitleString);
			intent.putExtra("newsType", 1);
			startActivity(intent);
			break;
		case R.id.news_content_buttom_favourite:
			// isLogin comes from BaseActivity; when it returns false nothing is sent.
			if (isLogin()) {
				changeStoredState();
			}
			break;
		case R.id.news_content_buttom_share:
			// The share link is built from the news id alone and is also added to the shared text
			// after the title.
			String url = Constant.IP + "share/news/show/id/" + mNewsId + ".html";
			UMShareUtil.getInstance().share(mNewsTitleString, this, url, mNewsTitleString + " " + url,
					UMShareUtil.ShareType.Other);
			break;
		}
	}
}
