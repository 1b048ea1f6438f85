// Stand-in for the Baidu map SDK's PopupOverlay: shows one view above a point of the MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	View view;
	GeoPoint point;
	int offset;

	/**
	 * This stub ignores the listener, so a tap on the popup reaches no callback, unlike the SDK.
	 */
	public PopupOverlay(MapView mapView, Object listener) {
		this.mapView = mapView;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		this.view = view;
		this.point = point;
		this.offset = yOffset;
		if (mapView != null && view != null) {
			for (int i = mapView.popups.size() - 1; i >= 0; i--) {
				if (mapView.popups.get(i).view == view) {
					mapView.popups.remove(i);
				}
			}
			mapView.popups.add(this);
			if (view.getParent() == null) {
				mapView.addView(view);
			}
			mapView.requestLayout();
		}
	}

	public void hidePop() {
		if (mapView != null && mapView.popups.remove(this) && view.getParent() == mapView) {
			mapView.removeView(view);
		}
		view = null;
		point = null;
	}
}
