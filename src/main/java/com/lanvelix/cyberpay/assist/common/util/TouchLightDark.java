/*
 * Shared touch listener that dims any view it is attached to while pressed and restores it when
 * the touch ends.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下变暗、抬起恢复
 */
public class TouchLightDark {

	public static final View.OnTouchListener TouchLight = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press sets 60% opacity; release or cancel sets it back to fully opaque.
				v.setAlpha(0.6f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs.
			return false;
		}
	};
}
