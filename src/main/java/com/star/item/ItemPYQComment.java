/*
 * Keeps one comment as eight strings and moves it between three forms: a JSONObject read by
 * setPropertys, a local database row read by setPropertyWithSQL, and an INSERT statement for table
 * tb_pengyouquan_comment built by getInsertItemSQL. The row and the INSERT use the same columns,
 * so a comment written by getInsertItemSQL can be read back with setPropertyWithSQL. In both,
 * fd_writerIdx, fd_patUserIdx and fd_content hold userIdx, parentUserIdx and commContent.
 */
package com.star.item;

import android.database.Cursor;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemPYQComment implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String commContent = "";
	
	private String commIdx = "";
	
	private String commTime = "";
	
	private String userIdx = "";
	
	private String userName = "";
	
	private String parentIdx = "";
	
	private String parentUserIdx = "";
	
	private String parentUserName = "";
	
	/**
	 * A key that is absent or null leaves its field as it was, so reusing an instance without
	 * calling recycle() first can carry values over from the previous comment. Every value that is
	 * present must be a JSON string; a numeric commIdx such as 42 would be a Long, and the String
	 * cast throws ClassCastException.
	 */
	public void setPropertys(JSONObject obj){
		if(obj!=null){
			if(obj.get("commIdx")!=null)
				setCommIdx((String)obj.get("commIdx"));
			if(obj.get("commContent")!=null)
				setCommContent((String)obj.get("commContent"));
			if(obj.get("commTime")!=null)
				setCommTime((String)obj.get("commTime"));
			if(obj.get("userIdx")!=null)
				setUserIdx((String)obj.get("userIdx"));
			if(obj.get("userName")!=null)
				setUserName((String)obj.get("userName"));
			if(obj.get("parentIdx")!=null)
				setParentIdx((String)obj.get("parentIdx"));
			if(obj.get("parentUserIdx")!=null)
				setParentUserIdx((String)obj.get("parentUserIdx"));
			if(obj.get("parentUserName")!=null)
				setParentUserName((String)obj.get("parentUserName"));
		}
	}
	
	public void recycle() {
		this.commContent = "";
		this.commIdx = "";
		this.commTime = "";
		this.userIdx = "";
		this.userName = "";
		this.parentIdx = "";
		this.parentUserIdx = "";
		this.parentUserName = "";
		
	}
	
	public static ItemPYQComment copyData(ItemPYQComment info){
		ItemPYQComment tmp = new ItemPYQComment();
		tmp.setCommContent(info.getCommContent());
		tmp.setCommIdx(info.getCommIdx());
		tmp.setCommTime(info.getCommTime());
		tmp.setUserIdx(info.getUserIdx());
		tmp.setUserName(info.getUserName());
		tmp.setParentIdx(info.getParentIdx());
		tmp.setParentUserIdx(info.getParentUserIdx());
		tmp.setParentUserName(info.getParentUserName());
		
		return tmp;
	}
	
	/**
	 * Reads the cursor's current row by column name, so the cursor must already be positioned on a
	 * row. fd_commIdx is read as an integer and turned into text, so 42 becomes "42"; the other
	 * columns are read as strings.
	 */
	public void setPropertyWithSQL(Cursor cursor) {
		setCommContent(cursor.getString(cursor.getColumnIndex("fd_content")));
		setCommIdx(String.valueOf(cursor.getLong(cursor.getColumnIndex("fd_commIdx"))));
		setCommTime(cursor.getString(cursor.getColumnIndex("fd_commTime")));
		setUserIdx(cursor.getString(cursor.getColumnIndex("fd_writerIdx")));
		setUserName(cursor.getString(cursor.getColumnIndex("fd_writerName")));
		setParentIdx(cursor.getString(cursor.getColumnIndex("fd_parentIdx")));
		setParentUserIdx(cursor.getString(cursor.getColumnIndex("fd_patUserIdx")));
		setParentUserName(cursor.getString(cursor.getColumnIndex("fd_patUserName")));
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * myIdx and talkIdx fill fd_myIdx and fd_talkIdx, which have no field in this class. Every
	 * value is escaped and wrapped in single quotes, so comment text of it's becomes 'it''s'. A
	 * null value comes back from escapeSql as null, and StringBuffer appends it as the four
	 * letters null, so the stored text is 'null' rather than SQL NULL.
	 */
	public String getInsertItemSQL(String myIdx, String talkIdx) {
		
		StringBuffer buffer = new StringBuffer("INSERT INTO tb_pengyouquan_comment (");
		buffer.append("fd_myIdx,");
		buffer.append("fd_talkIdx,");
		buffer.append("fd_commIdx,");
		buffer.append("fd_parentIdx,");
		buffer.append("fd_writerIdx,");
		buffer.append("fd_writerName,");
		buffer.append("fd_patUserIdx,");
		buffer.append("fd_patUserName,");
		buffer.append("fd_content,");
		buffer.append("fd_commTime)");
		buffer.append(" VALUES ('");
		buffer.append(escapeSql(myIdx)).append("','");
		buffer.append(escapeSql(talkIdx)).append("','");
		buffer.append(escapeSql(this.getCommIdx())).append("','");
		buffer.append(escapeSql(this.getParentIdx())).append("','");
		buffer.append(escapeSql(this.getUserIdx())).append("','");
		buffer.append(escapeSql(this.getUserName())).append("','");
		buffer.append(escapeSql(this.getParentUserIdx())).append("','");
		buffer.append(escapeSql(this.getParentUserName())).append("','");
		buffer.append(escapeSql(this.getCommContent())).append("','");
		buffer.append(escapeSql(this.getCommTime())).append("')");
		
		return buffer.toString();
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getParentIdx() {
		return parentIdx;
	}

	public void setParentIdx(String parentIdx) {
		this.parentIdx = parentIdx;
	}

	public String getParentUserIdx() {
		return parentUserIdx;
	}

	public String getParentUserName() {
		return parentUserName;
	}

	public void setParentUserName(String parentUserName) {
		this.parentUserName = parentUserName;
	}

	public void setParentUserIdx(String parentUserIdx) {
		this.parentUserIdx = parentUserIdx;
	}

	public String getCommContent() {
		return commContent;
	}

	public void setCommContent(String commContent) {
		this.commContent = commContent;
	}

	public String getCommIdx() {
		return commIdx;
	}

	public void setCommIdx(String commIdx) {
		this.commIdx = commIdx;
	}

	public String getCommTime() {
		return commTime;
	}

	public void setCommTime(String commTime) {
		this.commTime = commTime;
	}

	public String getUserIdx() {
		return userIdx;
	}

	public void setUserIdx(String userIdx) {
		this.userIdx = userIdx;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
