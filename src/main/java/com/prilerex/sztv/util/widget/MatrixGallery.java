/*
 * A Gallery offering only the constructor that takes XML attributes.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** 图片浏览用的 Gallery */
public class MatrixGallery extends Gallery {

	public MatrixGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
