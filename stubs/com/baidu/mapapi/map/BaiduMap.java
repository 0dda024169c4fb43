/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.BaiduMap (the map controller). It keeps the location
 * data, overlays and info window it is given, for its MapView to show; moving the map sets its status
 * and tells the status listener (start, change, finish) on the main thread, as a map does. A tap on
 * the view goes to the shown window's listener, else to the marker listener for a marker there, else
 * to the map listener.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** How far from a marker's point, in pixels, a tap still hits it. */
	static final int MARKER_RADIUS = 12;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	ArrayList<Overlay> getOverlays() {
		return overlays;
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	void tap(Point at) {
		Projection projection = getProjection();
		InfoWindow window = infoWindow;
		if (window != null && window.bounds(projection).contains(at.x, at.y)) {
			window.listener.onInfoWindowClick();
			return;
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {	// the last added lies on top
			if (!(overlays.get(i) instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlays.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.hypot(p.x - at.x, p.y - at.y) <= MARKER_RADIUS) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(at));
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
		view.invalidate();
		final MapStatus s = status;
		handler.post(new Runnable() {
			public void run() {
				OnMapStatusChangeListener l = statusChangeListener;
				if (l != null) {
					l.onMapStatusChangeStart(s);
					l.onMapStatusChange(s);
					l.onMapStatusChangeFinish(s);
				}
			}
		});
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusChangeListener = l;
	}
}
