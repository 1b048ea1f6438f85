/*
 * Shows a paged news list for one channel picked from a channel list kept as JSON in shared
 * preferences. The first three channels get tab buttons, and any further channels go into a
 * secondary list behind a "more" tab that opens another activity. When a channel is loaded and the
 * network is connected, getNewsList first replays cached JSON pages from SQLite and starts
 * GetNewsListTask only if none are cached. The task fetches one page over HTTP, parses it through
 * parseNewsData into the shared mNewsModelArrayList, and caches successful responses. mPageNum,
 * mChannelIdString and mNeedDialog are shared between the UI handlers and the task, and
 * pull-to-refresh deletes the channel's cache and reloads from page one.
 */
package com.prilerex.sztv.electricity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.adapter.ChannelAdapter;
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
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "NewsListActivity";

	/**
	 * Backing list of mNewsAdapter, changed in place so the adapter sees each change; holds type 1
	 * news rows plus a trailing type 3 "more" row when another page may exist.
	 */
	private ArrayList<NewsModel> mNewsModelArrayList;
	/**
	 * Channels after the third, shown in mChannelListView.
	 */
	private ArrayList<ChannelModel> mChannelModelList;
	/**
	 * Tab buttons in index order: channel tabs 0 to 2, then the more button when it exists;
	 * setChannelButtonBackground highlights by this index and the more tab uses the last one.
	 */
	private Vector<Button> mVector;

	private ListView mChannelListView;
	private ListView mListView;
	private PullToRefreshListView mNewsPullToRefreshListView;
	private NewsAdapter mNewsAdapter;
	private Button mChannelOneButton;
	private Button mChannelTwoButton;
	private Button mChannelThreeButton;
	private Button mChannelMoreButton;
	private View viewLineOne, viewLineTwo, viewLineThree, viewLineFour;
	private SharedPreferences mUserInfo;
	private DatabaseHelper mDatabaseHelper;
	private GetNewsListTask mGetNewsListTask;
	private String mChannelListString;
	private String mChannelIdString;
	private String mChannelNameString;
	private List<View> viewLines = null;
	/**
	 * Whether the next GetNewsListTask shows a blocking progress dialog; it is set false after a
	 * dialog load finishes or cached data is shown, and while false a channel switch cancels a
	 * running task.
	 */
	private boolean mNeedDialog = true;
	private RelativeLayout myallpage;
	private int mErrorCode;
	/**
	 * Next page to request; parseNewsData increments it after each non-empty page, so it is 2 once
	 * the first page is shown.
	 */
	private int mPageNum = 1;// 设置默认页为第一页

	// format?method=GetNewsListByChannelId&appVersion=&numPerPage=&adNum=&channelId=&orderType=&requiredPage=
	private final int mNumPerPage = 20;
	private final int mAdNum = 50;
	/**
	 * Prefix ending in "channelId=", so doInBackground appends the channel id, order type and page
	 * number.
	 */
	private final String mGetNewsListUrlString = (Constant.ELECTRICITY_NEWS_URL + "?method=GetNewsListByChannelId&"
			+ "appVersion=" + Constant.appVersion + "&" + "numPerPage=" + mNumPerPage + "&" + "adNum=" + mAdNum + "&"
			+ "channelId=");
	/**
	 * Request code for the content screen; onActivityResult does not check it and refreshes read
	 * flags after any result.
	 */
	private final int START_NEWSCONTENT = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findView looks up views, and findView must create the
		// lists and adapter before initView parses channels, which may start the first load.
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_news_list_activity);
		findView();
		initView();
		setIsNeedNotNetPic(true);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView() {
		setTitle("电力资讯");

		mChannelOneButton = (Button) findViewById(R.id.electricity_news_list_channel_one);
		mChannelTwoButton = (Button) findViewById(R.id.electricity_news_list_channel_two);
		mChannelThreeButton = (Button) findViewById(R.id.electricity_news_list_channel_three);
		mChannelMoreButton = (Button) findViewById(R.id.electricity_news_list_channel_more);
		mNewsPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.electricity_news_list_news_list);
		mListView = mNewsPullToRefreshListView.getRefreshableView();
		mChannelListView = (ListView) findViewById(R.id.electricity_news_list_channel_list);
		mUserInfo = StaticMethod.getSharedPreferences(this);

		mChannelModelList = new ArrayList<ChannelModel>();
		mVector = new Vector<Button>();
		mNewsModelArrayList = new ArrayList<NewsModel>();
		mDatabaseHelper = new DatabaseHelper(this);
		mNewsAdapter = new NewsAdapter(this, mNewsModelArrayList);
		mListView.setAdapter(mNewsAdapter);

		// viewLines.get(0)
		viewLines = new ArrayList<View>();
		// viewLines order matches the tab index used by initViewLine: three channel tabs, then the
		// more tab at index 3.
		viewLineOne = findViewById(R.id.electricity_news_lineone);
		viewLines.add(viewLineOne);

		// viewLines.get(1)
		viewLineTwo = findViewById(R.id.electricity_news_linetwo);
		viewLines.add(viewLineTwo);

		// viewLines.get(2)
		viewLineThree = findViewById(R.id.electricity_news_linethree);
		viewLines.add(viewLineThree);

		// viewLines.get(3)
		viewLineFour = findViewById(R.id.electricity_news_linefour);
		viewLines.add(viewLineFour);

		myallpage = (RelativeLayout) findViewById(R.id.myallpage);
	}

	/** 标题下方栏目切换对应line变换颜色 */
	private void initViewLine(int flag) {
		// Colours the underline at index flag and resets the rest; a flag outside 0 to 3 leaves
		// none highlighted.
		for (int i = 0; i < viewLines.size(); i++) {
			if (i == flag) {
				viewLines.get(i).setBackgroundColor(getResources().getColor(R.color.cursor));
			} else {
				viewLines.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.live_top_bg));
			}
		}
	}

	private void initView() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used directly as an index into the backing list.
				NewsModel newsModel = mNewsModelArrayList.get(position);
				switch (newsModel.getType()) {
				case 1: {
					// Only type 1 rows are passed on, so the content screen can step through
					// titles without the more row.
					ArrayList<NewsModel> newsTitleArrayList = new ArrayList<NewsModel>();
					// 只取标题，跳过更多列表项
					for (NewsModel title : mNewsModelArrayList) {
						if (title.getType() == 1) {
							newsTitleArrayList.add(title);
						}
					}
					// 传递ID 、标题、频道名、所有标题至内容页
					Intent intent = new Intent(NewsListActivity.this, NewsContentActivity.class);
					intent.putExtra("newsId", newsModel.getNewsIdString());
					intent.putExtra("newsTitle", newsModel.getTitleString());
					intent.putExtra("channelName", mChannelNameString);
					intent.putExtra("NewsModelArrayList", newsTitleArrayList);
					startActivityForResult(intent, START_NEWSCONTENT);
					break;
				}
				case 3: {
					// A tap on the more row shows a loading text and fetches page mPageNum; while
					// a task is still running the tap only changes the text.
					newsModel.setContentString("正在加载……");
					mNewsAdapter.notifyDataSetChanged();
					if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
						mGetNewsListTask = new GetNewsListTask();
						mGetNewsListTask.execute(new Integer[][] {});
					}
					break;
				}
				}
			}
		});
		mNewsPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshList();
			}
		});

		mChannelListView.setOnItemClickListener(this);
		// With no stored value the empty string makes JSONObject throw, which parseChannelList
		// catches, so no tabs are shown and nothing loads.
		mChannelListString = mUserInfo.getString("electricity_channel_list", "");
		parseChannelList(mChannelListString);
		mListView.setDivider(getResources().getDrawable(R.drawable.line));

	}

	private void parseChannelList(String str) {
		// Expects {"list":[{"channelId":...,"title":...},...]}; entries are processed in order
		// until the first malformed one, and what was added before it stays.
		Log.e(TAG, str);
		mChannelModelList.clear();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray list = (JSONArray) jsonObject.get("list");
			// 解析栏目列表JSON
			for (int i = 0; i < list.length(); i++) {
				JSONObject collectionObj = list.getJSONObject(i);
				// Entry 0 becomes the current channel, and its addChannelButton call starts the
				// first load.
				if (i == 0) {
					// 初始化成Default
					mChannelIdString = collectionObj.getString("channelId");
					mChannelNameString = collectionObj.getString("title");
					addChannelButton(mChannelIdString, mChannelNameString, i);
				} else if (i < 3) {
					addChannelButton(collectionObj.getString("channelId"), collectionObj.getString("title"), i);
				} else {
					// Example: five channels give three tabs and two rows here.
					ChannelModel channelModel = new ChannelModel();
					channelModel.setChannelIdString(collectionObj.getString("channelId"));
					channelModel.setTitleString(collectionObj.getString("title"));
					mChannelModelList.add(channelModel);
				}
			}
			// The more button appears only when there are at least four channels.
			if (mChannelModelList.size() != 0) {
				ChannelAdapter channelAdapter = new ChannelAdapter(this, mChannelModelList);
				mChannelListView.setAdapter(channelAdapter);
				mChannelMoreButton.setVisibility(View.VISIBLE);
				mChannelMoreButton.setOnClickListener(this);
				mVector.add(mChannelMoreButton);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void addChannelButton(final String channelIdString, final String channelNameString, final int position) {
		Button channelButton = null;
		// Positions 0 to 2 map to fixed buttons, and only the first tab starts highlighted and
		// loads at once.
		switch (position) {
		case 0: {
			channelButton = mChannelOneButton;
			mChannelOneButton.setVisibility(View.VISIBLE);
			mChannelOneButton.setTextColor(getResources().getColor(R.color.cursor));
			mChannelOneButton.setText(channelNameString);
			mNeedDialog = true;
			if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
				getNewsList();
			}
			break;
		}
		case 1: {
			channelButton = mChannelTwoButton;
			mChannelTwoButton.setVisibility(View.VISIBLE);
			mChannelTwoButton.setTextColor(getResources().getColor(R.color.live_bottom_gray));
			mChannelTwoButton.setText(channelNameString);
			break;
		}
		case 2: {
			channelButton = mChannelThreeButton;
			mChannelThreeButton.setVisibility(View.VISIBLE);
			mChannelThreeButton.setTextColor(getResources().getColor(R.color.live_bottom_gray));
			mChannelThreeButton.setText(channelNameString);
			break;
		}
		default:
			break;
		}
		// parseChannelList calls this for positions 0, 1, 2 in order, so each button's vector
		// index equals its position.
		mVector.add(channelButton);

		channelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A running task is cancelled only while mNeedDialog is false; a dialog load
				// cannot be interrupted here because its dialog is not cancelable.
				if (AsyncTaskUtil.isAsyncTaskRunning(mGetNewsListTask) && mNeedDialog == false) {
					mGetNewsListTask.cancel(true);
				}

				mChannelIdString = channelIdString;
				mChannelNameString = channelNameString;
				setChannelButtonBackground(position);
				initViewLine(position);
				// Paging is reset and the list cleared before loading, so the new channel starts
				// again from page 1.
				mPageNum = 1;
				mChannelListView.setVisibility(View.INVISIBLE);
				mNewsPullToRefreshListView.setVisibility(View.VISIBLE);
				mNewsPullToRefreshListView.onRefreshComplete();
				mNewsModelArrayList.clear();
				mNewsAdapter.notifyDataSetChanged();
				mNeedDialog = true;
				if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
					getNewsList();
				}
			}
		});
	}

	private void setChannelButtonBackground(int position) {
		// The active tab gets the cursor colour and is made unclickable so it can't be selected
		// again; the others become clickable.
		for (int i = 0; i < mVector.size(); i++) {
			if (i != position) {
				mVector.get(i).setTextColor(getResources().getColor(R.color.live_bottom_gray));
				mVector.get(i).setClickable(true);
			} else {
				mVector.get(i).setTextColor(getResources().getColor(R.color.cursor));
				mVector.get(i).setClickable(false);
			}

		}
	}

	private void initMoreTab() {
		// The more tab swaps the news list for the channel list.
		mNewsPullToRefreshListView.setVisibility(View.INVISIBLE);
		mChannelListView.setVisibility(View.VISIBLE);
		mChannelMoreButton.setTextColor(getResources().getColor(R.color.cursor));
	}

	/**
	 * Loads one page for the mChannelIdString and mPageNum current when it runs; the Integer[]
	 * parameters are not used.
	 */
	class GetNewsListTask extends AsyncTask<Integer[], Integer, String> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(NewsListActivity.this, "", "正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Integer[]... params) {
			// 拼接完整url
			String urlStr = mGetNewsListUrlString + mChannelIdString + "&orderType=" + Constant.NEWS_LIST_SORT_ORDER
					+ "&requiredPage=" + mPageNum;
			// Stays empty on IOException, which onPostExecute treats as a network failure.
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
			// Results of a cancelled task are dropped, so a late response for a previous channel
			// is not parsed into the new list.
			if (isCancelled() == false) {
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				mNewsPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				// Empty response gives NETWORK_FAILED; a non-zero or -1 errorCode gives
				// DATA_ERROR; an empty backing list gives NO_DATA; an empty page gives
				// NO_MORE_DATA. Only SUCCESS writes the raw response to the cache; the other
				// outcomes show a toast.
				if ("".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					boolean hasData = parseNewsData(result, mPageNum);
					if (mErrorCode != 0) {
						backCode = Constant.NetworkFeedback.DATA_ERROR;
					} else if (mNewsModelArrayList.size() == 0) {
						backCode = Constant.NetworkFeedback.NO_DATA;
					} else if (!hasData) {
						backCode = Constant.NetworkFeedback.NO_MORE_DATA;
					}
				}
				switch (backCode) {
				case SUCCESS:
					// 成功则写入数据库
					insertNewsList(result, mChannelIdString, NewsListActivity.this);
					break;
				default:
					StaticMethod.showToastShort(NewsListActivity.this, backCode.getValue());
					break;
				}
				mNewsAdapter.notifyDataSetChanged();
				// mPageNum equal to 2 means page 1 was just loaded, so the list scrolls back to
				// the top.
				if (mPageNum == 2 && mNewsModelArrayList.size() > 0) {
					mListView.setSelection(0);
				}
			}
		}
	}

	/////////////////////////////// JSON数据处理///////////////////////////////

	// 解析JSON数据
	private boolean parseNewsData(String responseString, int currentPage) {
		// 第一页则清空，不是第一页则去除"更多..."
		if (currentPage != 1 && mNewsModelArrayList.size() != 0) {
			// Before a later page is appended, a trailing more row is removed so it ends up after
			// the new items.
			int lastPosition = mNewsModelArrayList.size() - 1;
			if (mNewsModelArrayList.get(lastPosition).getType() == 3) {
				mNewsModelArrayList.remove(lastPosition);
			}
		} else if (currentPage == 1) {
			mNewsModelArrayList.clear();
		}

		// Returns false only when errorCode is 0 and the list is empty; server errors and
		// malformed JSON return true, with mErrorCode set to the server value or -1 for the caller
		// to check.
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				JSONArray list = jsonObject.getJSONArray("list");
				if (list.length() == 0) {
					return false;
				} else {
					for (int i = 0; i < list.length(); i++) {
						JSONObject json = (JSONObject) list.opt(i);
						NewsModel newsModel = new NewsModel();
						String newsId = json.getString("newsId");
						String title = json.getString("title");
						newsModel.setNewsIdString(newsId);
						newsModel.setSnIdString("");
						newsModel.setTitleString(title);
						newsModel.setContentString(json.getString("content"));
						newsModel.setTimeString(json.getString("date"));
						newsModel.setVideoURLString(json.getString("videoAndriodURL"));
						String imageString = json.getString("image");
						// "image" is either the text "null" or a JSON object with "src"; getString
						// returns the object's JSON text, which is parsed again.
						if (!imageString.equals("null")) {
							JSONObject image = new JSONObject(imageString);
							newsModel.setImgSrcString(image.getString("src"));
						} else {
							newsModel.setImgSrcString("");
						}
						// Each item makes its own database query for the read flag.
						newsModel.setReaded(isReaded(newsId, this));
						newsModel.setType(1);
						mNewsModelArrayList.add(newsModel);
					}
					int num = list.length();
					// The more row is added only on a full page: 22 items (20 + 2) on page 1, 20
					// on later pages. For example, a first page of 15 items adds no more row.
					if (currentPage == 1 && num == mNumPerPage + 2 || currentPage != 1 && num == mNumPerPage) {
						addMoreItem();
					}
					// Advanced only when the page had items.
					mPageNum++;
					return true;
				}
			} else {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mErrorCode = -1;
		}
		return true;
	}

	// 缓存JSON数据
	public static void insertNewsList(String newsListJSONString, String channel, Context context) {
		// Each call adds a row holding one raw page; getNewsList later replays all rows for the
		// channel as successive pages.
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sql = databaseHelper.getWritableDatabase();
		// 数据库中插入频道新闻RAWSTRING
		String sqlString = "INSERT INTO ECLECTRICITY_NEWS_LIST(channelId,newsList)" + " VALUES(?,?)";
		sql.execSQL(sqlString, new Object[] { channel, newsListJSONString });
		// 数据库关闭
		if (sql.isOpen()) {
			sql.close();
		}
	}

	public static void deleteNewsTitle(String channel, Context context) {
		// Removes every cached page of the channel, so refreshList has to fetch from the server.
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sql = databaseHelper.getWritableDatabase();
		String sqlString = "DELETE FROM ECLECTRICITY_NEWS_LIST WHERE channelId=?";
		sql.execSQL(sqlString, new Object[] { channel });
		if (sql.isOpen()) {
			sql.close();
		}
	}

	private void getNewsList() {
		// Nothing loads without a network connection. Each cached row is parsed as the next page:
		// page 1 clears the list and later pages append, so after two cached rows mPageNum is 3
		// and the more row fetches page 3.
		SQLiteDatabase sql = mDatabaseHelper.getReadableDatabase();

		if (SystemUtil.checkNetworkConnectionState(this)) {
			String sqlString = "SELECT newsList FROM ECLECTRICITY_NEWS_LIST WHERE channelId=?";
			Cursor cursor = sql.rawQuery(sqlString, new String[] { mChannelIdString });
			if (cursor.getCount() != 0) {
				// No dialog for cached data, which also lets a later channel switch cancel a
				// running task.
				mNeedDialog = false;
				Log.e(TAG, "cursor.getCount()===" + cursor.getCount());
				while (cursor.moveToNext()) {
					parseNewsData(cursor.getString(0), mPageNum);
				}
				mNewsAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			} else {
				mNeedDialog = true;
				if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
					mGetNewsListTask = new GetNewsListTask();
					mGetNewsListTask.execute(new Integer[][] {});
				}
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		if (sql.isOpen()) {
			sql.close();
		}
	}

	// 添加“更多”列表项
	private void addMoreItem() {
		// Placeholder row with text "更多"; tapping it loads the next page, and parseNewsData
		// removes it before appending that page.
		NewsModel newsModel = new NewsModel();
		newsModel.setNewsIdString("");
		newsModel.setTitleString("");
		newsModel.setContentString("更多");
		newsModel.setTimeString("");
		newsModel.setVideoURLString("");
		newsModel.setImgSrcString("");
		newsModel.setType(3);
		mNewsModelArrayList.add(newsModel);
	}

	// 判断是否已读
	public static boolean isReaded(String newsID, Context context) {
		// 数据库操作
		boolean isReaded = false;
		// A news id counts as read when any row in IS_READED_NEWS has it; each call opens and
		// closes its own connection.
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sql = databaseHelper.getReadableDatabase();
		String sqlString = "SELECT * FROM IS_READED_NEWS WHERE newsID = ?";
		Cursor c = sql.rawQuery(sqlString, new String[] { newsID });
		if (c.getCount() > 0) {
			isReaded = true;
		}
		if (!c.isClosed()) {
			c.close();
		}
		if (sql.isOpen()) {
			sql.close();
		}
		return isReaded;
	}

	private void refreshList() {
		// Refresh clears the cache and restarts at page 1; the dialog shows only if mNeedDialog is
		// still true, and if a task is already running no new fetch starts.
		deleteNewsTitle(mChannelIdString, this);
		mPageNum = 1;
		if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
			mGetNewsListTask = new GetNewsListTask();
			mGetNewsListTask.execute(new Integer[][] {});
		}

	}

	/** 重写onClick事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.electricity_news_list_channel_more: {
			// Only the more button uses this listener; it highlights the last vector entry, which
			// is the more button, and underline 3.
			setChannelButtonBackground(mVector.size() - 1);
			initMoreTab();
			initViewLine(3);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.electricity_news_list_channel_list: {
			Intent it = new Intent(this, MoreNewsListActivity.class);
			// Opening an overflow channel also replaces mChannelIdString and mChannelNameString,
			// so a later refresh or more-row tap on this screen uses that channel.
			mChannelIdString = mChannelModelList.get(position).getChannelIdString();
			it.putExtra("channelId", mChannelIdString);
			mChannelNameString = mChannelModelList.get(position).getTitleString();
			it.putExtra("title", mChannelNameString);
			startActivity(it);
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the content screen returns, the read flags of type 1 rows are queried again so the
		// adapter can show newly read items.
		for (int i = 0; i < mNewsModelArrayList.size(); i++) {
			NewsModel model = mNewsModelArrayList.get(i);
			if (model.getType() == 1) {
				mNewsModelArrayList.get(i).setReaded(isReaded(model.getNewsIdString(), this));
			}
		}
		mNewsAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
