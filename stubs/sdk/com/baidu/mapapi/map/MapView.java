// Stand-in for the Baidu map SDK's MapView: a plain view that keeps its overlays, centre and zoom, shows popups and hands taps to its item overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub draws no map tiles, only a flat background colour with popups on it, while the SDK's
 * MapView renders the map itself.
 */
public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(31299000, 120585300);
	int zoom = 12;
	boolean clickable = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE9E5DC);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * This stub ignores the flag and shows no zoom buttons, unlike the SDK.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}

	static double degreesPerPixel(int zoom) {
		return 360.0 / (256.0 * (1 << zoom));
	}

	/** Screen position of a point (plain linear projection around the centre). */
	float[] toPixels(GeoPoint p) {
		double dpp = degreesPerPixel(zoom);
		return new float[] {
				(float) (getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / dpp),
				(float) (getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) / 1E6 / dpp) };
	}

	private GeoPoint fromPixels(float x, float y) {
		double dpp = degreesPerPixel(zoom);
		return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2.0) * dpp * 1E6),
				(int) (center.getLongitudeE6() + (x - getWidth() / 2.0) * dpp * 1E6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (PopupOverlay popup : popups) {
			View v = popup.view;
			if (v != null && v.getParent() == this && popup.point != null) {
				float[] xy = toPixels(popup.point);
				int left = (int) xy[0] - v.getMeasuredWidth() / 2;
				int bottom = (int) xy[1] - popup.offset;
				v.layout(left, bottom - v.getMeasuredHeight(), left + v.getMeasuredWidth(), bottom);
			}
		}
	}

	/** A tap goes to the topmost item under it (onTap(index)), else to each item overlay as a map tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!clickable) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float radius = 24 * getResources().getDisplayMetrics().density;
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) instanceof ItemizedOverlay) {
					ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) list.get(i);
					int index = overlay.hit(this, event.getX(), event.getY(), radius);
					if (index >= 0 && overlay.onTap(index)) {
						return true;
					}
				}
			}
			GeoPoint pt = fromPixels(event.getX(), event.getY());
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) instanceof ItemizedOverlay && ((ItemizedOverlay<?>) list.get(i)).onTap(pt, this)) {
					return true;
				}
			}
		}
		return true;
	}
}
