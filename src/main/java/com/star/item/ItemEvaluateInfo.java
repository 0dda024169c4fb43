/*
 * Holds one evaluation, with id, text, time, mark, phone and user id, parsed from a JSON object.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemEvaluateInfo {
	/**
	 * The fields are package-private, so classes in com.star.item can read and write them without
	 * the accessors.
	 */
	long idx = 0L;
	String content = "";
	long commTime = 0L;
	long mark = 0L;
	String phone = "";
	long userIdx = 0L;

	/**
	 * Overwrites all six fields: an absent or JSON-null key resets its field to "" or 0, and a
	 * null object changes nothing. Integer values must be Long, as json-simple parses them, or the
	 * casts throw.
	 */
	public void setPropertys(JSONObject jsonData){
		if( jsonData != null ){
			idx = jsonData.get("idx") == null?0L:(Long)jsonData.get("idx");
			content = jsonData.get("content") == null?"":(String)jsonData.get("content");
			commTime = jsonData.get("commTime") == null?0L:(Long)jsonData.get("commTime");
			mark = jsonData.get("mark") == null?0L:(Long)jsonData.get("mark");
			phone = jsonData.get("phone") == null?"":(String)jsonData.get("phone");
			userIdx = jsonData.get("userIdx") == null?0L:(Long)jsonData.get("userIdx");
		}
	}

	public long getIdx() {
		return idx;
	}
	public void setIdx(long idx) {
		this.idx = idx;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCommTime() {
		return commTime;
	}
	public void setCommTime(long commTime) {
		this.commTime = commTime;
	}
	public long getMark() {
		return mark;
	}
	public void setMark(long mark) {
		this.mark = mark;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public long getUserIdx() {
		return userIdx;
	}
	public void setUserIdx(long userIdx) {
		this.userIdx = userIdx;
	}
}
