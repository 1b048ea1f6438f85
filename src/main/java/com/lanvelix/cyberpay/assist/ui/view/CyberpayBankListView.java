/*
 * A ListView that measures itself against an AT_MOST height bound far larger than any screen, so
 * it reports the full height of all its rows.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CyberpayBankListView extends ListView{

	public CyberpayBankListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CyberpayBankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CyberpayBankListView(Context context) {
		super(context);
	}	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by two keeps the value within MeasureSpec's size bits, since the top two bits
		// hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, 
		MeasureSpec.AT_MOST);		super.onMeasure(widthMeasureSpec, expandSpec);
	}


}
