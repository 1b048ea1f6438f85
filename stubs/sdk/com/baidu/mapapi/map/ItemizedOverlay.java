// Stand-in for the Baidu map SDK's ItemizedOverlay: keeps its items; MapView hands it the taps on them.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(T item) {
		items.add(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** A tap on item index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** A tap on the map; true when handled. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	/** The index of the item whose point lies nearest to pixel (x, y) within radius pixels, or -1. */
	int hit(MapView mapView, float x, float y, float radius) {
		int found = -1;
		double best = radius * radius;
		for (int i = 0; i < items.size(); i++) {
			GeoPoint p = items.get(i).getPoint();
			if (p == null) {
				continue;
			}
			float[] xy = mapView.toPixels(p);
			double d = (xy[0] - x) * (xy[0] - x) + (xy[1] - y) * (xy[1] - y);
			if (d <= best) {
				best = d;
				found = i;
			}
		}
		return found;
	}
}
