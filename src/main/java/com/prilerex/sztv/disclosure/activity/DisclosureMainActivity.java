/*
 * Community tip screen. It loads the column tabs once in the background, then pages through the
 * selected column's tips into a pull-to-refresh list. mPageNum counts the pages requested for the
 * current column and goes up before each request; page 1 clears the list. A tab change, a
 * pull-down or a return to the screen starts again at page 1, and scrolling to the bottom asks for
 * the next page. Each list request remembers its column and page, so a late reply to an older
 * request is dropped.
 */
package com.prilerex.sztv.disclosure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.activity.adapter.DisclosureMainAdapter;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.disclosure.http.RestService;
import com.prilerex.sztv.disclosure.model.DisclosureMainTopModel;
import com.prilerex.sztv.disclosure.model.DisclosureModel;
import com.prilerex.sztv.disclosure.model.DisclosureModels;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 爆料社区：栏目标签、各栏目的爆料列表（带评论数），进入详情、发爆料、我的爆料和设置
 */
public class DisclosureMainActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private RadioGroup mTabs;
	private PullToRefreshListView mRefreshList;
	private ListView mListView;
	/**
	 * Columns loaded once; tab ids are indexes into this list.
	 */
	private ArrayList<DisclosureMainTopModel> mColumns;
	private ArrayList<DisclosureModel> mLists = new ArrayList<DisclosureModel>();
	private DisclosureMainAdapter mAdapter;
	/**
	 * Selected column; null until the first tab is checked, which keeps getListTask idle.
	 */
	private String mColumnId;
	/**
	 * Pages requested so far for the column; 0 means start again.
	 */
	private int mPageNum;
	/**
	 * True while the last row is visible, set by onScroll.
	 */
	private boolean isRefreshFoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setInitSecondLayout(R.layout.disclosure_main);
		setTitle("爆料社区");
		setRightBtn("爆料");
		setRightClickListener(this);
		findViewById(R.id.disclosure_main_my).setOnClickListener(this);
		findViewById(R.id.disclosure_main_settings).setOnClickListener(this);
		mTabs = (RadioGroup) findViewById(R.id.disclosure_main_tabs);
		mRefreshList = (PullToRefreshListView) findViewById(R.id.disclosure_main_list);
		mListView = mRefreshList.getRefreshableView();
		mAdapter = new DisclosureMainAdapter(this, mLists);
		mListView.setAdapter(mAdapter);
		mRefreshList.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			public void onRefresh() {
				mPageNum = 0;
				getListTask();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DisclosureModel model = mLists.get(position);
				// Opening a tip also reports it through statisticsMainList before the detail
				// screen starts.
				RestService.statisticsMainList(model.getId());
				Intent intent = new Intent(mContext, DisclosureDetailActivity.class);
				intent.putExtra(DisclosureDetailActivity.BUNDLE_DISCLOSURE_MODEL, model);
				startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停在底部且列表是整页时取下一页
				if (scrollState != SCROLL_STATE_TOUCH_SCROLL && isRefreshFoot && mLists.size() > 0
						&& mLists.size() % RestService.PAGESIZE == 0
						&& mLists.size() / RestService.PAGESIZE == mPageNum) {
					// The size check needs the list to hold exactly mPageNum full pages. With two
					// full pages and mPageNum 2, this fetches page 3. While that request is out,
					// mPageNum is already 3, so no second request starts. A short last page stops
					// paging.
					getListTask();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isRefreshFoot = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
		mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the index given by setId in doSucess, so it picks the matching
				// column.
				mColumnId = mColumns.get(checkedId).getId();
				mPageNum = 0;
				getListTask();
			}
		});
		new BaseTask("数据加载中，请稍后。", mContext) {
			@Override
			public String getData() throws Exception {
				mColumns = RestService.getMainTop(mContext);
				// No columns, or an empty list, counts as failure with this message; null means
				// success.
				return mColumns == null || mColumns.size() == 0 ? "栏目加载失败，请稍后重试" : null;
			}

			@Override
			public void doSucess() {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				for (int i = 0; i < mColumns.size(); i++) {
					RadioButton tab = (RadioButton) inflater.inflate(R.layout.homepage_tabgroup_item, mTabs, false);
					// Ids 0 to n-1 let the change listener index mColumns.
					tab.setId(i);
					tab.setText(mColumns.get(i).getTitle());
					mTabs.addView(tab);
				}
				// Checking the first tab fires the change listener, which loads its first page.
				mTabs.check(0);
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

	private void getListTask() {
		// Without a column or a network, the call returns before touching mPageNum.
		if (mColumnId == null || !isNetworkAvailable()) {
			return;
		}
		mPageNum++;
		if (mPageNum == 1) {
			mLists.clear();
			mAdapter.setIsNeedMore(true);
			mAdapter.notifyDataSetChanged();
		}
		// Captured so the callbacks can recognise stale replies.
		final String columnId = mColumnId;
		final int page = mPageNum;
		new BaseTask(mContext) {
			private ArrayList<DisclosureModel> news;

			@Override
			public String getData() throws Exception {
				DisclosureModels models = RestService.getMainDislosureList(page, columnId);
				if (models == null || models.getNews() == null) {
					return "数据加载失败，请稍后重试";
				}
				// Non-empty pages go through getCommentSize for their comment counts; an empty
				// page is kept as it is.
				news = models.getNews().size() == 0 ? models.getNews() : RestService.getCommentSize(models, 1);
				return null;
			}

			@Override
			public void doSucess() {
				mRefreshList.onRefreshComplete();
				// 已切换到别的栏目时丢弃
				if (!columnId.equals(mColumnId) || page != mPageNum) {
					return;
				}
				mLists.addAll(news);
				// A short page marks the end, so the adapter stops offering more.
				if (news.size() < RestService.PAGESIZE) {
					mAdapter.setIsNeedMore(false);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStateError(String message) {
				mRefreshList.onRefreshComplete();
				if (columnId.equals(mColumnId) && page == mPageNum) {
					// Undoes the increment so the same page is asked for again next time.
					mPageNum--;
				}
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
		case R.id.disclosure_main_my:
			// My tips need a login; otherwise isLogin shows its prompt.
			if (isLogin()) {
				startActivity(new Intent(this, DisclosureMydiscloseActivity.class));
			}
			break;
		case R.id.disclosure_main_settings:
			startActivity(new Intent(this, DisclosureSettingsActivity.class));
			break;
		// The only other view using this listener is the title bar's right button, which opens the
		// upload screen.
		default:
			startActivity(new Intent(this, UploadDisclosureActivity.class));
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 回来时重新取第一页：新的爆料和评论数
		mPageNum = 0;
		getListTask();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
