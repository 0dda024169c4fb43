/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.MapView, which is not served: a plain view that
 * draws no map; its BaiduMap only keeps what it is given.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		if (map == null) {
			map = new BaiduMap();
		}
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
