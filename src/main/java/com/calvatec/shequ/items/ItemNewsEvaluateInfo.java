/*
 * Holds one comment on a news item. setPropertys maps the server's JSON keys onto differently
 * named fields: commIdx to evalIdx, userName to evalName, commContent to evalContent, commDate to
 * evalDate and doctorIdx to writerIdx. paperIdx is not read from the JSON and is set only through
 * setPaperIdx. copyData builds a new object carrying all ten fields, and recycle sets each of them
 * to an empty string.
 */
package com.calvatec.shequ.items;

import org.json.simple.JSONObject;

/**
 * 新闻评论
 */
public class ItemNewsEvaluateInfo 
{
	private String evalIdx = "";
	private String evalName = "";//评论人昵称
	private String evalContent = "";//评论内容
	private String evalDate = "";//评论时间
	private String userKind = "";//用户类型
	private String userPhoto = "";//评论人头像
	private String userPhone = "";//电话号码
	private String userIdx = "";//用户index
	/**
	 * Filled from the JSON key doctorIdx.
	 */
	private String writerIdx = "";
	private String paperIdx = "";
	
	public void setPropertys(JSONObject jsobj)
	{
		if(jsobj != null)
		{
			// A missing key gives an empty string, and each present value must be a JSON string
			// for the cast; paperIdx keeps its earlier value.
			evalIdx = jsobj.get("commIdx") == null ? "" : (String)jsobj.get("commIdx");
			evalName = jsobj.get("userName") == null ? "" : (String)jsobj.get("userName");
			evalContent = jsobj.get("commContent") == null ? "" : (String)jsobj.get("commContent");
			evalDate = jsobj.get("commDate") == null ? "" : (String)jsobj.get("commDate");
			userKind = jsobj.get("userKind") == null ? "" : (String)jsobj.get("userKind");
			userPhoto = jsobj.get("userPhoto") == null ? "" : (String)jsobj.get("userPhoto");
			userPhone = jsobj.get("userPhone") == null ? "" : (String)jsobj.get("userPhone");
			userIdx = jsobj.get("userIdx") == null ? "" : (String)jsobj.get("userIdx");
			userIdx = jsobj.get("userIdx") == null ? "" : (String)jsobj.get("userIdx");
			writerIdx = jsobj.get("doctorIdx") == null ? "" : (String)jsobj.get("doctorIdx");
			
		}
	}
	
	/**
	 * Clears all ten fields through their setters, so the object reads as empty before it is
	 * reused.
	 */
	public void recycle()
	{	
		setEvalName("");
		setEvalContent("");
		setEvalDate("");
		setEvalIdx("");
		setUserKind("");
		setUserPhone("");
		setUserPhoto("");
		setUserIdx("");
		setPaperIdx("");
		setWriterIdx("");
	}
	
	/**
	 * A null info throws NullPointerException at the first getter.
	 */
	public static ItemNewsEvaluateInfo copyData(ItemNewsEvaluateInfo info)
	{
		ItemNewsEvaluateInfo tmp = new ItemNewsEvaluateInfo();
		tmp.setEvalIdx(info.getEvalIdx());
		tmp.setEvalContent(info.getEvalContent());
		tmp.setEvalDate(info.getEvalDate());
		tmp.setEvalName(info.getEvalName());
		tmp.setUserKind(info.getUserKind());
		tmp.setUserPhone(info.getUserPhone());
		tmp.setUserPhoto(info.getUserPhoto());
		tmp.setUserIdx(info.getUserIdx());
		tmp.setWriterIdx(info.getWriterIdx());
		tmp.setPaperIdx(info.getPaperIdx());
		
		return tmp;
	}

	public String getEvalDate() {
		return evalDate;
	}

	public String getWriterIdx() {
		return writerIdx;
	}

	public void setWriterIdx(String writerIdx) {
		this.writerIdx = writerIdx;
	}

	public String getPaperIdx() {
		return paperIdx;
	}

	public void setPaperIdx(String paperIdx) {
		this.paperIdx = paperIdx;
	}

	public String getUserIdx() {
		return userIdx;
	}

	public void setUserIdx(String userIdx) {
		this.userIdx = userIdx;
	}

	public void setEvalDate(String evalDate) {
		this.evalDate = evalDate;
	}

	public String getEvalName() {
		return evalName;
	}

	public void setEvalName(String evalName) {
		this.evalName = evalName;
	}

	public String getEvalContent() {
		return evalContent;
	}

	public void setEvalContent(String evalContent) {
		this.evalContent = evalContent;
	}

	public String getEvalIdx() {
		return evalIdx;
	}

	public void setEvalIdx(String evalIdx) {
		this.evalIdx = evalIdx;
	}

	public String getUserKind() {
		return userKind;
	}

	public void setUserKind(String userKind) {
		this.userKind = userKind;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	
	
}
