package com.star.item;

import org.json.JSONObject;

/**
 * One step of a parcel's route from the express query: when it happened and what happened.
 */
public class ItemWuliu {

	private String time = "";
	private String context = "";

	public ItemWuliu() {
	}

	/**
	 * A null object changes nothing; missing keys become "".
	 */
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			time = obj.optString("time", "");
			context = obj.optString("context", "");
		}
	}

	public String getTime() {
		return time;
	}

	public String getContext() {
		return context;
	}
}
