/*
 * Lists the signed-in user's disclosures page by page in a pull-to-refresh list and opens a detail
 * screen for a tapped item. getListTask fetches the page after mPageNum on a BaseTask and appends
 * it, or replaces the list when that page is 1. Pull-to-refresh and onResume both reset mPageNum
 * to 0 first, and the scroll listener asks for the next page when the bottom is reached. Because
 * onResume follows onCreate, the first load comes from onResume, not from onCreate.
 */
package com.prilerex.sztv.disclosure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.activity.adapter.DiscloseMydiscloseAdapter;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.disclosure.http.RestService;
import com.prilerex.sztv.disclosure.model.DisclosureMydisclosureModel;
import com.prilerex.sztv.disclosure.model.DisclosureMydisclouremainModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 我的爆料：登录用户发的爆料及其处理状态，点开看详情
 */
public class DisclosureMydiscloseActivity extends BaseActivity {

	private Context mContext;
	private PullToRefreshListView mRefreshList;
	private ArrayList<DisclosureMydisclosureModel> mLists = new ArrayList<DisclosureMydisclosureModel>();
	private DiscloseMydiscloseAdapter mAdapter;
	/**
	 * Number of the last page requested; 0 means nothing requested yet, so the next getListTask
	 * asks for page 1.
	 */
	private int mPageNum;
	/**
	 * True when the last row is on screen, as computed in onScroll.
	 */
	private boolean isRefreshFoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setInitSecondLayout(R.layout.disclose_mydisclose);
		setTitle("我的爆料");
		mRefreshList = (PullToRefreshListView) findViewById(R.id.mydisclose_list);
		ListView listView = mRefreshList.getRefreshableView();
		mAdapter = new DiscloseMydiscloseAdapter(this, mLists);
		listView.setAdapter(mAdapter);
		mRefreshList.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			public void onRefresh() {
				mPageNum = 0;
				getListTask();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, DisclosureMydiscloseDetailActivity.class);
				// The whole model goes into the Intent, which works because
				// DisclosureMydisclosureModel is Serializable.
				intent.putExtra(DisclosureMydiscloseDetailActivity.BUNDLE_DISCLOSURE_MODEL, mLists.get(position));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the last row is visible, every loaded page was full and no
				// request is pending. mPageNum is incremented when a request starts, so while one
				// runs, size / PAGESIZE is one less than mPageNum. With a page size of 10 and 20
				// rows after page 2, 20 / 10 == 2 fires page 3, and further scrolls wait until it
				// returns.
				if (scrollState != SCROLL_STATE_TOUCH_SCROLL && isRefreshFoot && mLists.size() > 0
						&& mLists.size() % RestService.PAGESIZE == 0
						&& mLists.size() / RestService.PAGESIZE == mPageNum) {
					getListTask();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isRefreshFoot = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
	}

	private void getListTask() {
		if (!isNetworkAvailable()) {
			return;
		}
		// Incremented before the request so a second trigger sees the new page number;
		// onStateError rolls it back.
		final int page = ++mPageNum;
		new BaseTask(mContext) {
			private ArrayList<DisclosureMydisclosureModel> news;

			@Override
			public String getData() throws Exception {
				DisclosureMydisclouremainModel model = RestService.getMyDiclosure(Constant.userId + "", page);
				if (model == null || model.getNews() == null) {
					return "数据加载失败，请稍后重试";
				}
				news = model.getNews();
				return null;
			}

			@Override
			public void doSucess() {
				mRefreshList.onRefreshComplete();
				if (page == 1) {
					mLists.clear();
					mAdapter.setIsNeedMore(true);
				}
				mLists.addAll(news);
				// A short page means nothing follows it, so the adapter stops offering more.
				if (news.size() < RestService.PAGESIZE) {
					mAdapter.setIsNeedMore(false);
				}
				mAdapter.notifyDataSetChanged();
				if (mLists.size() == 0) {
					DialogHelper.showToast(mContext, "您还没有爆料");
				}
			}

			@Override
			public void onStateError(String message) {
				// Rolls back only if no later request has moved mPageNum, so the failed page is
				// asked for again next time.
				if (mPageNum == page) {
					mPageNum = page - 1;
				}
				mRefreshList.onRefreshComplete();
				DialogHelper.showToast(mContext, message);
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		// 每次回到本页都从第一页重取，编辑后的内容和状态随之更新
		mPageNum = 0;
		getListTask();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
