/*
 * Holds one splash record of three text fields and four long fields read from a parsed JSON
 * object; setPropertys fills it, recycle resets it to empty strings and zeros, and getters and
 * setters expose each field. It is Serializable with a fixed version number.
 */
package com.star.item;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemSplash implements Serializable {

	/**
	 * Deserialization checks this value against the stream, so keeping it fixed lets compatible
	 * field changes still read older serialized data.
	 */
	private static final long serialVersionUID = 1L;

	public ItemSplash()
	{

	}

	public void setPropertys(JSONObject obj)
	{
		// A null object leaves every field as it was, unlike a missing key, which resets that one
		// field.
		if(obj == null)
            return;

		// Numbers must arrive as Long, the type json-simple uses for integers; a missing key
		// stores 0.
		gmtUpdated = obj.get("gmtUpdated") == null ? 0l : (Long)obj.get("gmtUpdated");
		splashIdx = obj.get("splashIdx") == null ? 0l : (Long)obj.get("splashIdx");
		splashState = obj.get("splashState") == null ? 0l : (Long)obj.get("splashState");
		gmtCreate = obj.get("gmtCreate") == null ? 0l : (Long)obj.get("gmtCreate");

		mid = (obj.get("mid") == null ? "" : (String)obj.get("mid"));
		splashTitle = (obj.get("splashTitle") == null ? "" : (String)obj.get("splashTitle"));
		splashUrl = (obj.get("splashUrl") == null ? "" : (String)obj.get("splashUrl"));
	}

	public void recycle()
	{
		mid = "";
		splashTitle = "";
		splashUrl = "";

		gmtUpdated = 0l;
		splashIdx = 0l;
		splashState = 0l;
		gmtCreate = 0l;

	}


	private String mid = "";
	private String splashTitle = "";
	private String splashUrl = "";

	private long gmtUpdated = 0l;
	private long splashIdx = 0l;
	private long splashState = 0l;
	private long gmtCreate = 0l;


	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getSplashTitle() {
		return splashTitle;
	}

	public void setSplashTitle(String splashTitle) {
		this.splashTitle = splashTitle;
	}

	public String getSplashUrl() {
		return splashUrl;
	}

	public void setSplashUrl(String splashUrl) {
		this.splashUrl = splashUrl;
	}

	public long getGmtUpdated() {
		return gmtUpdated;
	}

	public void setGmtUpdated(long gmtUpdated) {
		this.gmtUpdated = gmtUpdated;
	}

	public long getSplashIdx() {
		return splashIdx;
	}

	public void setSplashIdx(long splashIdx) {
		this.splashIdx = splashIdx;
	}

	public long getSplashState() {
		return splashState;
	}

	public void setSplashState(long splashState) {
		this.splashState = splashState;
	}

	public long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	/**
	 * Static accessor for the class's serialization version, which is always 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
