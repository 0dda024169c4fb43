/*
 * Holds the four text fields body, icon, title and url, filled from a parsed JSON object by
 * setPropertys, blanked by recycle, or copied from another instance by copyDate; every field
 * starts and resets as an empty string.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemShare {

	public ItemShare() {
	}

	public void setPropertys(JSONObject obj) {
		if (obj == null) {
			return;
		}

		// A missing or null key becomes an empty string, so every call overwrites all four fields;
		// a non-string value makes the cast throw ClassCastException.
		body = (obj.get("body") == null ? "" : (String) obj.get("body"));
		icon = (obj.get("icon") == null ? "" : (String) obj.get("icon"));
		title = (obj.get("title") == null ? "" : (String) obj.get("title"));
		url = (obj.get("url") == null ? "" : (String) obj.get("url"));
	}

	public void recycle() {
		body = "";
		icon = "";
		title = "";
		url = "";
	}

	public void copyDate(ItemShare item) {
		this.setBody(item.getBody());
		this.setIcon(item.getIcon());
		this.setTitle(item.getTitle());
		this.setUrl(item.getUrl());
	}


	private String body = "";
	private String icon = "";
	private String title = "";
	private String url = "";


	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
