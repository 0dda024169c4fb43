/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.MapPoi (a place label clicked on the map).
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
