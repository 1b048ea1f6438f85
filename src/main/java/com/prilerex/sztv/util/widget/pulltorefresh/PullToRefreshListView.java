/*
 * Supplies a ListView as the refreshable content. It is ready to pull when empty, or when its
 * first row is shown with its top not above the top padding.
 */
package com.prilerex.sztv.util.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBaseView {

	/**
	 * Assigned from the base constructor through createRefreshableView. Having no initializer
	 * keeps that assignment from being overwritten.
	 */
	private ListView mListView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		return mListView;
	}

	@Override
	protected boolean isReadyForPull() {
		// An empty list is always ready.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// Ready only when the first item is visible and its top is not above the list's top
		// padding.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	public ListView getRefreshableView() {
		return mListView;
	}
}
