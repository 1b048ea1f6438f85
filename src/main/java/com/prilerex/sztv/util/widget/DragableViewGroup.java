/*
 * Lays its children side by side, each one view-width wide, and shows one page at a time by
 * scrolling. A horizontal drag beyond the touch slop is taken from the children and scrolls the
 * group directly. On release, a fast fling moves one page, otherwise the nearest page is chosen,
 * and the Scroller animates the move through computeScroll. mCurScreen holds the chosen page, is
 * reapplied on every layout, and each change is pushed to the optional GroupLocation dots.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/** 横向分页的 ViewGroup：每个子视图占一屏，左右拖动或快速滑动翻页，并同步页码圆点 */
public class DragableViewGroup extends ViewGroup {

	/**
	 * Fling speed in pixels per second above which one page turns however short the drag.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private GroupLocation mLocation;
	/**
	 * Page last chosen, kept within 0..childCount-1 by the setters. onLayout uses it to restore
	 * the scroll position.
	 */
	private int mCurScreen;
	private float mLastX;
	private float mDownX;
	/**
	 * True once a drag is recognised, making onInterceptTouchEvent take the gesture from the
	 * children.
	 */
	private boolean mDragging;

	public DragableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLocation(GroupLocation location) {
		mLocation = location;
	}

	/** 直接跳到第 whichScreen 页 */
	public void setToScreen(int whichScreen) {
		// Clamps out-of-range pages, e.g. 5 with three children becomes 2. With no children the
		// result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		// A running animation is stopped so that it cannot move the view away after the jump.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Before the first layout the width is 0 and this scrolls to 0, but onLayout reapplies
		// mCurScreen once the width is known.
		scrollTo(whichScreen * getWidth(), 0);
		if (mLocation != null) {
			mLocation.showIndex(whichScreen);
		}
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration equals the distance in pixels, so a 1080-pixel move takes 1080 ms and a
		// zero move ends at once.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The dots change when the animation starts, not when it ends.
		if (mLocation != null) {
			mLocation.showIndex(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Runs during each draw. While the Scroller is active it applies the next offset and
		// requests another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to exactly the group's width, so each fills one page.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Height wraps the tallest child unless the parent fixes it exactly.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i*width to (i+1)*width, e.g. with width 1080 the third child spans
			// 2160 to 3240.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch that lands mid-animation is taken over at once, so the user can catch the
			// page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance from the down point counts, so vertical moves stay with the
			// children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true routes the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive dx, scrolling toward later pages. The drag
			// itself is unclamped, and the snap on release brings it back into range.
			int dx = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			// Stops ancestors such as a ScrollView from taking the gesture once the group scrolls.
			getParent().requestDisallowInterceptTouchEvent(true);
			scrollBy(dx, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back one page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (getWidth() > 0) {
				// Picks the page whose centre is nearest: width 1080 and scrollX 600 give
				// (600+540)/1080 = 1. The width check avoids division by zero before layout.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is released after each gesture and obtained anew on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always consumes, so the gesture stays with this view once it arrives here.
		return true;
	}
}
