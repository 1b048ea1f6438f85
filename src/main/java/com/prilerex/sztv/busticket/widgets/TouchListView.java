/*
 * List view that watches each touch gesture without consuming it. A vertical drag beyond the touch
 * slop tells the listener to drop any delete state. A horizontal swipe released beyond the slop
 * asks it to show delete for the row under the start point. The swipe's release is turned into a
 * cancel so it is not also a click.
 */
package com.prilerex.sztv.busticket.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 列表：在一行上横向滑动时通知显示/隐藏删除按钮，纵向滚动时通知取消删除状态
 */
public class TouchListView extends ListView {

	public interface TouchDeleteListener {
		/**
		 * Receives the down coordinates of the swipe, so the receiver can locate the row.
		 */
		void filerDelete(float x, float y);

		void removeDeleteStatus();
	}

	private TouchDeleteListener touchDeleteListener;
	private final int touchSlop;
	private float downX, downY;
	/**
	 * Set once a gesture turns into a vertical scroll; it blocks the swipe check until the next
	 * down.
	 */
	private boolean scrolled;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTouchDeleteListener(TouchDeleteListener listener) {
		touchDeleteListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchDeleteListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				scrolled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Fires at most once per gesture, and only when the vertical move both passes the
				// slop and exceeds the horizontal one.
				if (!scrolled && Math.abs(ev.getY() - downY) > touchSlop
						&& Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					scrolled = true;
					touchDeleteListener.removeDeleteStatus();
				}
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - downX;
				// Example: with a slop of 16, a drag from (100,200) to (20,205) has dx -80, beyond
				// the slop and wider than the 5-pixel vertical move, so it counts as a swipe.
				if (!scrolled && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					touchDeleteListener.filerDelete(downX, downY);
					// 滑动不作为点击
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
