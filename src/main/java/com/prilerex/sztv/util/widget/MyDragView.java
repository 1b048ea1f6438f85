/*
 * Consumes every touch on it but forwards only move events to the listener, so the listener never
 * sees down or up events.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 盖在地图上的透明视图：把拖动事件交给 MyDragListener */
public class MyDragView extends View {

	private MyDragListener mListener;

	public MyDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyDragListener(MyDragListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			mListener.onDragEvent(event);
		}
		// Returns true even with no listener, so touches never reach views beneath.
		return true;
	}
}
