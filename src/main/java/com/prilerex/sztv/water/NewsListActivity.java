/*
 * Shows the water news list, one tab per channel. Channels come from the JSON saved under
 * "water_channel_list" in shared preferences, and each becomes a radio button whose id is its
 * index. Checking a tab resets paging and calls getNewsList. That method replays cached responses
 * from the WATER_NEWS_LIST table for the channel, or starts GetNewsListTask to fetch a page over
 * HTTP. parseNewsData turns each response into rows of mNewsModelArrayList, the list the adapter
 * draws. The fields mPageNum, mNeedDialog and mErrorCode are shared state between the tab
 * listener, the task and the parser.
 */
package com.prilerex.sztv.water;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.SyncHorizontalScrollView;
import com.prilerex.sztv.news.adapter.NewsAdapter;
import com.prilerex.sztv.news.model.ChannelModel;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.util.AsyncTaskUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity {

	private final String TAG = "NewsListActivity";

	private SharedPreferences mUserInfo;

	/**
	 * Page size sent to the server; parseNewsData also compares it with each page's item count to
	 * decide whether a "more" row follows.
	 */
	private final int mNumPerPage = 20;
	private final int mAdNum = 50;

	/**
	 * Ends with "channelId=" so that the selected channel id can be appended directly;
	 * doInBackground then adds the sort order and the requested page.
	 */
	private final String mGetNewsListUrlString = Constant.WARTER_NEWS_URL
			+ "?method=GetNewsListByChannelId&appVersion="
			+ Constant.appVersion + "&numPerPage=" + mNumPerPage
			+ "&adNum=" + mAdNum + "&channelId=";
	/**
	 * mChannelIdString and mChannelNameString describe the checked tab; they are set by the tab
	 * listener and read by the cache queries, the URL and the content intent.
	 */
	private String mChannelListString, mChannelIdString, mChannelNameString;

	private PullToRefreshListView mNewsPullToRefreshListView;
	private ListView mListView;

	/**
	 * Replaced with a new task only after AsyncTaskUtil.isAsyncTaskFinished accepts the old one,
	 * or after a refresh cancels it.
	 */
	private GetNewsListTask mGetNewsListTask;

	/**
	 * Written by parseNewsData: the server's errorCode, or -1 when the response is not valid JSON;
	 * 0 means success.
	 */
	private int mErrorCode;

	private ArrayList<ChannelModel> mChannelModelList;
	private ArrayList<NewsModel> mNewsModelArrayList;
	private NewsAdapter mNewsAdapter;

	/**
	 * True when the list is empty and a blocking progress dialog should be shown; while it is
	 * true, a running fetch is never cancelled by a tab switch or a refresh.
	 */
	private boolean mNeedDialog = true;

	/**
	 * Next page to request or parse: reset to 1 on tab change and refresh, and advanced by one
	 * after each non-empty page parsed without error.
	 */
	private int mPageNum = 1;

	private DatabaseHelper mDatabaseHelper;

	private RelativeLayout myallpage;
	private List<RadioButton> rb_pages;
	// 游标布局
	private ImageView cursorImage;
	// 游标宽度
	private int cursorWidth;

	private SyncHorizontalScrollView mhsv;

	private RadioGroup tab_content;

	private ImageView main_iv_right;

	private ImageView main_iv_left;

	private RelativeLayout rl_scroll;

	private LayoutInflater mInflater;

	private final int START_NEWSCONTENT = 0;
	/**
	 * Left edge of the last checked tab, which is where the next cursor animation starts.
	 */
	private int mCurrentCheckedRadioLeft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findView must run first, because initView uses the list, the adapter and the inflater it
		// creates.
		findView();
		initView();
		this.setIsNeedNotNetPic(true);

	}

	private void findView() {
		this.setInitLayout(R.layout.water_news_list_activity);
		this.setSecondLayout();
		this.setTitle("水务资讯");

		mhsv = (SyncHorizontalScrollView) findViewById(R.id.water_horiz_scroll);

		rl_scroll = (RelativeLayout) findViewById(R.id.water_scroll);

		main_iv_left = (ImageView) findViewById(R.id.water_left);

		main_iv_right = (ImageView) findViewById(R.id.water_right);

		tab_content = (RadioGroup) findViewById(R.id.water_tab_content);

		cursorImage = (ImageView) findViewById(R.id.cursor);

		myallpage = (RelativeLayout) findViewById(R.id.myallpage);

		mNewsPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.water_news_list_news_list);
		mListView = mNewsPullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(
				com.prilerex.sztv.R.drawable.line));

		mInflater = LayoutInflater.from(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Quarter of the screen width, for example 1080 px gives 270 px; tab buttons get the same
		// width, so four tabs fill the screen.
		cursorWidth = dm.widthPixels / 4;

		ViewGroup.LayoutParams cursor_Params = cursorImage.getLayoutParams();
		cursor_Params.width = cursorWidth;
		cursorImage.setLayoutParams(cursor_Params);

		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);

		rb_pages = new ArrayList<RadioButton>();

		mUserInfo = StaticMethod.getSharedPreferences(this);

		mChannelModelList = new ArrayList<ChannelModel>();
		mNewsModelArrayList = new ArrayList<NewsModel>();
		mDatabaseHelper = new DatabaseHelper(this);

		// 添加新闻至ListView
		mNewsAdapter = new NewsAdapter(this, mNewsModelArrayList);
		mListView.setAdapter(mNewsAdapter);
	}

	private void initView() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id,
					long position) {
				// The third callback argument holds the clicked row's position and is used
				// directly as the index into the list.
				NewsModel newsModel = mNewsModelArrayList.get(id);

				switch (newsModel.getType()) {
				// 新闻
				case 1:
					// Only ordinary news rows (type 1) are passed on, so the content screen never
					// receives the "more" row.
					ArrayList<NewsModel> newsModelArrayList = new ArrayList<NewsModel>();
					for (NewsModel model : mNewsModelArrayList)
						if (model.getType() == 1)
							newsModelArrayList.add(model);

					// 通过intent传数据
					Intent intent = new Intent(NewsListActivity.this,
							NewsContentActivity.class);
					intent.putExtra("newsId",
							newsModel.getNewsIdString());
					intent.putExtra("newsTitle",
							newsModel.getTitleString());
					intent.putExtra("channelName",
							mChannelNameString);
					intent.putExtra("NewsModelArrayList",
							newsModelArrayList);
					// When the content screen returns, onActivityResult refreshes the read flags.
					startActivityForResult(intent, START_NEWSCONTENT);
					break;
				// 更多
				case 3:
					// The "more" row shows a loading label; parseNewsData later removes this row
					// before appending the next page, whose number is already in mPageNum.
					newsModel.setContentString("正在加载……");
					mNewsAdapter.notifyDataSetChanged();

					if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
						mGetNewsListTask = new GetNewsListTask();
						mGetNewsListTask.execute();
					}
					break;
				}
			}
		});
		mNewsPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshList();
					}
				});

		// 获取频道列表
		mChannelListString = mUserInfo.getString(
				"water_channel_list", "");

		// Channel tabs must exist and the listener must be attached before check(0), so that
		// checking the first tab (id 0) loads the first channel.
		parseChannelList(mChannelListString);
		tab_content
				.setOnCheckedChangeListener(tab_onCheckedChangeListener);
		tab_content.check(0);
	}

	/**
	 * Expects an object of the form {"list":[{"channelId":…,"title":…}]}; any JSON error,
	 * including the empty default, is logged, and then no tabs are built.
	 */
	private void parseChannelList(String channelListString) {
		Log.e(TAG, channelListString);
		mChannelModelList.clear();
		try {
			JSONObject leaderJsonObject = new JSONObject(channelListString);
			JSONArray listArray = (JSONArray) leaderJsonObject.get("list");
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject channelObj = listArray.getJSONObject(i);
				ChannelModel channelModel = new ChannelModel();
				channelModel.setChannelIdString(channelObj
						.getString("channelId"));
				channelModel.setTitleString(channelObj
						.getString("title"));
				mChannelModelList.add(channelModel);
			}
			if (mChannelModelList.size() != 0) {
				for (int i = 0; i < mChannelModelList.size(); i++) {// 遍历二级菜单RadioButton
					RadioButton tempButton = (RadioButton) mInflater.inflate(
							R.layout.homepage_tabgroup_item, null);
					// The id equals the index, so checkedId later works as an index into both
					// mChannelModelList and tab_content.
					tempButton.setId(i);
					tempButton
							.setText(mChannelModelList.get(i).getTitleString());
					tempButton.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth,
							ViewGroup.LayoutParams.MATCH_PARENT));
					rb_pages.add(tempButton);
					tab_content.addView(tempButton);
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取新闻列表
	 */
	private void getNewsList() {

		// Cached data is used only when the network check passes; otherwise nothing is loaded.
		SQLiteDatabase sql = mDatabaseHelper.getReadableDatabase();
		if (SystemUtil.checkNetworkConnectionState(this)) {
			Cursor cursor = sql
					.rawQuery(
							"SELECT newsList FROM WATER_NEWS_LIST WHERE channelId=?",
							new String[] { mChannelIdString });
			if (cursor.getCount() != 0) {
				// No dialog is needed because rows are already shown, and a later fetch for this
				// channel may now be cancelled.
				mNeedDialog = false;
				Log.e(TAG, "cursor.getCount()===" + cursor.getCount());
				while (cursor.moveToNext()) {
					// Each cached row is one full page response; every successful parse advances
					// mPageNum, so page 1 clears the list and later rows append to it.
					parseNewsData(cursor.getString(0), mPageNum);
				}
				mNewsAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			} else {
				mNeedDialog = true;
				// With no cached copy, page 1 is fetched from the server and shown with a dialog.
				if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
					mGetNewsListTask = new GetNewsListTask();
					mGetNewsListTask.execute();
				}
			}
			if (!cursor.isClosed())
				cursor.close();
		}
		if (sql.isOpen())
			sql.close();
	}

	/**
	 * 获取新闻列表
	 */
	class GetNewsListTask extends AsyncTask<Integer[], Integer, String> {

		/**
		 * Created only when mNeedDialog is true at start, so onPostExecute checks that flag before
		 * touching it.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(NewsListActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Integer[]... params) {
			// mPageNum is read here, on the worker thread, when the request is built; for example,
			// page 3 ends the URL with "&requiredPage=3".
			String urlStr = mGetNewsListUrlString + mChannelIdString
					+ "&orderType=" + Constant.NEWS_LIST_SORT_ORDER
					+ "&requiredPage=" + mPageNum;
			// Stays empty when the request throws, and onPostExecute reports that case as a
			// network failure.
			String responseString = "";
			try {
				responseString = HttpClientUtil.executeGet(urlStr, null);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.e(TAG, urlStr);
			Log.e(TAG, responseString);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog)
					if (dialog.isShowing()) {
						mNeedDialog = false;
						dialog.dismiss();
					}
				mNewsPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				boolean hasData;
				// An empty result means NETWORK_FAILED. An error code or invalid JSON means
				// DATA_ERROR, an empty list overall means NO_DATA, and an empty page after earlier
				// rows means NO_MORE_DATA; anything else is SUCCESS.
				if ("".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					hasData = parseNewsData(result, mPageNum);
					if (mErrorCode != 0) {
						backCode = Constant.NetworkFeedback.DATA_ERROR;
					} else {
						if (mNewsModelArrayList.size() == 0) {
							backCode = Constant.NetworkFeedback.NO_DATA;
						} else {
							if (!hasData) {
								backCode = Constant.NetworkFeedback.NO_MORE_DATA;
							}
						}
					}
				}

				switch (backCode) {
				case SUCCESS:
					// Only successful pages are cached, each as its own row; getNewsList replays
					// these rows when the tab is next checked.
					insertNewsList(result, mChannelIdString, NewsListActivity.this);
					break;
				default:
					StaticMethod.showToastShort(NewsListActivity.this,
							backCode.getValue());
					break;
				}
				mNewsAdapter.notifyDataSetChanged();
				// mPageNum is 2 only right after page 1 has been parsed, so the view jumps to the
				// top on a fresh load but not when appending.
				if (mPageNum == 2 && mNewsModelArrayList.size() > 0) {
					mListView.setSelection(0);
				}
			}
		}
	}

	/**
	 * 解析JSON文件,插入对象至新闻ArrayList
	 * 
	 * @param responseString
	 *            JSON文件
	 * @return 是否有新的新闻
	 */
	private boolean parseNewsData(String responseString, int pageNum) {
		// Page 1 replaces the list. A later page first drops a trailing "more" row, so the new
		// items follow the last real item directly.
		if (pageNum == 1) {
			mNewsModelArrayList.clear();
		} else {
			int position = mNewsModelArrayList.size();
			if (position != 0
					&& mNewsModelArrayList.get(position - 1).getType() == 3) {
				mNewsModelArrayList.remove(position - 1);
			}
		}
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// If parsing fails, the catch below marks the response as an error.
			mErrorCode = jsonObject.getInt("errorCode");

			NewsModel newsModel;
			JSONObject object;
			if (mErrorCode == 0) {
				JSONArray list = jsonObject.getJSONArray("list");
				// The only false return: a valid, error-free response with no items. Errors still
				// return true, so callers check mErrorCode first.
				if (list.length() == 0) {
					return false;
				}
				for (int i = 0; i < list.length(); i++) {
					object = (JSONObject) list.opt(i);
					newsModel = new NewsModel();
					String newsIdString = object
							.getString("newsId");
					String newsTitleString = object
							.getString("title");

					newsModel.setNewsIdString(newsIdString);
					newsModel.setSnIdString("");
					newsModel.setTitleString(newsTitleString);
					newsModel.setContentString(object
							.getString("content"));
					newsModel.setTimeString(object
							.getString("date"));
					newsModel.setVideoURLString(object
							.getString("videoAndriodURL"));
					String imageString = object
							.getString("image");
					// The image field is itself a JSON string; the text "null" means there is no
					// picture and stores an empty source.
					if (!imageString.equals("null")) {
						JSONObject imageObject = new JSONObject(imageString);
						newsModel.setImgSrcString(imageObject
								.getString("src"));
					} else {
						newsModel.setImgSrcString("");
					}
					// Each item triggers its own query against the read-news table.
					newsModel.setReaded(isReaded(newsIdString, this));
					newsModel.setType(1);
					mNewsModelArrayList.add(newsModel);

				}
				// A full page of 20 items is taken to mean more may follow; 13 items add no "more"
				// row. After an exact final page of 20, the next fetch comes back empty and
				// reports NO_MORE_DATA.
				if (list.length() == mNumPerPage) {
					addMoreItem();
				}
				mPageNum++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mErrorCode = -1;
		}

		return true;
	}

	/**
	 * 将服务器返回的JSON文件插入到SQLite数据库中的新闻列表
	 * 
	 * @param responsString
	 *            服务器返回的JSON文件
	 */
	public static void insertNewsList(String responsString,
			String channelIdString, Context context) {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sql = databaseHelper.getWritableDatabase();
		// Appends without checking for duplicates; deleteNewsTitle removes a channel's rows before
		// a refresh fetches again.
		String sqlString = "INSERT INTO WATER_NEWS_LIST(channelId,newsList) VALUES(?,?)";
		sql.execSQL(sqlString, new Object[] { channelIdString, responsString });
		if (sql.isOpen())
			sql.close();
	}

	/**
	 * 删除数据库中的新闻
	 * 
	 * @param channelIdString
	 */
	public static void deleteNewsTitle(String channelIdString, Context context) {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sql = databaseHelper.getWritableDatabase();
		sql.execSQL("DELETE FROM WATER_NEWS_LIST WHERE channelId=?",
				new Object[] { channelIdString });
		if (sql.isOpen())
			sql.close();
	}

	/**
	 * 新闻列表中增加"更多"
	 */
	private void addMoreItem() {
		NewsModel newsModel = new NewsModel();
		newsModel.setNewsIdString("");
		newsModel.setTitleString("");
		newsModel.setContentString("更多");
		newsModel.setTimeString("");
		newsModel.setVideoURLString("");
		newsModel.setImgSrcString("");
		// Type 3 marks this sentinel row; its content text is the label shown, and tapping it
		// loads the next page.
		newsModel.setType(3);
		mNewsModelArrayList.add(newsModel);
	}

	/**
	 * 判断新闻是否阅读过
	 * 
	 * @param newsIdString
	 */
	public static boolean isReaded(String newsIdString, Context context) {
		boolean isReaded = false;
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sql = databaseHelper.getReadableDatabase();
		Cursor cursor = sql.rawQuery(
				"SELECT * FROM IS_READED_NEWS WHERE newsID = ?",
				new String[] { String.valueOf(newsIdString) });
		// Any matching row in IS_READED_NEWS marks the news as read.
		if (cursor.getCount() > 0) {
			isReaded = true;
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		if (sql.isOpen()) {
			sql.close();
		}
		return isReaded;
	}

	/**
	 * 刷新新闻列表
	 */
	private void refreshList() {
		// The cached pages are deleted first, so the refreshed result becomes the only cached
		// copy. A running background fetch is cancelled so that the refresh starts from page 1.
		deleteNewsTitle(mChannelIdString, NewsListActivity.this);
		mPageNum = 1;
		if (AsyncTaskUtil.isAsyncTaskRunning(mGetNewsListTask) && !mNeedDialog) {
			mGetNewsListTask.cancel(true);
		}
		// If a task started with a dialog is still running, it is neither cancelled nor replaced,
		// and no new fetch starts.
		if (mGetNewsListTask == null || mGetNewsListTask.isCancelled()
				|| AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
			mGetNewsListTask = new GetNewsListTask();
			mGetNewsListTask.execute();
		}
	}

	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, final int checkedId) {
			try {
				if (tab_content != null && tab_content.getChildCount() > 0
						&& tab_content.getChildAt(checkedId) != null) {
					// The cursor slides from the previous tab's left edge to the new one in 100
					// ms; fill-after keeps it at the end, because the view's layout position never
					// changes.
					TranslateAnimation animeIndex = new TranslateAnimation(
							mCurrentCheckedRadioLeft,
							tab_content.getChildAt(checkedId).getLeft(), 0, 0);
					animeIndex.setInterpolator(new LinearInterpolator());
					animeIndex.setDuration(100);
					animeIndex.setFillAfter(true);

					cursorImage.startAnimation(animeIndex);
					mCurrentCheckedRadioLeft = tab_content.getChildAt(checkedId)
							.getLeft();

					// From the third tab onward, the strip scrolls so that two tabs remain visible
					// left of the checked one. For example, with 270 px tabs, tab 5 at 1350
					// scrolls to 1350 − 540 = 810. Tabs 0 and 1 scroll to 0.
					mhsv.smoothScrollTo(checkedId > 1 ? tab_content.getChildAt(checkedId)
							.getLeft() - tab_content.getChildAt(2).getLeft() : 0, 0);

				}
				// A fetch for the old channel is dropped only when no dialog is up; a
				// dialog-backed fetch runs on, and then no load is started below.
				if (AsyncTaskUtil.isAsyncTaskRunning(mGetNewsListTask)
						&& !mNeedDialog) {
					mGetNewsListTask.cancel(true);
				}
				mChannelIdString = mChannelModelList.get(checkedId)
						.getChannelIdString();

				Log.e("mChannelIdString===", "mChannelIdString==="
						+ mChannelIdString);

				mChannelNameString = mChannelModelList.get(checkedId)
						.getTitleString();
				// Paging and the visible list are reset before loading, so the old channel's rows
				// never mix with the new channel's rows.
				mPageNum = 1;
				mNewsPullToRefreshListView.setVisibility(View.VISIBLE);
				mNewsPullToRefreshListView.onRefreshComplete();
				mNewsModelArrayList.clear();
				mNewsAdapter.notifyDataSetChanged();
				mNeedDialog = true;
				if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
					getNewsList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Read flags are recomputed for news rows after any returning screen, whatever the request
		// or result code.
		for (int i = 0; i < mNewsModelArrayList.size(); i++) {
			NewsModel newsModel = mNewsModelArrayList.get(i);
			if (newsModel.getType() == 1) {
				mNewsModelArrayList.get(i).setReaded(
						isReaded(newsModel.getNewsIdString(), this));
			}
		}
		mNewsAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBoolean;
		// Only the first back press finishes the screen; repeated key events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			returnBoolean = true;
		} else {
			returnBoolean = super.onKeyDown(keyCode, event);
		}
		return returnBoolean;
	}
}
