package com.star.item;

import org.json.simple.JSONObject;

/**
 * One drug line of a prescription: name, unit and count.
 */
public class ItemDrug {

	private String name = "";
	private String unit = "";
	private long count = 0;

	public ItemDrug() {
	}

	/**
	 * A null object changes nothing; missing keys become "" or 0.
	 */
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			name = (obj.get("name") == null) ? "" : String.valueOf(obj.get("name"));
			unit = (obj.get("unit") == null) ? "" : String.valueOf(obj.get("unit"));
			count = (obj.get("count") == null) ? 0 : Long.valueOf(String.valueOf(obj.get("count")));
		}
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public long getCount() {
		return count;
	}
}
