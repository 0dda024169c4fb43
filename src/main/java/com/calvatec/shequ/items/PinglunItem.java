/*
 * Holds one comment record as strings that are never null, filled from a JSON object by
 * setPropertys and reset to defaults by recycle. Setters keep the current value when given null,
 * except setUserFlag, which falls back to "0".
 */
package com.calvatec.shequ.items;

import org.json.simple.JSONObject;

public class PinglunItem {
	private String tcIdx = "";
	private String parentIdx = "";
	private String talkIdx = "";
	private String personName = "";
	private String tcContent = "";
	private String tcRegTime = "";
	/**
	 * Defaults to "0", the same value that setUserFlag and recycle fall back to.
	 */
	private String userFlag = "0";
	
	
	public String getUserFlag() {
		return userFlag;
	}

	/**
	 * Unlike the other setters, a null here resets the flag to "0" instead of keeping the old
	 * value.
	 */
	public void setUserFlag(String userFlag) {
		if (userFlag != null) {
			this.userFlag = userFlag;
		} else {
			this.userFlag = "0";
		}
	}

	public String getIdx() {
		return tcIdx;
	}

	public void setIdx(String tcIdx) {
		// A null argument leaves the previous value in place, so getIdx never returns null.
		if (tcIdx != null)
			this.tcIdx = tcIdx;
	}

	public String getParentIdx() {
		return parentIdx;
	}

	public void setParentIdx(String parentIdx) {
		if (parentIdx != null)
			this.parentIdx = parentIdx;
	}

	public String getTalkIdx() {
		return talkIdx;
	}

	public void setTalkIdx(String talkIdx) {
		if (talkIdx != null)
			this.talkIdx = talkIdx;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		if (personName != null)
			this.personName = personName;
	}

	public String getContent() {
		return tcContent;
	}

	public void setContent(String tcContent) {
		if (tcContent != null)
			this.tcContent = tcContent;
	}

	public String getRegTime() {
		return tcRegTime;
	}

	public void setRegTime(String tcRegTime) {
		if (tcRegTime != null)
			this.tcRegTime = tcRegTime;
	}

	
	
	/**
	 * Each value is cast to String, so a non-string value under a key throws ClassCastException. A
	 * missing key yields null, which the setters skip, so earlier values survive, except userFlag,
	 * which becomes "0". The parent index is read from the "userIdx" key.
	 */
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setIdx((String) obj.get("commIdx"));
			setUserFlag((String) obj.get("userFlag"));
			setParentIdx((String) obj.get("userIdx"));
			setTalkIdx((String) obj.get("talkIdx"));
			setPersonName((String) obj.get("userName"));
			setContent((String) obj.get("commContent"));
			setRegTime((String) obj.get("commTime"));
		}
	}

	
	/**
	 * Restores every field to its initial default so the same instance can be filled again.
	 */
	public void recycle() {
		tcIdx = "";
		parentIdx = "";
		talkIdx = "";
		personName = "";
		tcContent = "";
		tcRegTime = "";
		userFlag = "0";
	}

	

}
