/*
 * Shows a swipeable series of electricity news articles passed in through the launching Intent,
 * one article per ViewPager page, with a bottom bar for font size, favourite and share. Startup
 * runs findView, then initView, then records the article as read and refreshes the favourite icon;
 * initView depends on the views and DatabaseHelper that findView creates. Each page change updates
 * the shared fields mId, mNewsId, title and content and repeats the read, favourite and
 * comment-count steps, so the bar acts on the visible article. Database work opens and closes a
 * connection per call and is serialised on the activity's monitor, including in the favourite
 * thread. Comment counts are fetched on a worker thread and handed back to the UI thread through
 * mHandler.
 */
package com.prilerex.sztv.electricity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.electricity.adapter.NewsContentAdapter;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentActivity extends BaseActivity implements View.OnClickListener {

	// 日志标签
	private final String TAG = "NewsContentActivity";

	// 分享链接
	private String Share_Url = Constant.IP + "share/power/show/id/";

	// 新闻内容viewPager
	private ViewPager mViewPager;
	private NewsContentAdapter mNewsContentAdapter;

	// 底部
	private ImageView mFontSmallImageView;
	private ImageView mFontBigImageView;
	private ImageView mCommentImageView;
	private ImageView mFavouriteImageView;
	private ImageView mShareImageView;

	// 评论界面底部
	private Button mSubmitButton;

	/**
	 * Index into mNewsModelArrayList of the page on screen; setFontSize uses it to find that
	 * page's WebView.
	 */
	private int mId;// ViewPager页面标记
	private String mNewsId;// 新闻id
	private String mNewsTitleString;// 新闻标题
	private String mNewsContext;// 新闻内容
	private String mChannelName;// 频道名

	// 是否收藏
	private boolean mIsStored;

	// 数据库
	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mSql;

	/**
	 * Raw response body written by the worker thread in getNewsCommentNum and read in mHandler; it
	 * keeps its previous value if the request throws.
	 */
	private String mBackCommentNums;

	/**
	 * Articles from the Intent; they back the adapter and every page-change lookup by position.
	 */
	private ArrayList<NewsModel> mNewsModelArrayList;

	// 获取新闻内容
	public final String GET_NEWS_CONTENT_URL = Constant.ELECTRICITY_NEWS_IP + "news/Clientview/";
	// 获取跟帖数量
	private final String GET_NEWS_COMMENT_URL = Constant.ELECTRICITY_NEWS_URL
			+ "?method=GetComentCount&appVersion=" + Constant.appVersion + "&type=1&relateId=";

	/**
	 * Codes 2 to 4 below are not sent from this class; the handler is also handed to
	 * NewsContentAdapter in initView.
	 */
	private final int GET_NEWS_COMMENT = 0X001;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEWS_COMMENT:
				// Parsing only runs when a body arrived, and a JSONException is caught so a
				// malformed body only prints a stack trace.
				if (mBackCommentNums != null && !mBackCommentNums.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(mBackCommentNums);
						if (jsonObject.getString("errorCode").equals("0")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			case 2:
				StaticMethod.showToast(NewsContentActivity.this, "下载成功");
				break;
			case 3:
				StaticMethod.showToast(NewsContentActivity.this, "下载失败");
				break;
			case 4:
				StaticMethod.showToast(NewsContentActivity.this, "文件已存在");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_news_content);
		findView();
		initView();
		// 记录已读新闻
		insertReadedNews();
		// 判断是否已收藏
		isNewsStored();
	};

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.electricity_news_content_viewpager);
		mFontSmallImageView = (ImageView) findViewById(R.id.electricity_news_content_buttom_font_small);
		mFontBigImageView = (ImageView) findViewById(R.id.electricity_news_content_buttom_font_big);
		mCommentImageView = (ImageView) findViewById(R.id.electricity_news_content_buttom_comment);
		mFavouriteImageView = (ImageView) findViewById(R.id.electricity_news_content_buttom_favourite);
		mShareImageView = (ImageView) findViewById(R.id.electricity_news_content_buttom_share);
		mSubmitButton = (Button) findViewById(R.id.electricity_news_content_buttom_submit_layout_submit);
		// Created here so that initView and the later database methods in onCreate find it ready.
		mDatabaseHelper = new DatabaseHelper(NewsContentActivity.this);
	}

	private void initView() {
		// 获取传递数据
		Intent intent = getIntent();
		mNewsId = intent.getStringExtra("newsId");
		mNewsTitleString = intent.getStringExtra("newsTitle");
		mNewsContext = intent.getStringExtra("newsContext");
		mChannelName = intent.getStringExtra("channelName");
		mNewsModelArrayList = (ArrayList<NewsModel>) intent.getSerializableExtra("NewsModelArrayList");
		setTitle(mChannelName);
		// 事件监听
		mFontSmallImageView.setOnClickListener(this);
		mFontBigImageView.setOnClickListener(this);
		mCommentImageView.setOnClickListener(this);
		mFavouriteImageView.setOnClickListener(this);
		mShareImageView.setOnClickListener(this);

		mSubmitButton.setOnClickListener(this);

		// 获取新闻viewpager
		mId = getPosition(mNewsId, mNewsModelArrayList);
		mViewPager.setVisibility(View.VISIBLE);
		mNewsContentAdapter = new NewsContentAdapter(NewsContentActivity.this, mNewsModelArrayList, mHandler);
		// With a non-empty list, the title and content of the selected item replace the Intent
		// extras, keeping them in step with the shown page.
		if (mNewsModelArrayList != null && mNewsModelArrayList.size() > 0) {
			mNewsTitleString = mNewsModelArrayList.get(mId).getTitleString();
			mNewsContext = mNewsModelArrayList.get(mId).getContentString();
		}
		mViewPager.setAdapter(mNewsContentAdapter);
		mViewPager.setCurrentItem(mId); // 设置显示当前新闻
		// The page's WebView may not exist yet, which is why setFontSize checks it for null before
		// injecting the script.
		setFontSize();
		mNewsId = mNewsModelArrayList.get(mId).getNewsIdString();
		// The listener is attached after setCurrentItem, so the initial page does not trigger
		// onPageSelected; onCreate records it as read and checks its favourite state itself.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mId = position;
				mNewsId = mNewsModelArrayList.get(position).getNewsIdString();
				mNewsTitleString = mNewsModelArrayList.get(position).getTitleString();
				mNewsContext = mNewsModelArrayList.get(position).getContentString();
				setFontSize();
				// 记录已读新闻
				insertReadedNews();
				// 判断是否已收藏
				isNewsStored();
				// Page changes fetch the comment count only with a network connection; the first
				// fetch at the end of initView has no such check.
				if (SystemUtil.checkNetworkConnectionState(NewsContentActivity.this)) {
					getNewsCommentNum();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 停在第一篇或最后一篇时显示提示
				if (mId == 0 && arg0 == 0) {
					Toast toast = Toast.makeText(NewsContentActivity.this, "这是第一篇", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				if (mId == mNewsModelArrayList.size() - 1 && arg0 == 0) {
					Toast toast = Toast.makeText(NewsContentActivity.this, "这是最后一篇", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		getNewsCommentNum();
	};

	// 获取新闻点击的位置，未找到时为最后一项
	private int getPosition(String NewsIdString, ArrayList<NewsModel> mNewsModelArrayList) {
		// Returns the matching index, or the last index when no id matches; for ids [a, b, c], "b"
		// gives 1 and "x" gives 2, and an empty list gives 0.
		int position = 0;
		for (int i = 0; i < mNewsModelArrayList.size(); i++) {
			position = i;
			if (NewsIdString.equals(mNewsModelArrayList.get(i).getNewsIdString())) {
				break;
			}
		}
		return position;
	}

	/**
	 * 设置新闻内容字体大小
	 */
	private void setFontSize() {
		// Sets the element with id contid to the class "news" plus FONT_SIZE at the current index,
		// so the page's own CSS changes the text size.
		if(mNewsContentAdapter.getWebView(mId)!=null){
			mNewsContentAdapter.getWebView(mId).loadUrl(
					"javascript:document.getElementById('contid').className='news"
							+ Constant.FONT_SIZE[Constant.NEWS_CONTENT_FONT_SIZE] + "'");
		}
		// At index 0 the minus button is disabled and at 4 the plus button is; 1 and 3 re-enable
		// them after leaving an end, and 2 changes neither.
		switch (Constant.NEWS_CONTENT_FONT_SIZE) {
		case 0:
			mFontSmallImageView.setImageResource(R.drawable.news_content_buttom_font_minus_disable);
			mFontSmallImageView.setOnClickListener(null);
			break;
		case 1:
			mFontSmallImageView.setImageResource(R.drawable.news_content_buttom_font_minus_xml);
			mFontSmallImageView.setOnClickListener(this);
			break;
		case 2:
			break;
		case 3:
			mFontBigImageView.setImageResource(R.drawable.news_content_buttom_font_add_xml);
			mFontBigImageView.setOnClickListener(this);
			break;
		case 4:
			mFontBigImageView.setImageResource(R.drawable.news_content_buttom_font_add_disable);
			mFontBigImageView.setOnClickListener(null);
			break;
		default:
			break;
		}
		// The index is persisted so the chosen size survives restarts.
		StaticMethod.getSharedPreferences(NewsContentActivity.this).edit().putInt("newsContentFontSize", Constant.NEWS_CONTENT_FONT_SIZE).commit();
	}

	/**
	 * 插入已读新闻
	 */
	private synchronized void insertReadedNews() {
		// Each call opens its own connection and closes it before returning.
		mSql = mDatabaseHelper.getReadableDatabase();
		ContentValues contentVal = new ContentValues();
		// Concatenating with "" turns a null id into the text "null" instead of failing.
		contentVal.put("newsID", mNewsId + "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		// The date is stored as an eight-digit integer of year, month and day.
		contentVal.put("date", Integer.parseInt(sdf.format(cal.getTime())));
		mSql.insert("IS_READED_NEWS", null, contentVal);
		if (mSql.isOpen())
			mSql.close();
	}

	/**
	 * 判断新闻是否已收藏
	 */
	private synchronized void isNewsStored() {
		mSql = mDatabaseHelper.getReadableDatabase();
		// The id is bound as a parameter; only rows flagged favorite=1 count as stored.
		Cursor tempCursor = mSql.rawQuery("SELECT news_context FROM " + "news_context_sztv" + " WHERE " + "news_id" + "="
				+ "?" + " AND " + "favorite" + "=1", new String[] { String.valueOf(mNewsId) });
		if (tempCursor.getCount() != 0) {
			mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite_on);
			mIsStored = true;
		} else {
			mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite_off);
			mIsStored = false;
		}
		if (!tempCursor.isClosed()) {
			tempCursor.close();
		}
		if (mSql.isOpen())
			mSql.close();
	}

	/**
	 * 获取新闻跟帖数量
	 */
	private void getNewsCommentNum() {
		new Thread() {
			@Override
			public void run() {
				// mNewsId is read when the thread runs, so after a quick swipe the newer article's
				// count is requested.
				String url = GET_NEWS_COMMENT_URL + mNewsId;
				try {
					mBackCommentNums = HttpClientUtil.executeGet(url, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The message is sent even when the request failed, so the handler runs on
				// whatever mBackCommentNums holds.
				Message message = new Message();
				message.what = GET_NEWS_COMMENT;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 按键点击事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the activity directly and consumes the key.
			finish();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 字号调大
		case R.id.electricity_news_content_buttom_font_big:
			// setFontSize removes the plus listener at index 4 and the minus listener at 0, which
			// keeps these steps within the FONT_SIZE bounds when starting in range.
			Constant.NEWS_CONTENT_FONT_SIZE++;
			setFontSize();
			break;
		// 字号调小
		case R.id.electricity_news_content_buttom_font_small:
			Constant.NEWS_CONTENT_FONT_SIZE--;
			setFontSize();
			break;
		// 点击我来说两句
		case R.id.electricity_news_content_buttom_submit_layout_submit:
			break;
		// 点击我来评论
		case R.id.electricity_news_content_buttom_comment:
			break;

		// 点击收藏
		case R.id.electricity_news_content_buttom_favourite:
			// Toggling off reports RESULT_OK to the caller and toggling on reports
			// RESULT_CANCELED.
			if (mIsStored) {
				mIsStored = false;
				setResult(Activity.RESULT_OK);
				// Locks the same monitor as the synchronized database methods so deletes and
				// inserts do not overlap their open and close.
				synchronized (NewsContentActivity.this) {
				SQLiteDatabase sql = mDatabaseHelper.getWritableDatabase();
				sql.execSQL("DELETE FROM " + "news_context_sztv" + " WHERE " + "favorite" + "=1" + " AND " + "news_id"
						+ "=?", new Object[] { String.valueOf(mNewsId) });
				if (sql.isOpen())
					sql.close();
				}
				StaticMethod.showToastShort(NewsContentActivity.this, "已经取消收藏");
				mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite_off);
			} else {
				mIsStored = true;
				setResult(Activity.RESULT_CANCELED);
				// Copies are taken so the thread stores the article selected at tap time even if
				// the user swipes away before it runs.
				final String newsId = mNewsId;
				final String newsTitle = mNewsTitleString;
				new Thread() {
					@Override
					public void run() {
						String url = Constant.ELECTRICITY_NEWS_IP + "news/Clientview/" + newsId + ".html?appVersion=" + Constant.appVersion;
						String txtContent = "";
						// Without a connection the article is still saved, with an empty string as
						// its content.
						if (SystemUtil.checkNetworkConnectionState(NewsContentActivity.this)) {
							try {
								txtContent = HttpClientUtil.executeGet(url, null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						synchronized (NewsContentActivity.this) {
						SQLiteDatabase sql = mDatabaseHelper.getWritableDatabase();
						sql.execSQL("INSERT INTO news_context_sztv(news_id,news_title,news_context,favorite) VALUES(?,?,?,1)",
								new Object[] { String.valueOf(newsId), String.valueOf(newsTitle), txtContent });
						System.out.println(newsTitle);
						if (sql.isOpen()) {
							sql.close();
						}
						}
					}
				}.start();
				// The toast and icon update right away, before the background insert has finished.
				StaticMethod.showToastShort(NewsContentActivity.this, "收藏成功");
				mFavouriteImageView.setImageResource(R.drawable.news_image_news_detail_foot_favourite_on);

			}
			break;

		// 点击分享
		case R.id.electricity_news_content_buttom_share:
			// Shares the current article's title and content with a link made from Share_Url and
			// its id.
			UMShareUtil.getInstance().share(mNewsTitleString, NewsContentActivity.this,
					Share_Url + mNewsId + ".html", mNewsContext,UMShareUtil.ShareType.ELE);
			break;

		default:
			break;
		}

	}

	/**
	 * 回调评论和分享
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from a returning screen refreshes the comment count.
		if (resultCode == Activity.RESULT_OK) {
			getNewsCommentNum();
		}
		super.onActivityResult(requestCode, resultCode, data);

		/** 分享相关回调结果处理 */
		UMSsoHandler ssoHandler = UMShareUtil.getInstance().getSocialService().getConfig().getSsoHandler(requestCode);
		/** 根据requestCode获取对应的SsoHandler */
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
