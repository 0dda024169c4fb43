/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.BitmapDescriptor (an image placed on the map): the
 * view it was made from, if any.
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

	final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}
}
