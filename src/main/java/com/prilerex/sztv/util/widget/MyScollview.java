/*
 * A ScrollView offering only the XML-attribute constructor, with no added behaviour.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScollview extends ScrollView {

	public MyScollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
