/*
 * Holds one reply to a discussion-post comment and moves it between a JSON object, a database row
 * and an INSERT statement for tb_forum_comm_reply, following the same pattern as ItemComment but
 * without a nested list. commIdx links the reply to its comment and replyIdx identifies the reply
 * itself. Every string field starts as an empty string, and recycle restores that state for reuse.
 */
package com.star.item;

import android.database.Cursor;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * 讨论贴帖子评论的回复.
 *
 */
public class ItemCommentReply implements Serializable {

	private static final long serialVersionUID = 1L;

	
	/**
	 * 回复内容.
	 */
	private String  commContent;
	/**
	 * 评论ID.
	 */
	private String commIdx;
	/**
	 * 回复时间.
	 */
	private String commTime;
	/**
	 * 回复ID.
	 */
	private String replyIdx;
	/**
	 * 回复人身份.
	 */
	private String userFlag;
	/**
	 * 回复人ID.
	 */
	private String userIdx;
	/**
	 * 回复人姓名.
	 */
	private String userName;

	
	/**
	 * Empty strings instead of null keep getInsertItemSQL from writing the text null for fields
	 * never set.
	 */
	public ItemCommentReply()
	{
		this.commContent = "";
		this.commIdx = "";
		this.commTime = "";
		this.replyIdx = "";
		this.userFlag = "";
		this.userIdx = "";
		this.userName = "";
	}
	

	public void recycle()
	{
		this.commContent = "";
		this.commIdx = "";
		this.commTime = "";
		this.replyIdx = "";
		this.userFlag = "";
		this.userIdx = "";
		this.userName = "";
	}
	
	
	/**********************************************************
	 * 克隆一份数据，需要数据时可调用此方法
	 */
	public static ItemCommentReply copyData(ItemCommentReply info)
	{
		// Copies the seven string fields one by one; strings are immutable, so the new object
		// shares no mutable state with info. A null info throws NullPointerException at the first
		// getter.
		ItemCommentReply objInfo = new ItemCommentReply();
		objInfo.setCommContent(info.getCommContent());
		objInfo.setCommIdx(info.getCommIdx());
		objInfo.setCommTime(info.getCommTime());
		objInfo.setReplyIdx(info.getReplyIdx());
		objInfo.setUserFlag(info.getUserFlag());
		objInfo.setUserIdx(info.getUserIdx());
		objInfo.setUserName(info.getUserName());
		
		return objInfo;
	}
	
	
	/**
	 * Sets a field only when its key is present and non-null, keeping earlier values otherwise; a
	 * null object changes nothing. content fills commContent, and each value is cast to String, so
	 * a non-string value such as a JSON number throws ClassCastException.
	 */
	public void setPropertys(JSONObject object)
	{
		if (object != null) {
			if (object.get("content") != null) {
				setCommContent((String)object.get("content"));
			}

			if (object.get("commIdx") != null) {
				setCommIdx((String)object.get("commIdx"));
			}
			if (object.get("time") != null) {
				setCommTime((String)object.get("time"));
			}
			if (object.get("replyIdx") != null) {
				setReplyIdx((String)object.get("replyIdx"));
			}
			if (object.get("userFlag") != null) {
				setUserFlag((String)object.get("userFlag"));
			}
			if (object.get("userIdx") != null) {
				setUserIdx((String)object.get("userIdx"));
			}
			if (object.get("userName") != null) {
				setUserName((String)object.get("userName"));
			}
		}
	}
	
	/**
	 * Reads the cursor's current row, which must be positioned and contain every named column;
	 * here fd_replyIdx is read as a long and converted to decimal text, while fd_commIdx is read
	 * as a plain string, the reverse of ItemComment.
	 */
	public void setPropertyWithSQL(Cursor cursor)
	{
		this.setCommContent(cursor.getString(cursor.getColumnIndex("fd_content")));
		this.setCommIdx(cursor.getString(cursor.getColumnIndex("fd_commIdx")));
		this.setCommTime(cursor.getString(cursor.getColumnIndex("fd_commTime")));
		this.setReplyIdx(String.valueOf(cursor.getLong(cursor.getColumnIndex("fd_replyIdx"))));
		this.setUserFlag(cursor.getString(cursor.getColumnIndex("fd_userFlag")));
		this.setUserIdx(cursor.getString(cursor.getColumnIndex("fd_userIdx")));
		this.setUserName(cursor.getString(cursor.getColumnIndex("fd_userName")));
	}
	
	
	/**
	 * Produces one INSERT with doctorIdx first, then the seven fields as quoted text literals in
	 * the same order as the column list; adding a column means adding it at the same position in
	 * both lists.
	 */
	public String getInsertItemSQL(String doctorIdx)
	{
		StringBuffer strSQL = new StringBuffer("INSERT INTO tb_forum_comm_reply (");
		strSQL.append("fd_doctorIdx,");
		strSQL.append("fd_content,");
		strSQL.append("fd_commIdx,");
		strSQL.append("fd_commTime,");
		strSQL.append("fd_replyIdx,");
		strSQL.append("fd_userFlag,");
		strSQL.append("fd_userIdx,");
		strSQL.append("fd_userName)");
		strSQL.append(" VALUES ('");
		// A null value is appended by StringBuffer as the text null, so it lands in the row as the
		// string 'null' rather than SQL NULL.
		strSQL.append(escape(doctorIdx)).append("','");
		strSQL.append(escape(getCommContent())).append("','");
		strSQL.append(escape(getCommIdx())).append("','");
		strSQL.append(escape(getCommTime())).append("','");
		strSQL.append(escape(getReplyIdx())).append("','");
		strSQL.append(escape(getUserFlag())).append("','");
		strSQL.append(escape(getUserIdx())).append("','");
		strSQL.append(escape(getUserName())).append("')");
		
		return strSQL.toString();
	}
	
	/**
	 * 转义SQL字符串常量中的单引号.
	 */
	private static String escape(String value)
	{
		// Replaces each single quote with two, as SQL string literals require, e.g. it's becomes
		// it''s; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * 回复内容.
	 */
	public String getCommContent() {
		return commContent;
	}
	/**
	 * 回复内容.
	 */
	public void setCommContent(String commContent) {
		this.commContent = commContent;
	}
	
	/**
	 * 所属评论ID.
	 */
	public String getCommIdx() {
		return commIdx;
	}
	/**
	 * 所属评论ID.
	 */
	public void setCommIdx(String commIdx) {
		this.commIdx = commIdx;
	}
	
	/**
	 * 回复时间.
	 */
	public String getCommTime() {
		return commTime;
	}
	/**
	 * 回复时间.
	 */
	public void setCommTime(String commTime) {
		this.commTime = commTime;
	}
	
	/**
	 * 回复ID.
	 */
	public String getReplyIdx() {
		return replyIdx;
	}
	/**
	 * 回复ID.
	 */
	public void setReplyIdx(String replyIdx) {
		this.replyIdx = replyIdx;
	}
	
	/**
	 * 回复人身份.
	 */
	public String getUserFlag() {
		return userFlag;
	}
	/**
	 * 回复人身份.
	 */
	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}
	
	/**
	 * 回复人ID.
	 */
	public String getUserIdx() {
		return userIdx;
	}
	/**
	 * 回复人ID.
	 */
	public void setUserIdx(String userIdx) {
		this.userIdx = userIdx;
	}
	
	/**
	 * 回复人姓名.
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * 回复人姓名.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
