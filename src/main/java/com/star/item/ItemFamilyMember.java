/*
 * Keeps one family member as seven fields filled from a json-simple JSONObject, with the five
 * strings defaulting to "" and the two numeric fields to 0. setPropertys overwrites every field,
 * so a key missing from the object resets that field to its default rather than keeping an earlier
 * value. recycle() puts the same defaults back so an instance can be reused, and copyData builds a
 * separate instance through the setters.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemFamilyMember {
	
	private String parentIdx = "";
	
	private long userIdx = 0;
	
	private String relation = "";
	
	private String userName = "";
	
	private long userSex = 0;
	
	private String userBirthday = "";
	
	private String userPhone = "";
	
	/**
	 * A null obj leaves all fields unchanged. The numeric keys must hold a Long, which is what
	 * json-simple produces for whole numbers; a value such as 1.0 arrives as a Double, and the
	 * (long) cast throws ClassCastException.
	 */
	public void setPropertys(JSONObject obj) {
		if (obj!=null) {
			this.parentIdx = obj.get("parentIdx")==null ? "" : (String)obj.get("parentIdx");
			this.userIdx = obj.get("userIdx")==null ? 0 : (long)obj.get("userIdx");
			this.relation = obj.get("relation")==null ? "" : (String)obj.get("relation");
			this.userName = obj.get("userName")==null ? "" : (String)obj.get("userName");
			this.userSex = obj.get("userSex")==null ? 0 : (long)obj.get("userSex");
			this.userBirthday = obj.get("userBirthday")==null ? "" : (String)obj.get("userBirthday");
			this.userPhone = obj.get("userPhone")==null ? "" : (String)obj.get("userPhone");
		}
	}
	
	public void recycle() {
		this.parentIdx = "";
		this.userIdx = 0;
		this.relation = "";
		this.userName = "";
		this.userSex = 0;
		this.userBirthday = "";
		this.userPhone = "";
	}
	
	/**
	 * Copies field by field, and sharing the String values between the two instances is harmless
	 * because strings are immutable. A null info throws NullPointerException at the first getter.
	 */
	public static ItemFamilyMember copyData(ItemFamilyMember info) {
		ItemFamilyMember tmp = new ItemFamilyMember();
		tmp.setParentIdx(info.getParentIdx());
		tmp.setRelation(info.getRelation());
		tmp.setUserBirthday(info.getUserBirthday());
		tmp.setUserIdx(info.getUserIdx());
		tmp.setUserName(info.getUserName());
		tmp.setUserPhone(info.getUserPhone());
		tmp.setUserSex(info.getUserSex());
		
		return tmp;
	}

	
	public String getParentIdx() {
		return parentIdx;
	}

	public void setParentIdx(String parentIdx) {
		this.parentIdx = parentIdx;
	}

	public long getUserIdx() {
		return userIdx;
	}

	public void setUserIdx(long userIdx) {
		this.userIdx = userIdx;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getUserSex() {
		return userSex;
	}

	public void setUserSex(long userSex) {
		this.userSex = userSex;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	
}
