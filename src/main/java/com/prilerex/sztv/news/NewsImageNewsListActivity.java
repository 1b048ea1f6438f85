/*
 * Loads image news from a paged GET request and shows it in a pull-to-refresh list with a "more"
 * footer. GetImageNewsListTask fetches page mPageNum in the background. On the UI thread,
 * parseImageNewsData appends the items to the list the adapter shares, and it advances mPageNum
 * only after a page parses with items. Reaching the footer starts the next page when no task is
 * running. Pulling to refresh cancels any running task and restarts from page 1, which clears the
 * list. Any result other than success removes the footer and shows a toast.
 */
package com.prilerex.sztv.news;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.adapter.ImageNewsAdapter;
import com.prilerex.sztv.news.model.ImageNewsListItemModel;
import com.prilerex.sztv.util.AsyncTaskUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsImageNewsListActivity extends BaseActivity {
	private final String TAG = "NewsImageNewsListActivity";

	private View mFootView;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;

	private List<ImageNewsListItemModel> mImageNewsListItemModelList;
	private ImageNewsAdapter mImageNewsAdapter;

	/**
	 * Set by parseImageNewsData and read by onPostExecute straight after it. It holds the server's
	 * code, or -1 when the JSON could not be parsed.
	 */
	private int errorCode;

	/**
	 * Next page to request, starting at 1. It is incremented after each page that parses with
	 * items and reset by refreshListView.
	 */
	private int mPageNum = 1;
	private final int numPerPage = 20;
	/**
	 * The URL ends with "requiredPage=", so doInBackground appends mPageNum to it.
	 */
	private String URLString = Constant.URL
			+ "?method=GetImageNewsList&appVersion=" + Constant.appVersion
			+ "&numPerPage=" + numPerPage + "&requiredPage=";
	private GetImageNewsListTask mImageNewsListTask;

	/**
	 * True only until the first task finishes, so only that first load shows the blocking dialog.
	 */
	private boolean mNeedDialog = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitLayout(R.layout.news_image_news_list_activity);
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.news_comment_more_layout, null);
		findView();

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
		setTitle("图片新闻");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_image_news_list_view);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(mFootView);
		mListView.setDivider(null);
		mImageNewsListItemModelList = new ArrayList<ImageNewsListItemModel>();
		mImageNewsAdapter = new ImageNewsAdapter(this,
				mImageNewsListItemModelList);
		mListView.setAdapter(mImageNewsAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load the next page once the footer comes into view
				int lastItem = firstVisibleItem + visibleItemCount;
				// For example, firstVisibleItem 15 with 6 visible and 21 in total (20 items plus
				// the footer) means the footer is on screen. The footer must still be attached and
				// no task may be running, so one scroll burst starts at most one request.
				if (lastItem == totalItemCount && mFootView != null
						&& mListView.getFooterViewsCount() != 0
						&& AsyncTaskUtil.isAsyncTaskFinished(mImageNewsListTask)) {
					mImageNewsListTask = new GetImageNewsListTask();
					mImageNewsListTask.execute();
					Log.e("initCommentList", "initCommentList");
				}
			}
		});

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
					public void onRefresh() {
						refreshListView();
					}
				});
	}

	/**
	 * Returns true only when the page had at least one item and every item parsed, and in that
	 * case mPageNum is advanced. Page 1 clears the list first, so a refresh replaces the old items
	 * instead of appending to them.
	 */
	private boolean parseImageNewsData(String backJSON, int pageNum) {
		boolean mHaveNextPage = false;
		if (pageNum == 1) {
			mImageNewsListItemModelList.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(backJSON);
			errorCode = jsonObject.getInt("errorCode");
			if (errorCode == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");

				// An empty page returns false without advancing the page. onPostExecute reports
				// this as NO_DATA if nothing is loaded at all, and as NO_MORE_DATA otherwise.
				if (jsonArray.length() == 0) {
					return mHaveNextPage;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject listObj = (JSONObject) jsonArray.opt(i);
					ImageNewsListItemModel mImageNewsListItemModel = new ImageNewsListItemModel();
					mImageNewsListItemModel.setNewsIdString(listObj
							.getString("newsId"));
					mImageNewsListItemModel.setNewsTitleString(listObj
							.getString("title"));
					String imgString = listObj.getString("image");
					// "image" is either the text null or a nested JSON object whose "src" is the
					// picture address. Items without an image get an empty source.
					if (!imgString.equals("null")) {
						mImageNewsListItemModel
								.setImageSrcString(new JSONObject(imgString)
										.getString("src"));
					} else {
						mImageNewsListItemModel.setImageSrcString("");
					}
					mImageNewsListItemModel.setType(0);
					mImageNewsListItemModelList.add(mImageNewsListItemModel);
				}
				mImageNewsAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mImageNewsAdapter.notifyDataSetChanged();
			errorCode = -1;
			return false;
		}
		mPageNum++;
		mHaveNextPage = true;
		return mHaveNextPage;
	}

	class GetImageNewsListTask extends AsyncTask<Integer[], Integer, String> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(NewsImageNewsListActivity.this,
						"", "正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Integer[]... params) {

			String urlStr = URLString + mPageNum;
			String backJSON = "";

			// An IOException leaves backJSON empty, which onPostExecute reports as NETWORK_FAILED.
			try {
				backJSON = HttpClientUtil.executeGet(urlStr, null);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.i(TAG, urlStr);
			Log.i(TAG, backJSON);
			return backJSON;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// dialog exists only if mNeedDialog was true in onPreExecute. Clearing the flag here
			// lets later pages and refreshes load without a dialog.
			if (mNeedDialog) {
				mNeedDialog = false;
				dialog.dismiss();
			}
			// Runs for every result, so the pull header resets whether or not data arrived.
			mPullToRefreshListView.onRefreshComplete();
			Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
			if ("".equals(result)) {
				backCode = Constant.NetworkFeedback.NETWORK_FAILED;
			} else {
				boolean mHaveNextPage = parseImageNewsData(result, mPageNum);

				// Errors are checked first, then an empty list, then the end of the pages. For
				// example, page 2 returning an empty array with 20 items already loaded gives
				// NO_MORE_DATA.
				if (errorCode != 0) {
					backCode = Constant.NetworkFeedback.DATA_ERROR;
				} else if (mImageNewsListItemModelList.size() == 0) {
					backCode = Constant.NetworkFeedback.NO_DATA;
				} else if (!mHaveNextPage) {
					backCode = Constant.NetworkFeedback.NO_MORE_DATA;
				}
			}

			switch (backCode) {
			case SUCCESS:
				break;

			default:
				// Removing the footer also stops further paging, because onScroll requires
				// getFooterViewsCount to be non-zero.
				mListView.removeFooterView(mFootView);
				StaticMethod.showToastShort(NewsImageNewsListActivity.this,
						backCode.getValue());
				break;
			}
		}
	}

	/**
	 * A task cancelled this way gets onCancelled instead of onPostExecute, so its page is never
	 * parsed. Resetting mPageNum to 1 makes the new task fetch the first page, and parsing that
	 * page clears the list.
	 */
	private void refreshListView() {
		if (!AsyncTaskUtil.isAsyncTaskFinished(mImageNewsListTask)) {
			mImageNewsListTask.cancel(true);
		}
		mPageNum = 1;
		mImageNewsListTask = new GetImageNewsListTask();
		mImageNewsListTask.execute();
	}

}
