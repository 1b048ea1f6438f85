/*
 * Shows left and right arrows beside the channel strip whenever part of the strip lies beyond the
 * left or right edge. The arrows are recomputed after each scroll and each layout, once
 * setSomeParam has supplied them.
 */
package com.prilerex.sztv.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 频道栏横向滚动：左右还有被遮住的频道时显示对应的箭头
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private ImageView mLeft;
	private ImageView mRight;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSomeParam(RelativeLayout content, ImageView left, ImageView right, Activity activity) {
		mLeft = left;
		mRight = right;
		// Arrows are set once right away; later updates come from scroll and layout callbacks.
		showArrows(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows(getScrollX());
	}

	private void showArrows(int scrollX) {
		// Callbacks can arrive before setSomeParam or before the strip has content, so both are
		// skipped.
		if (mLeft == null || getChildCount() == 0) {
			return;
		}
		// Widest scroll offset. For example, a 600px strip in a 480px view gives 120: the right
		// arrow shows while scrollX < 120 and the left one while scrollX > 0.
		int hidden = getChildAt(0).getWidth() - getWidth();
		mLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		mRight.setVisibility(scrollX < hidden ? View.VISIBLE : View.GONE);
	}
}
