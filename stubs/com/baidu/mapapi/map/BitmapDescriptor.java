/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.BitmapDescriptor (an image placed on the map).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
