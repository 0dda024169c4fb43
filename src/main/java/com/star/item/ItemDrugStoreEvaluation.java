/*
 * Holds one comment on a drug store, with ids, time, mark, text and user name, parsed from JSON
 * and cleared by recycle.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemDrugStoreEvaluation {
	private long commIdx = 0L;
	private long commTime = 0L;
	private String comment = "";
	private long drugIdx = 0L;
	private long drugMark = 0L;
	private long userIdx = 0L;
	private String userName = "";
	
	/**
	 * Unlike the item parsers that default missing keys, this sets only keys that are present and
	 * non-null, so an absent key keeps the field's previous value. Call recycle before reusing an
	 * instance, or data from the earlier record remains. Whole numbers must arrive as Long, as
	 * json-simple parses them, or the casts throw.
	 */
	public void setPropertys(JSONObject jsonData){
		if( jsonData != null ){
			if( jsonData.get("commIdx") != null ){
				setCommIdx((Long)jsonData.get("commIdx"));
			}
			if( jsonData.get("commTime") != null ){
				setCommTime((Long)jsonData.get("commTime"));
			}
			if( jsonData.get("comment") != null ){
				setComment((String)jsonData.get("comment"));
			}
			if( jsonData.get("drugIdx") != null ){
				setDrugIdx((Long)jsonData.get("drugIdx"));
			}
			if( jsonData.get("drugMark") != null ){
				setDrugMark((Long)jsonData.get("drugMark"));
			}
			if( jsonData.get("userIdx") != null ){
				setUserIdx((Long)jsonData.get("userIdx"));
			}
			if( jsonData.get("userName") != null ){
				setUserName((String)jsonData.get("userName"));
			}
		}
	}
	
	/**
	 * Restores all seven fields to the defaults that setPropertys leaves in place when keys are
	 * missing.
	 */
	public void recycle(){
		commIdx = 0L;
		commTime = 0L;
		comment = "";
		drugIdx = 0L;
		drugMark = 0L;
		userIdx = 0L;
		userName = "";
	}

	public long getCommIdx() {
		return commIdx;
	}
	
	public void setCommIdx(long commIdx) {
		this.commIdx = commIdx;
	}
	
	public long getCommTime() {
		return commTime;
	}
	
	public void setCommTime(long commTime) {
		this.commTime = commTime;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public long getDrugIdx() {
		return drugIdx;
	}
	
	public void setDrugIdx(long drugIdx) {
		this.drugIdx = drugIdx;
	}
	
	public long getDrugMark() {
		return drugMark;
	}
	
	public void setDrugMark(long drugMark) {
		this.drugMark = drugMark;
	}
	
	public long getUserIdx() {
		return userIdx;
	}
	
	public void setUserIdx(long userIdx) {
		this.userIdx = userIdx;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
