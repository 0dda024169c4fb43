/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.MapStatusUpdate (a move of the map).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus apply(MapStatus from) {
		return new MapStatus(target, zoom != null ? zoom : from.zoom);
	}
}
