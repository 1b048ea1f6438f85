/*
 * Shows a row of page-indicator dots, one ImageView per page, with one index highlighted. init
 * must run first, since it creates the dots and stores both drawable resource ids. Until then
 * showIndex only stores the index.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** 页码圆点：当前页用 onDrawable，其余用 offDrawable */
public class GroupLocation extends LinearLayout {

	private int mCount;
	private int mIndex;
	private int mOnDrawable;
	private int mOffDrawable;

	public GroupLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void init(int count, int onDrawable, int offDrawable) {
		removeAllViews();
		mCount = count;
		mOnDrawable = onDrawable;
		mOffDrawable = offDrawable;
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not dp.
			params.setMargins(4, 0, 4, 0);
			addView(dot, params);
		}
		// Calling init again rebuilds the dots and starts on the first one.
		showIndex(0);
	}

	public int getIndex() {
		return mIndex;
	}

	public void showNext() {
		if (mCount > 0) {
			// Wraps around, e.g. with 4 dots index 3 advances to 0. Does nothing with zero dots.
			showIndex((mIndex + 1) % mCount);
		}
	}

	public void showIndex(int index) {
		// An index outside 0..count-1 highlights no dot but is still stored.
		mIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == index ? mOnDrawable : mOffDrawable);
		}
	}
}
