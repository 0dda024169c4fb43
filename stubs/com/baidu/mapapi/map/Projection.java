/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.Projection: a plain projection between points and
 * the map view's pixels, the map's centre at the view's centre and 256 * 2^zoom pixels for 360
 * degrees either way.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double scale() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(width / 2 + (point.longitude - status.target.longitude) * scale()),
				(int) Math.round(height / 2 - (point.latitude - status.target.latitude) * scale()));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(status.target.latitude - (point.y - height / 2) / scale(),
				status.target.longitude + (point.x - width / 2) / scale());
	}
}
