/*
 * Carries a doctorKindIdx, doctorKind, comIdx and comTitle, all as strings, filled from one JSON
 * object.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemClinicInfo {
	private String doctorKindIdx = "";
	private String doctorKind = "";
	
	private String comIdx = "";
	private String comTitle = "";
	
	/**
	 * Overwrites all four fields and turns each absent or null key into an empty string; a null
	 * object changes nothing. A non-string value under any key fails its cast.
	 */
	public void setPropertys(JSONObject jsonData){
		if( jsonData != null ){
			doctorKindIdx = (jsonData.get("doctorKindIdx") == null)?"":(String)jsonData.get("doctorKindIdx");
			doctorKind = (jsonData.get("doctorKind") == null)?"":(String)jsonData.get("doctorKind");
			comIdx = (jsonData.get("comIdx") == null)?"":(String)jsonData.get("comIdx");
			comTitle = (jsonData.get("comTitle") == null)?"":(String)jsonData.get("comTitle");
		}
	}

	public String getDoctorKindIdx() {
		return doctorKindIdx;
	}

	/**
	 * Unlike setPropertys, the setters store null as given.
	 */
	public void setDoctorKindIdx(String doctorKindIdx) {
		this.doctorKindIdx = doctorKindIdx;
	}

	public String getDoctorKind() {
		return doctorKind;
	}

	public void setDoctorKind(String doctorKind) {
		this.doctorKind = doctorKind;
	}

	public String getComIdx() {
		return comIdx;
	}

	public void setComIdx(String comIdx) {
		this.comIdx = comIdx;
	}

	public String getComTitle() {
		return comTitle;
	}

	public void setComTitle(String comTitle) {
		this.comTitle = comTitle;
	}
	
}
