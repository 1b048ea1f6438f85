/*
 * A single-line TextView whose text scrolls as a marquee without end.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** 跑马灯文字 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * Always reporting focus keeps the marquee running even when another view holds focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
