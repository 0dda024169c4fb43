/*
 * Stand-in for Baidu place search (com.baidu.mapapi.search.poi.PoiSearch), which is not served. It has
 * no place data, so every search reports, on the main thread, that nothing was found.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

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

	public boolean searchInCity(PoiCitySearchOption option) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					PoiResult result = new PoiResult();
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
