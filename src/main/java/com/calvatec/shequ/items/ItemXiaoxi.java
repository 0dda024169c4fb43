/*
 * Holds one entry of the message list, all as strings: the other party's id and name, the last
 * message text, date and file type, a send/receive flag and the unread count. setPropertys fills
 * it from a JSON object, and copyData makes a new object with the same seven values.
 */
package com.calvatec.shequ.items;

import org.json.simple.JSONObject;

/**
 * 消息
 */
public class ItemXiaoxi 
{
	/**
	 * These fields have no initial value, so they stay null until setPropertys or a setter runs.
	 * After setPropertys with a non-null object, each is at least an empty string.
	 */
	private String senderIdx;//id
	private String senderName;//名称
	private String senderFlag;//发送与接收标识
	private String msgContent;//信息
	private String msgDate;//时间
	private String fileType;//文件类型
	/**
	 * Kept as the text of the JSON key msgCount; the value must be a JSON string for the cast in
	 * setPropertys.
	 */
	private String msgCount;//未读信息
	
	
	public void setPropertys(JSONObject jsobj)
	{
		if(jsobj != null)
		{
			senderIdx = jsobj.get("senderIdx") == null ? "" : (String)jsobj.get("senderIdx");
			senderName = jsobj.get("senderName") == null ? "" : (String)jsobj.get("senderName");
			senderFlag = jsobj.get("senderFlag") == null ? "" : (String)jsobj.get("senderFlag");
			msgContent = jsobj.get("msgContent") == null ? "" : (String)jsobj.get("msgContent");
			msgDate = jsobj.get("msgDate") == null ? "" : (String)jsobj.get("msgDate");
			fileType = jsobj.get("fileType") == null ? "" : (String)jsobj.get("fileType");
			msgCount = jsobj.get("msgCount") == null ? "" : (String)jsobj.get("msgCount");
			
		}
	}
	
	/**
	 * A null info throws NullPointerException at the first getter; fields that are still null are
	 * copied as null.
	 */
	public static ItemXiaoxi copyData(ItemXiaoxi info)
	{
		ItemXiaoxi tmp = new ItemXiaoxi();
		tmp.setFileType(info.getFileType());
		tmp.setMsgContent(info.getMsgContent());
		tmp.setMsgCount(info.getMsgCount());
		tmp.setMsgDate(info.getMsgDate());
		tmp.setSenderFlag(info.getSenderFlag());
		tmp.setSenderIdx(info.getSenderIdx());
		tmp.setSenderName(info.getSenderName());
		
		return tmp;
	}

	public String getSenderIdx() {
		return senderIdx;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderIdx(String senderIdx) {
		this.senderIdx = senderIdx;
	}

	public String getSenderFlag() {
		return senderFlag;
	}

	public void setSenderFlag(String senderFlag) {
		this.senderFlag = senderFlag;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(String msgCount) {
		this.msgCount = msgCount;
	}

	
}
