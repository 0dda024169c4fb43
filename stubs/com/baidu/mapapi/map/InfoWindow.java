/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.InfoWindow (a pop-up shown at a map point).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmap;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
		bitmap.view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		bitmap.view.layout(0, 0, bitmap.view.getMeasuredWidth(), bitmap.view.getMeasuredHeight());
	}

	/** Where the window's view stands: centred over its point, its bottom yOffset pixels below it. */
	Rect bounds(Projection projection) {
		View view = bitmap.view;
		Point p = projection.toScreenLocation(position);
		int left = p.x - view.getWidth() / 2, bottom = p.y + yOffset;
		return new Rect(left, bottom - view.getHeight(), left + view.getWidth(), bottom);
	}
}
