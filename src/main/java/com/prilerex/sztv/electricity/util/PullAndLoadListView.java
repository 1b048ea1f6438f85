/*
 * A pull-to-refresh list with a text footer that triggers paging. The footer stays hidden until
 * setTextPading first shows it. When setNextPage has set 1, either tapping the footer or stopping
 * a scroll with the footer in view calls onLoadMore once. The caller must then call
 * onLoadMoreComplete, which clears the loading flag and refreshes the footer text.
 */
package com.prilerex.sztv.electricity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 下拉刷新并可加载更多的ListView：有下一页时，滑到底部或点击列表尾即调用onLoadMore
 */
public class PullAndLoadListView extends PullToRefreshNewListView implements AbsListView.OnScrollListener {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final TextView mFooter;
	private OnLoadMoreListener mOnLoadMoreListener;
	/** 1 表示还有下一页；可在后台线程设置 */
	private volatile int mNextPage;
	private boolean mLoading;

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Added as a non-selectable footer, so it counts in getCount but is not treated as a data
		// row for item clicks.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void setNextPage(int nextPage) {
		mNextPage = nextPage;
	}

	/** 按是否有下一页显示列表尾的文字 */
	public void setTextPading() {
		mFooter.setVisibility(View.VISIBLE);
		mFooter.setPadding(0, 20, 0, 20);
		// Any value other than 1 is shown as fully loaded.
		mFooter.setText(mNextPage == 1 ? "点击加载更多" : "已全部加载");
	}

	public void onLoadMoreComplete() {
		// Without this call, mLoading stays true and loadMore never fires again.
		mLoading = false;
		setTextPading();
	}

	private void loadMore() {
		// mLoading blocks a second request while one is running, even if the footer is tapped or
		// the list scrolled again.
		if (mNextPage == 1 && !mLoading && mOnLoadMoreListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer. With 10 rows the count is 12, so this fires
		// once the footer at position 11 is visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
