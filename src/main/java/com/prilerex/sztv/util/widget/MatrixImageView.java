/*
 * An ImageView offering only the constructor that takes XML attributes.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 图片浏览用的 ImageView */
public class MatrixImageView extends ImageView {

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
