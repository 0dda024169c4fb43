/*
 * Stand-in for Baidu search's com.baidu.mapapi.search.core.PoiInfo (one place found).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public LatLng location;
}
