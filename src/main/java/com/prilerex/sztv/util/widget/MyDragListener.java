/*
 * Callback that receives raw touch events.
 */
package com.prilerex.sztv.util.widget;

import android.view.MotionEvent;

public interface MyDragListener {
	void onDragEvent(MotionEvent event);
}
