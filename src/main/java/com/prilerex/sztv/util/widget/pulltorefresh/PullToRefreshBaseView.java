/*
 * Stacks a zero-height header above a content view that subclasses create, and turns a downward
 * drag that starts with the content at its top into a pull. While pulling, the header grows to
 * half the finger distance, and its text changes once past a 60 dp threshold. Releasing beyond the
 * threshold enters refreshing and calls the listener, otherwise the header collapses. The
 * refreshing state blocks new pulls until onRefreshComplete resets it.
 */
package com.prilerex.sztv.util.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;

/**
 * 下拉刷新：头部提示加可刷新的内容视图。内容在顶部时下拉超过阈值松开即调用 onRefresh。
 */
public abstract class PullToRefreshBaseView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Idle, or pulled less than the threshold.
	 */
	private static final int STATE_PULL = 0;
	/**
	 * Pulled past the threshold, so letting go starts a refresh.
	 */
	private static final int STATE_RELEASE = 1;
	/**
	 * Waiting for onRefreshComplete. No new pull can start.
	 */
	private static final int STATE_REFRESHING = 2;

	private final TextView mHeader;
	private final int mThreshold;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	private int mState = STATE_PULL;
	private float mStartY;
	/**
	 * Set once this view takes the gesture from the content, and cleared on the next down or on
	 * release.
	 */
	private boolean mPulling;

	public PullToRefreshBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp, e.g. 180 px at density 3.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(context.getResources().getColor(R.color.pull_refresh_header_text));
		mHeader.setText("下拉刷新");
		// The header starts collapsed at height 0.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// createRefreshableView runs inside this constructor, before the subclass's constructor
		// body and field initializers. Implementations must rely only on their arguments.
		addView(createRefreshableView(context, attrs), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract View createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已滚动到顶部 */
	protected abstract boolean isReadyForPull();

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Must be called when the refresh finishes. Until then pulls are ignored.
	 */
	public void onRefreshComplete() {
		mState = STATE_PULL;
		mHeader.setText("下拉刷新");
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the touch slop, with the content at its top, starts a
			// pull. Once set it stays set until the next down.
			if (mState != STATE_REFRESHING && isReadyForPull() && ev.getY() - mStartY > mTouchSlop) {
				mPulling = true;
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			// Touches not taken as a pull get the default LinearLayout handling.
			return super.onTouchEvent(ev);
		}
		// Halving adds resistance, so a 400 px drag shows a 200 px header, past a 180 px
		// threshold. Upward moves clamp to 0.
		int distance = (int) Math.max(0, (ev.getY() - mStartY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(distance);
			mState = distance > mThreshold ? STATE_RELEASE : STATE_PULL;
			mHeader.setText(mState == STATE_RELEASE ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mState == STATE_RELEASE) {
				mState = STATE_REFRESHING;
				mHeader.setText("正在刷新...");
				// The header stays at the threshold height while refreshing.
				setHeaderHeight(mThreshold);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		// Other actions during a pull are consumed with no effect.
		return true;
	}

	private void setHeaderHeight(int height) {
		// The header was added with LinearLayout params, so this cast holds.
		LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
		params.height = height;
		mHeader.setLayoutParams(params);
	}
}
