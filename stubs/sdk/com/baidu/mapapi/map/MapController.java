// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * In this stub the map jumps to the point at once, while the SDK pans there with an animation.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.center = point;
			mapView.requestLayout();
		}
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.requestLayout();
		return mapView.zoom;
	}

	public boolean zoomIn() {
		int before = mapView.zoom;
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.zoom;
		return setZoom(before - 1) != before;
	}

	/** The largest zoom at which the spans fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int h = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (latSpanE6 / 1E6 > h * MapView.degreesPerPixel(zoom) || lonSpanE6 / 1E6 > w * MapView.degreesPerPixel(zoom))) {
			zoom--;
		}
		setZoom(zoom);
	}

	public void setCompassMargin(int x, int y) {
	}

	public void enableClick(boolean enable) {
		mapView.clickable = enable;
	}

	/**
	 * This stub ignores the flag and has no drag gestures at all, while the SDK turns map
	 * scrolling on or off.
	 */
	public void setScrollGesturesEnabled(boolean enable) {
	}
}
