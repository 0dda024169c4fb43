/*
 * Stand-in for Baidu place search (com.baidu.mapapi.search.poi.PoiSearch), which is not served. It searches a short
 * place list of its own: the districts of Beijing (where the location stand-in puts the user by default) and of
 * Hangzhou (the city of the backend stand-in's drugstores). A search in a city finds its districts whose name holds
 * the keyword, and tells the listener on the main thread; "not found" only when none matches.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	/** district, city, latitude, longitude */
	private static final String[][] PLACES = {
		{"东城区", "北京市", "39.9288", "116.4163"},
		{"西城区", "北京市", "39.9123", "116.3660"},
		{"朝阳区", "北京市", "39.9215", "116.4435"},
		{"海淀区", "北京市", "39.9599", "116.2982"},
		{"上城区", "杭州市", "30.2425", "120.1693"},
		{"西湖区", "杭州市", "30.2595", "120.1302"},
		{"滨江区", "杭州市", "30.2083", "120.2119"},
		{"拱墅区", "杭州市", "30.3197", "120.1420"},
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(final PoiCitySearchOption option) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					PoiResult result = new PoiResult();
					for (String[] p : PLACES)
						if (p[1].startsWith(option.city) && p[0].contains(option.keyword)) {
							PoiInfo info = new PoiInfo();
							info.location = new LatLng(Double.parseDouble(p[2]), Double.parseDouble(p[3]));
							result.getAllPoi().add(info);
						}
					result.error = result.getAllPoi().isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
