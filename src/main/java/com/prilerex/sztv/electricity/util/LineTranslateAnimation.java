/*
 * A straight-line translation whose applyTransformation stores the current x offset, so getXx
 * reports where the moving view is at any point in the animation.
 */
package com.prilerex.sztv.electricity.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 平移动画，并记下当前的水平偏移（getXx），供画线和碰撞检测读取
 */
public class LineTranslateAnimation extends Animation {
	private final float fromX, toX, fromY, toY;
	/**
	 * volatile because it is written while the animation runs and may be read from another thread.
	 */
	private volatile float xx;

	public LineTranslateAnimation(float fromX, float toX, float fromY, float toY) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation. With fromX 0, toX 100 and interpolatedTime 0.25, xx is 25.
		xx = fromX + (toX - fromX) * interpolatedTime;
		t.getMatrix().setTranslate(xx, fromY + (toY - fromY) * interpolatedTime);
	}

	public float getXx() {
		return xx;
	}
}
