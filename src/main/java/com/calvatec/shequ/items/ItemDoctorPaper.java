/*
 * Holds one paper entry as strings: its index, the doctor's index and name, a title, an extract
 * and a publish time. It is filled from JSON, cleared through the setters, or copied into a new
 * instance.
 */
package com.calvatec.shequ.items;

import org.json.simple.JSONObject;

public class ItemDoctorPaper {
	
	private String paperIdx= "";
	private String doctorIdx = "";
	private String doctorName = "";
	private String title = "";
	private String extracts = "";
	private String publicTime = "";

	/**
	 * A missing or null key becomes ""; a value that is not a String throws ClassCastException.
	 */
	public void setPropertys(JSONObject jsonTask)
	{
		if(jsonTask == null) return;
		this.paperIdx = jsonTask.get("paperIdx") == null ? "" : (String)jsonTask.get("paperIdx");
		this.doctorIdx = jsonTask.get("doctorIdx") == null ? "" : (String)jsonTask.get("doctorIdx");
		this.doctorName = jsonTask.get("doctorName") == null ? "" : (String)jsonTask.get("doctorName");
		this.title = jsonTask.get("title") == null ? "" : (String)jsonTask.get("title");
		this.extracts = jsonTask.get("extracts") == null ? "" : (String)jsonTask.get("extracts");
		this.publicTime = jsonTask.get("publicTime") == null ? "" : (String)jsonTask.get("publicTime");
	}

	/**
	 * Resets all six fields to "" through the setters.
	 */
	public void recycle()
	{
		this.setDoctorIdx("");
		this.setDoctorName("");
		
		this.setExtracts("");
		this.setPaperIdx("");
		this.setPublicTime("");
		this.setTitle("");
	}

	/**
	 * Returns a new object holding the same String references, which is enough because Strings are
	 * immutable; sourceItem must not be null.
	 */
	public static ItemDoctorPaper copyData(ItemDoctorPaper sourceItem)
	{
		ItemDoctorPaper retData = new ItemDoctorPaper();
		retData.setDoctorIdx(sourceItem.getDoctorIdx());
		retData.setDoctorName(sourceItem.getDoctorName());
		retData.setExtracts(sourceItem.getExtracts());
		retData.setPaperIdx(sourceItem.getPaperIdx());
		retData.setPublicTime(sourceItem.getPublicTime());
		retData.setTitle(sourceItem.getTitle());
		return retData;
	}
	
	public String getPaperIdx() {
		return paperIdx;
	}

	/**
	 * These setters store null as given, so a field can be null here but never after setPropertys
	 * or recycle.
	 */
	public void setPaperIdx(String paperIdx) {
		this.paperIdx = paperIdx;
	}

	public String getDoctorIdx() {
		return doctorIdx;
	}

	public void setDoctorIdx(String doctorIdx) {
		this.doctorIdx = doctorIdx;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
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

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

}
