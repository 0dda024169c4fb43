/*
 * Holds one group and moves it between a JSON object from the server, a row in tb_group, and a new
 * instance. setPropertys fills only groupIdx, groupName, groupCount and isEnter; makeType and ts
 * are set only through their setters, which setPropertyWithSQL also uses. getInsertItemSQL writes
 * six columns, and setPropertyWithSQL reads back five of them (not fd_myIdx) and leaves isEnter
 * unchanged.
 */
package com.calvatec.shequ.items;

import android.database.Cursor;

import org.json.simple.JSONObject;

/**
 * 群组
 */
public class ItemQun 
{
	private String groupIdx = "";
	private String groupName = "";
	private String groupCount = "";
	private String makeType = "";//群建成类型
	private String ts = "";//管理标识
	private String isEnter = "";//是否是群中
	
	
	public void setPropertys(JSONObject jsobj)
	{
		if(jsobj != null)
		{
			// makeType and ts are not read here, so they keep their current values; missing keys
			// become empty strings.
			groupIdx = jsobj.get("groupIdx") == null ? "" : (String)jsobj.get("groupIdx");
			groupName = jsobj.get("groupName") == null ? "" : (String)jsobj.get("groupName");
			groupCount = jsobj.get("groupCount") == null ? "" : (String)jsobj.get("groupCount");
			isEnter = jsobj.get("isEnter") == null ? "" : (String)jsobj.get("isEnter");
		}
	}

	/**
	 * Copies all six fields into a new object; a null info throws NullPointerException.
	 */
	public static ItemQun copyData(ItemQun info)
	{
		ItemQun tmp = new ItemQun();
		tmp.setGroupCount(info.getGroupCount());
		tmp.setGroupIdx(info.getGroupIdx());
		tmp.setGroupName(info.getGroupName());
		tmp.setIsEnter(info.getIsEnter());
		tmp.setMakeType(info.getMakeType());
		tmp.setTs(info.getTs());
		return tmp;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSQL(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	public String getInsertItemSQL(String myIdx)
	{
		// Column order must match value order, e.g. INSERT INTO tb_group
		// (fd_myIdx,fd_makeType,fd_Idx,fd_name,fd_ts,fd_count) VALUES
		// ('me','1','9','Team','t','12').
		StringBuffer bufINSERT = new StringBuffer("INSERT INTO tb_group (");
		bufINSERT.append("fd_myIdx,");
		bufINSERT.append("fd_makeType,");
		bufINSERT.append("fd_Idx,");
		bufINSERT.append("fd_name,");
		bufINSERT.append("fd_ts,");
		bufINSERT.append("fd_count)");
		
		bufINSERT.append(" VALUES ('");
		bufINSERT.append(escapeSQL(myIdx)).append("','");
		bufINSERT.append(escapeSQL(getMakeType())).append("','");
		bufINSERT.append(escapeSQL(getGroupIdx())).append("','");
		bufINSERT.append(escapeSQL(getGroupName())).append("','");
		bufINSERT.append(escapeSQL(getTs())).append("','");
		bufINSERT.append(escapeSQL(getGroupCount())).append("')");
		return bufINSERT.toString();
	}
	
	public void setPropertyWithSQL(Cursor mCursor)
	{
		setMakeType(mCursor.getString(mCursor.getColumnIndex("fd_makeType")));
		setGroupIdx(mCursor.getString(mCursor.getColumnIndex("fd_Idx")));
		setGroupName(mCursor.getString(mCursor.getColumnIndex("fd_name")));
		// fd_count is read as a number and turned back into text, so a stored 12 becomes "12" in
		// groupCount.
		setGroupCount(String.valueOf(mCursor.getLong(mCursor.getColumnIndex("fd_count"))));
		setTs(mCursor.getString(mCursor.getColumnIndex("fd_ts")));
	}
	
	
	/**
	 * Resets all six fields to empty strings for reuse.
	 */
	public void recycle()
	{	
		groupIdx = "";
		groupName = "";
		groupCount = "";
		isEnter = "";
		makeType = "";
		ts = "";
	}
	

	public String getGroupIdx() {
		return groupIdx;
	}

	public String getMakeType() {
		return makeType;
	}

	public void setMakeType(String makeType) {
		this.makeType = makeType;
	}

	public void setGroupIdx(String groupIdx) {
		this.groupIdx = groupIdx;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}

	public String getIsEnter() {
		return isEnter;
	}

	public void setIsEnter(String isEnter) {
		this.isEnter = isEnter;
	}




	
}
