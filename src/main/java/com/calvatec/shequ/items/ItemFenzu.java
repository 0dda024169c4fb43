/*
 * Represents one entry of a grouping list, loaded either from JSON or from a tb_fenzu database
 * row. It can also produce the SQL INSERT that stores the entry under a given owner index.
 * getInsertItemSQL and setPropertyWithSQL use the same column names fd_Idx, fd_name and fd_count.
 */
package com.calvatec.shequ.items;

import android.database.Cursor;

import org.json.simple.JSONObject;

/**
 * 我的分组里用到的数据类
 *
 */
public class ItemFenzu 
{

	public String groupIdx = "";
	public String groupName = "";
	public String groupCount = "";
	
	/**
	 * A missing or null key becomes ""; groupCount is expected as a String here, unlike the
	 * numeric column read by setPropertyWithSQL.
	 */
	public void setPropertys(JSONObject jsonItem)
	{
		if(jsonItem == null) return;
		this.groupIdx = jsonItem.get("groupIdx") == null ? "" : (String)jsonItem.get("groupIdx");
		this.groupName = jsonItem.get("groupName") == null ? "" : (String)jsonItem.get("groupName");
		this.groupCount = jsonItem.get("groupCount") == null ? "" : (String)jsonItem.get("groupCount");
	}

	public void recycle()
	{
		this.groupIdx = "";
		this.groupName = "";
		this.groupCount = "";
	}
	
	/**
	 * Builds INSERT INTO tb_fenzu (fd_myIdx,fd_Idx,fd_name,fd_count) VALUES (...), with each value
	 * quoted. Example: myIdx "7", groupIdx "3", name "Tom's" and count "5" give VALUES
	 * ('7','3','Tom''s','5').
	 */
	public String getInsertItemSQL(String myIdx)
	{
		StringBuffer strSQL = new StringBuffer("INSERT INTO tb_fenzu (");
				
		strSQL.append("fd_myIdx").append(",");
		strSQL.append("fd_Idx").append(",");
		strSQL.append("fd_name").append(",");
		strSQL.append("fd_count").append(")");
		
		strSQL.append(" VALUES ('").append(escapeSql(myIdx)).append("','")
		.append(escapeSql(this.getGroupIdx())).append("','")
		.append(escapeSql(this.getGroupName())).append("','")
		.append(escapeSql(this.getGroupCount())).append("')");
		
		return strSQL.toString();
	}

	// Doubles single quotes so values stay inside their SQL string literal
	private static String escapeSql(String value)
	{
		// A null value passes through, and StringBuffer.append then writes the text null between
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	public String getGroupIdx() {
		return groupIdx;
	}

	public void setGroupIdx(String groupIdx) {
		this.groupIdx = groupIdx;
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
	
	/**
	 * The cursor must already be on a row. fd_count is read as a long and turned back into text,
	 * so 12 becomes "12".
	 */
	public void setPropertyWithSQL(Cursor c)
	{
		setGroupIdx(c.getString(c.getColumnIndex("fd_Idx")));
		setGroupName(c.getString(c.getColumnIndex("fd_name")));
		setGroupCount(String.valueOf(c.getLong(c.getColumnIndex("fd_count"))));
	}
}
