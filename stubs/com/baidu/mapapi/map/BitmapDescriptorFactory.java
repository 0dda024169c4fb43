/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.BitmapDescriptorFactory; a resource image is not
 * drawn (a marker shows as a plain dot), a view is shown as it is.
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view);
	}
}
