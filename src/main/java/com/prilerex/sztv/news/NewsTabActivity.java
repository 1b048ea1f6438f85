/*
 * Runs the news tab: fetches the channel list, builds one radio button per channel, and loads
 * pages of news for the checked channel into a pull-to-refresh list. The list has an image banner
 * as its header. Startup goes onCreate → GetChannelTask → showChannels, and check(0) then fires
 * the channel listener, which calls loadNews. GetNewsListTask hands its response to parseNews on
 * the UI thread. parseNews fills mNewsList, the same list object NewsAdapter draws from, and
 * advances mPageNum. Row taps open a subject, video or text detail for result, and
 * onActivityResult then re-reads the read marks from the database.
 */
package com.prilerex.sztv.news;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.adapter.NewsAdapter;
import com.prilerex.sztv.news.model.ChannelModel;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.news.video.VideoNewsDetailsActivity;
import com.prilerex.sztv.news.video.VideoNewsModel;
import com.prilerex.sztv.util.AsyncTaskUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.ImageLoader;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.GroupLocation;
import com.prilerex.sztv.util.widget.SlowGallery;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯：服务器的频道（缓存于ChannelCache）做成横向频道栏，选中频道显示其新闻列表，
 * 列表上方是带标题和页码点的图片新闻横幅。专题频道的条目打开专题。
 */
public class NewsTabActivity extends BaseActivity {
	/**
	 * Page size sent to the server. A reply with exactly this many items is taken to mean another
	 * page may follow, so a "more" row is appended.
	 */
	private static final int NUM_PER_PAGE = 20;
	/**
	 * Upper bound on how many leading news items feed the image banner.
	 */
	private static final int BANNER_SIZE = 4;
	private static final String CHANNEL_URL = Constant.URL + "?method=GetChannelList&appVersion=" + Constant.appVersion;
	/**
	 * The URL ends with "channelId=" so that GetNewsListTask can append the id and then
	 * "&requiredPage=" plus the page number.
	 */
	private static final String NEWS_LIST_URL = Constant.URL + "?method=GetNewsListByChannelId&appVersion="
			+ Constant.appVersion + "&numPerPage=" + NUM_PER_PAGE + "&channelId=";

	private ChannelCache mChannelCache;
	/**
	 * Replaced as a whole by GetChannelTask. A channel's index here equals its RadioButton id.
	 */
	private ArrayList<ChannelModel> mChannelList = new ArrayList<ChannelModel>();
	/**
	 * Channel ids whose rows open NewsSubjectDetailActivity instead of a news detail.
	 */
	private ArrayList<String> mSpecialIds = new ArrayList<String>();
	/**
	 * Shared by reference with NewsAdapter, so changes here only show after notifyDataSetChanged.
	 */
	private ArrayList<NewsModel> mNewsList = new ArrayList<NewsModel>();
	private NewsAdapter mNewsAdapter;

	private RadioGroup mChannelGroup;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SlowGallery mGallery;
	private View mBannerView;

