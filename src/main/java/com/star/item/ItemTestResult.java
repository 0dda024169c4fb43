/*
 * Holds one test result (title, disease index, presence text, score, skin result text and
 * description), filled from a parsed JSON object by setPropertys and reset to empty strings and
 * zeros by recycle. copyDate carries over only the score and the two result texts, and toString
 * prints only title, disease index and presence.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemTestResult {

	public ItemTestResult() {

	}

	public void setPropertys(JSONObject obj)
	{
		// A null object changes nothing, while a missing key resets that field to its default.
		if(obj == null)
			return;

		this.diseaseIdx = obj.get("diseaseIdx") == null ? 0l : (Long)obj.get("diseaseIdx");
		// The score must arrive as a Double for the cast to succeed; the 0L default widens to 0.0.
		this.score = obj.get("score") == null ? 0L : (Double)obj.get("score");
		this.title = obj.get("title") == null ? "" : (String)obj.get("title");
		this.present = obj.get("present") == null ? "" : (String)obj.get("present");
		this.skinResult = obj.get("skinResult") == null ? "" : (String)obj.get("skinResult");
		this.resultDesc = obj.get("resultDesc") == null ? "" : (String)obj.get("resultDesc");
	}

	public void recycle()
	{
		this.title = "";
		this.diseaseIdx = 0l;
		this.score = 0L;
		this.present = "";
		this.skinResult = "";
		this.resultDesc = "";
	}

	public void copyDate(ItemTestResult item)
	{
		// Title, disease index and presence stay as they were, and a null item throws
		// NullPointerException.
		this.setScore(item.getScore());

		this.setSkinResult(item.getSkinResult());
		this.setResultDesc(item.getResultDesc());
	}

	@Override
	public String toString() {
		return "ItemTestResult{" +
				"title='" + title + '\'' +
				", diseaseIdx=" + diseaseIdx +
				", present='" + present + '\'' +
				'}';
	}

	private String title = "";
	private long diseaseIdx = 0l;
	private String present = "";
	private double score = 0.0f;
	private String skinResult = "";
	private String resultDesc = "";


	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getSkinResult() {
		return skinResult;
	}

	public void setSkinResult(String skinResult) {
		this.skinResult = skinResult;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The code of the skin finding as saved in the symptom table: the disease index as text.
	 */
	public String getSkinCode() {
		// For example a disease index of 12 gives "12", and an unset index gives "0" rather than
		// an empty string.
		return String.valueOf(diseaseIdx);
	}

	public long getDiseaseIdx() {
		return diseaseIdx;
	}

	public void setDiseaseIdx(long diseaseIdx) {
		this.diseaseIdx = diseaseIdx;
	}

	public String getPresent() {
		return present;
	}

	public void setPresent(String present) {
		this.present = present;
	}
}
