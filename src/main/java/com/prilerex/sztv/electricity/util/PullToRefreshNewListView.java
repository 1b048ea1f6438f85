/*
 * A ListView whose first row is a zero-height text header that grows as the user drags down from
 * the top. onTouchEvent arms the pull only if the header is visible and no refresh is running.
 * Releasing past a 60 dp threshold calls onRefresh and keeps the header open until
 * onRefreshComplete shrinks it back.
 */
package com.prilerex.sztv.electricity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：第0行是刷新提示头，列表在顶部时下拉超过阈值松开即调用onRefresh
 */
public class PullToRefreshNewListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private final int mThreshold;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	/**
	 * -1 means no pull is armed for the current gesture.
	 */
	private float mStartY = -1;

	public PullToRefreshNewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels. On a screen with density 2 this is 120 px.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		mHeader.setPadding(0, 0, 0, 0);
		mHeader.setHeight(0);
		// Added as a non-selectable header, so it is position 0 and shifts every data row by one.
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
		mHeader.setHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Arms only when the header row is visible and no refresh is running. Otherwise moves
			// and releases are ignored.
			mStartY = getFirstVisiblePosition() == 0 && !mRefreshing ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY >= 0) {
				// Halving the drag gives a resistance effect: a 300 px drag opens the header 150
				// px. Upward movement clamps to zero.
				int distance = (int) Math.max(0, (ev.getY() - mStartY) / 2);
				mHeader.setHeight(distance);
				mHeader.setText(distance > mThreshold ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Uses the same half-distance rule as the move case, so the text shown on the last
			// move predicts whether releasing refreshes.
			if (mStartY >= 0 && (ev.getY() - mStartY) / 2 > mThreshold) {
				mRefreshing = true;
				mHeader.setText("正在刷新...");
				mHeader.setHeight(mThreshold);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (!mRefreshing) {
				mHeader.setHeight(0);
			}
			mStartY = -1;
			break;
		}
		// The touch is still passed on, so normal list scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}
}