	private String mChannelId;
	private String mChannelName;
	/**
	 * Next page to request. It is reset to 1 on refresh or channel change and advanced only by
	 * parseNews after a non-empty reply.
	 */
	private int mPageNum = 1;
	/**
	 * Last news task started; loadNews checks it so that at most one news request is in flight.
	 */
	private GetNewsListTask mGetNewsListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.news_tab_activity);
		setTitle("资讯");
		setRightBtn("图片");
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsTabActivity.this, NewsImageNewsListActivity.class));
			}
		});
		mChannelCache = new ChannelCache(this);
		mChannelGroup = (RadioGroup) findViewById(R.id.news_tab_channels);
		((SyncHorizontalScrollView) findViewById(R.id.news_tab_hs)).setSomeParam(
				(RelativeLayout) findViewById(R.id.news_tab_rl_scroll), (ImageView) findViewById(R.id.news_tab_iv_left),
				(ImageView) findViewById(R.id.news_tab_iv_right), this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_tab_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Inflated against the ListView for its layout params but not attached; it is attached by
		// addHeaderView below.
		mBannerView = LayoutInflater.from(this).inflate(R.layout.news_tab_banner, mListView, false);
		mGallery = (SlowGallery) mBannerView.findViewById(R.id.news_tab_gallery);
		mGallery.setTitleView((TextView) mBannerView.findViewById(R.id.news_tab_gallery_title));
		mGallery.setLocation((GroupLocation) mBannerView.findViewById(R.id.news_tab_location));
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Gallery positions index mNewsList directly, because showBanner builds the banner
				// from the first items of that list in order.
				openNews(mNewsList.get(position));
			}
		});
		// The header is added before setAdapter, which ListView on older Android versions
		// requires.
		mListView.addHeaderView(mBannerView);
		mNewsAdapter = new NewsAdapter(this, mNewsList);
		mListView.setAdapter(mNewsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header (and any pull-to-refresh header) has no NewsModel behind it, so the
				// type check ignores taps on it.
				Object item = parent.getItemAtPosition(position);
				if (!(item instanceof NewsModel)) {
					return;
				}
				NewsModel model = (NewsModel) item;
				// Type 3 is the trailing "more" row. Its text switches to a loading message, and
				// loadNews fetches mPageNum, which parseNews already advanced.
				if (model.getType() == 3) {
					model.setContentString("正在加载……");
					mNewsAdapter.notifyDataSetChanged();
					loadNews();
				} else {
					openNews(model);
				}
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			public void onRefresh() {
				// If a task is still running, loadNews starts nothing. The running task then sees
				// the page mismatch in onPostExecute and reloads page 1.
				mPageNum = 1;
				loadNews();
			}
		});
		mChannelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioButton的id即频道下标
				mChannelId = mChannelList.get(checkedId).getChannelIdString();
				mChannelName = mChannelList.get(checkedId).getTitleString();
				mPageNum = 1;
				// Cleared at once so the previous channel's rows are not shown while the new
				// channel loads.
				mNewsList.clear();
				mNewsAdapter.notifyDataSetChanged();
				loadNews();
			}
		});
		// Nothing else starts a news load at startup. The first load comes from the check(0) that
		// showChannels makes after channels arrive.
		new GetChannelTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only type 1 rows carry a news id, so the "more" row is skipped. Every result, whatever
		// its request code, triggers this refresh.
		for (NewsModel model : mNewsList) {
			if (model.getType() == 1) {
				model.setReaded(isReaded(model.getNewsIdString()));
			}
		}
		mNewsAdapter.notifyDataSetChanged();
	}

	private void openNews(NewsModel model) {
		Intent intent;
		// Subject channels win even if the item has a video URL. Otherwise a non-empty video URL
		// picks the video screen, and anything else opens the text article.
		if (mSpecialIds.contains(mChannelId)) {
			intent = new Intent(this, NewsSubjectDetailActivity.class);
			intent.putExtra("subjectId", model.getNewsIdString());
			intent.putExtra("subjectTitle", model.getTitleString());
		} else if (!TextUtils.isEmpty(model.getVideoURLString())) {
			VideoNewsModel videoNewsModel = new VideoNewsModel();
			videoNewsModel.setId(model.getNewsIdString());
			videoNewsModel.setTitle(model.getTitleString());
			videoNewsModel.setContent(model.getContentString());
			videoNewsModel.setImgSrc(model.getImgSrcString());
			videoNewsModel.setTime(model.getTimeString());
			videoNewsModel.setRecImgSrc("");
			intent = new Intent(this, VideoNewsDetailsActivity.class);
			intent.putExtra("model", videoNewsModel);
		} else {
			intent = new Intent(this, NewsContentActivity.class);
			intent.putExtra("newsId", model.getNewsIdString());
			intent.putExtra("newsTitle", model.getTitleString());
			intent.putExtra("channelName", mChannelName);
		}
		// Started for result so that onActivityResult re-checks the read state after the detail
		// screen closes.
		startActivityForResult(intent, 0);
	}

	private void showChannels() {
		// Rebuilt from scratch so that a second channel load does not duplicate buttons.
		mChannelGroup.removeAllViews();
		for (int i = 0; i < mChannelList.size(); i++) {
			RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.news_tab_channel_item,
					mChannelGroup, false);
			// The id is the channel's index, which onCheckedChanged uses to look up mChannelList.
			button.setId(i);
			button.setText(mChannelList.get(i).getTitleString());
			mChannelGroup.addView(button);
		}
		if (mChannelList.size() > 0) {
			// Checking index 0 fires onCheckedChanged, which loads the first channel's news.
			mChannelGroup.check(0);
		}
	}

	private void loadNews() {
		// A new task is created only when the previous one is done, since an AsyncTask instance
		// can run only once.
		if (AsyncTaskUtil.isAsyncTaskFinished(mGetNewsListTask)) {
			mGetNewsListTask = new GetNewsListTask();
			mGetNewsListTask.execute();
		}
	}

	private boolean isReaded(String newsId) {
		// Opens the database on every call. parseNews calls this once per item, on the UI thread.
		SQLiteDatabase sql = new DatabaseHelper(this).getReadableDatabase();
		// The newsId is bound as a query argument. A row in READ_NEWS for the id means the item
		// has been opened.
		Cursor c = sql.rawQuery("SELECT * FROM " + DatabaseHelper.READ_NEWS + " WHERE newsID = ?", new String[] { newsId });
		boolean readed = c.getCount() > 0;
		c.close();
		sql.close();
		return readed;
	}

	/** 频道：先取服务器的并写入缓存，取不到时用缓存 */
	class GetChannelTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Server errors and parse failures leave the cache untouched, and the cached channels are
		 * read either way. Offline, the last saved list is still shown.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONObject json = new JSONObject(HttpClientUtil.executeGet(CHANNEL_URL, null));
				if (json.getInt("errorCode") == 0) {
					JSONArray list = json.getJSONArray("list");
					// Each channel is cached as five strings in the order channelId, title, sort,
					// special, offline.
					ArrayList<String[]> channels = new ArrayList<String[]>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						channels.add(new String[] { c.getString("channelId"), c.getString("title"), c.getString("sort"),
								c.getString("special"), c.getString("offline") });
					}
					mChannelCache.save(channels);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A fresh list is handed to the cache call and then becomes mSpecialIds, together with
			// the returned channel list.
			ArrayList<String> specialIds = new ArrayList<String>();
			mChannelList = mChannelCache.getChannels(specialIds);
			mSpecialIds = specialIds;
			// False when neither the server nor the cache produced a channel, which leads to the
			// network-failure toast.
			return mChannelList.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				showChannels();
			} else {
				StaticMethod.showToastShort(NewsTabActivity.this, Constant.NetworkFeedback.NETWORK_FAILED.getValue());
			}
		}
	}

	class GetNewsListTask extends AsyncTask<Void, Void, String> {
		/**
		 * Channel and page are captured when the task is created, so onPostExecute can tell
		 * whether the result is still wanted.
		 */
		private final String channelId = mChannelId;
		private final int page = mPageNum;

		@Override
		protected String doInBackground(Void... params) {
			try {
				// For example, channel "42" on page 2 requests NEWS_LIST_URL +
				// "42&requiredPage=2".
				return HttpClientUtil.executeGet(NEWS_LIST_URL + channelId + "&requiredPage=" + page, null);
			} catch (IOException e) {
				e.printStackTrace();
				// An empty string is the failure signal that parseNews maps to NETWORK_FAILED.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Always stops the refresh indicator, even when the result is discarded below.
			mPullToRefreshListView.onRefreshComplete();
			// 换了频道或重新刷新后到达的旧结果不用，改取新的
			if (!TextUtils.equals(channelId, mChannelId) || page != mPageNum) {
				// An AsyncTask is still running while its onPostExecute runs, so the field is
				// cleared for loadNews to start a request for the current channel and page.
				mGetNewsListTask = null;
				loadNews();
				return;
			}
			// parseNews updates mNewsList and mPageNum; the adapter is notified after the toast,
			// whatever the outcome.
			Constant.NetworkFeedback backCode = parseNews(result, page);
			if (backCode != Constant.NetworkFeedback.SUCCESS) {
				StaticMethod.showToastShort(NewsTabActivity.this, backCode.getValue());
			}
			mNewsAdapter.notifyDataSetChanged();
		}
	}

	private Constant.NetworkFeedback parseNews(String result, int page) {
		// Matches the empty string GetNewsListTask returns on IOException.
		if ("".equals(result)) {
			return Constant.NetworkFeedback.NETWORK_FAILED;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("errorCode") != 0) {
				return Constant.NetworkFeedback.DATA_ERROR;
			}
			JSONArray list = json.getJSONArray("list");
			// Page 1 replaces the list. A later page first drops the trailing "more" row so the
			// new items follow the last real news item.
			if (page == 1) {
				mNewsList.clear();
			} else if (mNewsList.size() > 0 && mNewsList.get(mNewsList.size() - 1).getType() == 3) {
				mNewsList.remove(mNewsList.size() - 1);
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				NewsModel model = new NewsModel();
				model.setNewsIdString(item.getString("newsId"));
				model.setSnIdString("");
				model.setTitleString(item.getString("title"));
				model.setContentString(item.getString("content"));
				model.setTimeString(item.getString("date"));
				// optString yields "" when the field is absent, and an empty URL routes the item
				// to the text article in openNews.
				model.setVideoURLString(item.optString("videoAndriodURL"));
				JSONObject image = item.optJSONObject("image");
				// An item without an image object gets "" as its source, and NewsAdapter then
				// hides the thumbnail.
				model.setImgSrcString(image == null ? "" : image.getString("src"));
				// One database query per item.
				model.setReaded(isReaded(model.getNewsIdString()));
				model.setType(1);
				mNewsList.add(model);
			}
			if (page == 1) {
				// The banner is rebuilt only on page 1. An empty first page hides it.
				showBanner();
			}
			if (list.length() == 0) {
				// Zero items: NO_DATA if the list is empty overall, else NO_MORE_DATA. mPageNum is
				// not advanced, so a later "more" tap asks for the same page again.
				return mNewsList.size() == 0 ? Constant.NetworkFeedback.NO_DATA : Constant.NetworkFeedback.NO_MORE_DATA;
			}
			// For example, page 2 with 20 items sets mPageNum to 3 and appends a "more" row. With
			// 15 items no row is added.
			mPageNum = page + 1;
			if (list.length() == NUM_PER_PAGE) {
				NewsModel more = new NewsModel();
				more.setContentString("更多");
				more.setType(3);
				mNewsList.add(more);
			}
			return Constant.NetworkFeedback.SUCCESS;
		} catch (JSONException e) {
			e.printStackTrace();
			return Constant.NetworkFeedback.DATA_ERROR;
		}
	}

	/** 横幅：第一页开头的几条新闻的图片和标题 */
	private void showBanner() {
		ArrayList<ImageView> images = new ArrayList<ImageView>();
		ArrayList<String> titles = new ArrayList<String>();
		ImageLoader imageLoader = new ImageLoader(this);
		// With 2 news items only 2 slides are made; with 10, only BANNER_SIZE (4).
		for (int i = 0; i < mNewsList.size() && i < BANNER_SIZE; i++) {
			String src = mNewsList.get(i).getImgSrcString();
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.news_image_default);
			// The tag records the source this view should show, matching how the list adapters
			// prepare views for ImageLoader.
			image.setTag(src);
			imageLoader.displayImage(src, image);
			images.add(image);
			titles.add(mNewsList.get(i).getTitleString());
		}
		// The header stays in the ListView but is hidden when there is nothing to show.
		mBannerView.setVisibility(images.size() > 0 ? View.VISIBLE : View.GONE);
		mGallery.setTitleList(titles);
		mGallery.setImages(images);
		((GroupLocation) mBannerView.findViewById(R.id.news_tab_location)).init(images.size(),
				R.drawable.news_dot_on, R.drawable.news_dot_off);
	}
}
