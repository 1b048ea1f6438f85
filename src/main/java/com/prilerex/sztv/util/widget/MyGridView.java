/*
 * A GridView that always measures its height as if unconstrained, so it lays out all its rows.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 在 ScrollView 中使用的 GridView：测量出全部行的高度 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height lets GridView size itself to every row. The shift keeps the
		// size clear of the top two bits that MeasureSpec reserves for the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
