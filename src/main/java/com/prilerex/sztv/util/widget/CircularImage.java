/*
 * Draws the image clipped to the largest circle centred in the view, so a non-square view shows a
 * circle with empty corners.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆形头像：按圆形裁剪绘制 */
public class CircularImage extends ImageView {

	private final Path mPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// The path is rebuilt on each draw, so size changes are picked up.
		mPath.reset();
		mPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip from affecting later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
