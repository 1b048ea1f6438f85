/*
 * Shows a paged news list for one channel, taking the channel id and title from the starting
 * Intent. load builds the request for mPageNum and fetches it on an AsyncTask. onPostExecute then
 * runs parse on the main thread, which merges the reply into mNewsList and returns a
 * NetworkFeedback. Rows of type 1 are news; a single type-3 row at the end is a tappable "more"
 * entry that loads the next page. Pull-to-refresh sets mPageNum back to 1 so parse replaces the
 * list.
 */
package com.prilerex.sztv.electricity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.adapter.NewsAdapter;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “更多”频道的电力资讯列表（extras channelId、title），分页同 NewsListActivity：第1页满页22条，其后每页20条
 */
public class MoreNewsListActivity extends BaseActivity {
	private final int mNumPerPage = 20;
	private String mChannelId;
	private String mTitle;
	/**
	 * The next page to request; parse increments it only after a non-empty page.
	 */
	private int mPageNum = 1;
	/**
	 * Set in load and cleared in onPostExecute, so at most one request is in flight.
	 */
	private boolean mLoading;
	private final ArrayList<NewsModel> mNewsList = new ArrayList<NewsModel>();
	private NewsAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_more_news_list);
		mChannelId = getIntent().getStringExtra("channelId");
		mTitle = getIntent().getStringExtra("title");
		setTitle(mTitle);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.electricity_more_news_list);
		ListView listView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new NewsAdapter(this, mNewsList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsModel model = mNewsList.get(position);
				if (model.getType() == 3) {
					// Relabels the "more" row while its page loads; parse restores the label
					// whatever the outcome. If a load is already running, load returns and only
					// the label changes.
					model.setContentString("正在加载……");
					mAdapter.notifyDataSetChanged();
					load();
					return;
				}
				// The content screen receives only news rows, without the "more" row.
				ArrayList<NewsModel> news = new ArrayList<NewsModel>();
				for (NewsModel m : mNewsList) {
					if (m.getType() == 1) {
						news.add(m);
					}
				}
				Intent intent = new Intent(MoreNewsListActivity.this, NewsContentActivity.class);
				intent.putExtra("newsId", model.getNewsIdString());
				intent.putExtra("newsTitle", model.getTitleString());
				intent.putExtra("channelName", mTitle);
				intent.putExtra("NewsModelArrayList", news);
				startActivityForResult(intent, 0);
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh during a load is ended at once instead of starting a second request.
				if (mLoading) {
					mPullToRefreshListView.onRefreshComplete();
					return;
				}
				mPageNum = 1;
				load();
			}
		});
		load();
	}

	private void load() {
		if (mLoading) {
			return;
		}
		mLoading = true;
		final String url = Constant.ELECTRICITY_NEWS_URL + "?method=GetNewsListByChannelId&appVersion=" + Constant.appVersion
				+ "&numPerPage=" + mNumPerPage + "&adNum=50&channelId=" + mChannelId + "&orderType="
				+ Constant.NEWS_LIST_SORT_ORDER + "&requiredPage=" + mPageNum;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return HttpClientUtil.executeGet(url, null);
				} catch (Exception e) {
					// parse treats an empty string as a network failure.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				mLoading = false;
				mPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback feedback = parse(result);
				if (feedback != Constant.NetworkFeedback.SUCCESS) {
					StaticMethod.showToastShort(MoreNewsListActivity.this, feedback.getValue());
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	private Constant.NetworkFeedback parse(String result) {
		// Restores the "more" label first so it reads correctly even when the load failed.
		if (mNewsList.size() > 0 && mNewsList.get(mNewsList.size() - 1).getType() == 3) {
			mNewsList.get(mNewsList.size() - 1).setContentString("更多");
		}
		if ("".equals(result)) {
			return Constant.NetworkFeedback.NETWORK_FAILED;
		}
		try {
			JSONObject json = new JSONObject(result);
			// A non-zero error code leaves the list unchanged.
			if (json.getInt("errorCode") != 0) {
				return Constant.NetworkFeedback.DATA_ERROR;
			}
			JSONArray list = json.getJSONArray("list");
			// The old "more" row is removed so new items follow the last news row and a fresh one
			// can be added at the end.
			if (mNewsList.size() > 0 && mNewsList.get(mNewsList.size() - 1).getType() == 3) {
				mNewsList.remove(mNewsList.size() - 1);
			}
			// On page 1 the list is replaced rather than extended, which is how a refresh discards
			// old rows.
			if (mPageNum == 1) {
				mNewsList.clear();
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				NewsModel model = new NewsModel();
				model.setNewsIdString(item.getString("newsId"));
				model.setTitleString(item.getString("title"));
				model.setContentString(item.getString("content"));
				model.setTimeString(item.getString("date"));
				JSONObject image = item.optJSONObject("image");
				model.setImgSrcString(image == null ? "" : image.getString("src"));
				model.setReaded(NewsListActivity.isReaded(model.getNewsIdString(), this));
				model.setType(1);
				mNewsList.add(model);
			}
			// mNumPerPage + 2 evaluates to 22 on page 1. A first page of exactly 22 gets a "more"
			// row, while 21 items on page 1, or a second page of 13, get none.
			if (list.length() == (mPageNum == 1 ? mNumPerPage + 2 : mNumPerPage)) {
				NewsModel more = new NewsModel();
				more.setContentString("更多");
				more.setType(3);
				mNewsList.add(more);
			}
			// An empty page leaves mPageNum unchanged, so the same page is requested next time.
			if (list.length() > 0) {
				mPageNum++;
			}
			// An empty list after merging gives NO_DATA; a non-empty list with an empty new page
			// gives NO_MORE_DATA, which onPostExecute shows as a toast.
			return mNewsList.isEmpty() ? Constant.NetworkFeedback.NO_DATA
					: list.length() == 0 ? Constant.NetworkFeedback.NO_MORE_DATA : Constant.NetworkFeedback.SUCCESS;
		} catch (Exception e) {
			// Malformed JSON, a missing key or a null result all end here as DATA_ERROR.
			return Constant.NetworkFeedback.DATA_ERROR;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 正文页记下已读，返回时刷新已读状态
		for (NewsModel model : mNewsList) {
			if (model.getType() == 1) {
				model.setReaded(NewsListActivity.isReaded(model.getNewsIdString(), this));
			}
		}
		mAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
