/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.BitmapDescriptorFactory; as nothing is drawn, the
 * images are not rendered.
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
