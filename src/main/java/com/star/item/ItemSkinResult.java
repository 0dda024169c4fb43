/*
 * Holds one condition result: an id, a condition name and description, a questions string and a
 * numeric score. It is built either empty or with all five values, filled from JSON by
 * setPropertys and cleared by recycle for reuse. The accessors are plain.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemSkinResult {

	private String conditionDesc;
	private String conditionName;
	private long   id;
	private String questions;
	private double score;
	
	public ItemSkinResult(){
		conditionDesc = "";
		conditionName = "";
		id = 0;
		questions = "";
		score = 0;
	}
	
	public ItemSkinResult(String conditionDesc, String conditionName, long id, String questions, double score){
		this.conditionDesc = conditionDesc;
		this.conditionName = conditionName;
		this.id = id;
		this.questions = questions;
		this.score = score;
	}
	/**
	 * A null object changes nothing, and a missing or null key resets its field to "" or 0. id
	 * must arrive as a Long and score as a Double; a score of 3 must be written 3.0, because
	 * json-simple reads 3 as a Long and the cast would throw ClassCastException.
	 */
	public void setPropertys(JSONObject obj){
		if (obj != null){
			conditionDesc = (obj.get("conditionDesc") == null) ? "":(String)obj.get("conditionDesc");
			conditionName = (obj.get("conditionName") == null) ? "":(String)obj.get("conditionName");
			questions = (obj.get("questions") == null) ? "":(String)obj.get("questions");
			
			id = (obj.get("id") == null) ? 0:(Long)obj.get("id");
			score = (obj.get("score") == null) ? 0:(Double)obj.get("score");
		}
	}
	
	public void recycle(){
		this.setConditionDesc("");
		this.setConditionName("");
		this.setId(0);
		this.setQuestions("");
		this.setScore(0);
	}
	
	public String getConditionDesc() {
		return conditionDesc;
	}
	public void setConditionDesc(String conditionDesc) {
		this.conditionDesc = conditionDesc;
	}
	public String getConditionName() {
		return conditionName;
	}
	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getQuestions() {
		return questions;
	}
	public void setQuestions(String questions) {
		this.questions = questions;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	
	
}
