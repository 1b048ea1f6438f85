/*
 * Text view whose next() slides it up into place, so a text change looks like a new line scrolling
 * in.
 */
package com.prilerex.sztv.taxi.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 滚动提示：next() 让下一条文字自下而上滚入
 */
public class AutoTextView extends TextView {

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void next() {
		// Starts one view height below and moves to its own place in 300 ms. Before layout
		// getHeight is 0, so the view does not move.
		TranslateAnimation in = new TranslateAnimation(0, 0, getHeight(), 0);
		in.setDuration(300);
		startAnimation(in);
	}
}
