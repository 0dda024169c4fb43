/*
 * Holds one news entry read from a JSON object. doctorIdx, newsIdx and time are numeric, title and
 * extracts are text, and recycle returns every field to 0 or an empty string for reuse.
 */
package com.calvatec.shequ.items;

import org.json.simple.JSONObject;

/**
 * 新闻信息
 */
public class ItemNews 
{
	private long doctorIdx=0;
	private long  newsIdx=0;
	private String title="";
	private String extracts="";
	private long time=0;

	public void setPropertys(JSONObject jsobj)
	{
		if(jsobj != null)
		{
			// Numeric keys must arrive as JSON numbers, which json-simple gives as Long; a missing
			// key gives 0 or an empty string, and a null jsobj leaves all fields unchanged.
			doctorIdx = jsobj.get("doctorIdx") == null ? 0 : (Long) jsobj.get("doctorIdx");
			newsIdx = jsobj.get("newsIdx") == null ? 0 : (Long) jsobj.get("newsIdx");
			title = jsobj.get("title") == null ? "" : (String)jsobj.get("title");
			extracts = jsobj.get("extracts") == null ? "" : (String)jsobj.get("extracts");
			time = jsobj.get("time") == null ? 0 : (Long)jsobj.get("time");
		}
	}
	
	public void recycle()
	{	
		doctorIdx = 0;
		newsIdx = 0;
		title = "";
		extracts = "";
		time = 0;
	}
	
	public long getDoctorIdx() {
		return doctorIdx;
	}

	public void setDoctorIdx(long doctorIdx) {
		this.doctorIdx = doctorIdx;
	}

	public long getNewsIdx() {
		return newsIdx;
	}

	public void setNewsIdx(long newsIdx) {
		this.newsIdx = newsIdx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtracts() {
		return extracts;
	}

	public void setExtracts(String extracts) {
		this.extracts = extracts;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
