/*
 * A FrameLayout holding one full-size ListView created in its constructor. addHeaderView and
 * setAdapter pass straight through, and getListView exposes the list for anything else; the only
 * constructor is the one that takes layout XML attributes.
 */
package com.prilerex.sztv.personal.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带表头的列表：内含一个 ListView
 */
public class HeaderListView extends FrameLayout {
	private ListView mListView;

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * On Android versions before 4.4 a header has to be added before setAdapter, so call this
	 * first.
	 */
	public void addHeaderView(View header) {
		mListView.addHeaderView(header);
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}
}
