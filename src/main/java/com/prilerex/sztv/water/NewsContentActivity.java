/*
 * Shows a swipeable series of water news articles in a ViewPager, starting at the article whose id
 * came in the launching Intent. Each article that is opened or swiped to is recorded in a local
 * read-news table with the day it was read. A hidden toolbar, toggled by the title bar's right
 * button, steps a shared font-size index that is applied to the current page's WebView through
 * JavaScript and saved to shared preferences. The same toolbar shares the current article through
 * UMShareUtil, using an id and title that are kept in step with the visible page.
 */
package com.prilerex.sztv.water;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.prilerex.sztv.water.adapter.NewsContentAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NewsContentActivity extends BaseActivity implements View.OnClickListener {

	public final String GET_NEWS_CONTENT_URL = Constant.WARTER_NEWS_IP + "news/Clientview/";
	/**
	 * Share links are this prefix plus the current news id plus ".html".
	 */
	private static final String SHARE_URL = Constant.IP + "share/water/show/id/";
	
	// UI控件
	private ViewPager mViewPager;

	private ArrayList<NewsModel> mNewsModelArrayList;

	private String mNewsId;
	private String mNewsTitleString;
	private String mChannelName;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase sql;

	private LinearLayout mToolLayout;
	private ImageView mFontSmallImageView;
	private ImageView mFontBigImageView;
	private ImageView mShareImageView;

	private NewsContentAdapter mNewsContentAdapter;

	/**
	 * Index of the visible page, kept equal to the ViewPager position by onPageSelected and used
	 * to look up its WebView and model.
	 */
	private int mId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.water_news_content);
		setRightBtnBackground(R.drawable.news_fontsizesetting_menu);

		findView();
		initView();
		// Called after initView so that mNewsId already holds the id of the article actually
		// shown.
		insertReadedNews();
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.water_news_content_viewpager);
		mToolLayout = (LinearLayout) findViewById(R.id.water_news_content_tools);
		mFontSmallImageView = (ImageView) findViewById(R.id.content_zoom_small);
		mFontBigImageView = (ImageView) findViewById(R.id.content_zoom_big);
		mShareImageView = (ImageView) findViewById(R.id.content_share);
		databaseHelper = new DatabaseHelper(NewsContentActivity.this);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mToolLayout.isShown()) {
					mToolLayout.setVisibility(View.GONE);
				} else {
					mToolLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 初始化View
	@SuppressWarnings("unchecked")
	private void initView() {
		Intent intent = getIntent();
		mNewsId = intent.getStringExtra("newsId");
		mNewsTitleString = intent.getStringExtra("newsTitle");
		mChannelName = intent.getStringExtra("channelName");
		mNewsModelArrayList = (ArrayList<NewsModel>) intent.getSerializableExtra("NewsModelArrayList");
		// 设置头部
		setTitle(mChannelName);

		mFontSmallImageView.setOnClickListener(this);
		mFontBigImageView.setOnClickListener(this);
		mShareImageView.setOnClickListener(this);

		
		mId = getPosition(mNewsId, mNewsModelArrayList);
		if (mNewsModelArrayList != null && mNewsModelArrayList.size() > 0) {
			// The list's title for the found item replaces the title passed in the Intent.
			mNewsTitleString = mNewsModelArrayList.get(mId).getTitleString();
		}

		mViewPager.setVisibility(View.VISIBLE);
		mNewsContentAdapter = new NewsContentAdapter(this, mNewsModelArrayList,
				mHandler);
		mViewPager.setAdapter(mNewsContentAdapter);
		mViewPager.setCurrentItem(mId);

		setFontSize();
		// Overwrites the Intent id with the id of the chosen item, which is the last item's id
		// when the requested id was not found.
		mNewsId = mNewsModelArrayList.get(mId).getNewsIdString();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mId = position;
				mNewsId = mNewsModelArrayList.get(position).getNewsIdString();
				mNewsTitleString = mNewsModelArrayList.get(position).getTitleString();
				setFontSize();
				insertReadedNews();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// With a single article, mId is both 0 and size - 1, so both toasts appear.
				if (mId == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
					Toast toast = Toast.makeText(NewsContentActivity.this, "这是第一篇",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				if (mId == mNewsModelArrayList.size() - 1
						&& state == ViewPager.SCROLL_STATE_IDLE) {
					Toast toast = Toast.makeText(NewsContentActivity.this,
							"这是最后一篇", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Scans linearly for the first item with a matching id. When no item matches, temp is left at
	 * the last index. For example, a 5-item list with no match returns 4, and an empty list
	 * returns 0.
	 */
	private int getPosition(String nid, ArrayList<NewsModel> mlist) {
		int temp = 0;
		for (int i = 0; i < mlist.size(); i++) {
			temp = i;
			if (nid.equals(mlist.get(i).getNewsIdString())) {
				break;
			}
		}
		return temp;
	}

	private void setFontSize() {
		// The adapter may return null when the page's WebView has not been created yet, in which
		// case only the buttons and preference are updated.
		if(mNewsContentAdapter.getWebView(mId) != null){
			// Sets the article element's class to "news" plus the entry of Constant.FONT_SIZE at
			// the current index, letting the page's CSS pick the size.
			mNewsContentAdapter.getWebView(mId).loadUrl("javascript:document.getElementById('contid').className='news"+Constant.FONT_SIZE[Constant.NEWS_CONTENT_FONT_SIZE]+"'");
		}
		// The index runs from 0 to 4. At either end the matching button loses its listener so it
		// cannot step past the range. At 1 or 3, which are one step back from an end, the listener
		// is restored.
		switch (Constant.NEWS_CONTENT_FONT_SIZE) {
		case 0:
			StaticMethod.showToast(this, "字体已经最小");
			mFontSmallImageView.setOnClickListener(null);

			break;
		case 1:
			mFontSmallImageView.setOnClickListener(this);
			break;
		case 3:
			mFontBigImageView.setOnClickListener(this);
			break;
		case 4:
			StaticMethod.showToast(this, "字体已经最大");
			mFontBigImageView.setOnClickListener(null);
			break;
		default:
			break;
		}
		
		// Persists the index so later screens can start from the same size.
		StaticMethod.getSharedPreferences(this).edit().putInt("newsContentFontSize", Constant.NEWS_CONTENT_FONT_SIZE).commit();
	}

	/** 把已读的新闻写入数据库 */
	private void insertReadedNews() {
		sql = databaseHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("newsID", "" + mNewsId);
		// The day is stored as an eight-digit integer in yyyyMMdd form, so rows compare by date
		// numerically.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		cv.put("date",
				Integer.parseInt(simpleDateFormat.format(calendar.getTime())));
		sql.insert("IS_READED_NEWS", null, cv);
		if (sql.isOpen()) {
			sql.close();
		}
	}

	// 返回按钮事件
	private void buttonBackEvent() {
		// Acts only when the network check returns false. It first walks back through the
		// WebView's history, then clears its cache and closes the screen.
		if (!SystemUtil.checkNetworkConnectionState(this)) {
			if (mNewsContentAdapter.getWebView(mId).canGoBack()) {
				mNewsContentAdapter.getWebView(mId).goBack(); // goBack()表示返回WebView的上一页面
			} else {
				mNewsContentAdapter.getWebView(mId).clearCache(true);
				finish();
			}
		}
	}

	/**
	 * Receives download results from NewsContentAdapter: what 2 means success, 3 means failure and
	 * 4 means the file already exists.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				StaticMethod.showToast(NewsContentActivity.this, "下载成功");
				break;
			case 3:
				StaticMethod.showToast(NewsContentActivity.this, "下载失败");
				break;
			case 4:
				StaticMethod.showToast(NewsContentActivity.this, "文件已存在");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		// Any toolbar action hides the toolbar again.
		mToolLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.content_zoom_big:
			// Changes the shared static index before setFontSize applies it and updates which
			// buttons stay enabled.
			Constant.NEWS_CONTENT_FONT_SIZE++;
			setFontSize();
			break;
		case R.id.content_zoom_small:
			Constant.NEWS_CONTENT_FONT_SIZE--;
			setFontSize();
			break;
		case R.id.content_share:
			UMShareUtil.getInstance().share(mNewsTitleString, NewsContentActivity.this, SHARE_URL+mNewsId+".html",mNewsTitleString, UMShareUtil.ShareType.WATER);
			break;
		default:
			break;
		}
	}
}
