/*
 * Holds one comment on a discussion post together with its list of replies, and moves that data
 * between three forms: a JSON object read by setPropertys, a database row read by
 * setPropertyWithSQL, and an INSERT statement for tb_forum_comment built by getInsertItemSQL.
 * Every string field starts as an empty string, and recycle returns the object to that state so it
 * can be reused. copyData builds a new instance field by field.
 */
package com.star.item;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * 讨论贴帖子评论.
 *
 */
public class ItemComment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 评论的回复贴子列表.
	 */
	public ArrayList<ItemCommentReply> arrayReply;

	/**
	 * 评论内容.
	 */
	private String  commContent;
	/**
	 * 评论ID.
	 */
	private String commIdx;
	/**
	 * 评论时间.
	 */
	private String commTime;
	/**
	 * 评论人身份.
	 */
	private String userFlag;
	/**
	 * 评论人ID.
	 */
	private String userIdx;
	/**
	 * 评论人姓名.
	 */
	private String userName;
	/**
	 * 所属讨论贴ID.
	 */
	private String talkCarefulIdx;
	
	/**
	 * 评论级别.
	 */
	private String level;

	/**
	 * Commenter's sex; filled from JSON key userSex or column fd_userSex, and written back to
	 * fd_userSex.
	 */
	private String userSex;
	
	
	/**
	 * Starts every string field at an empty string rather than null, so getInsertItemSQL on a
	 * fresh object writes empty literals instead of the text null.
	 */
	public ItemComment(){
		this.commContent = "";
		this.commIdx = "";
		this.commTime = "";
		this.level = "";
		this.talkCarefulIdx = "";
		this.userFlag = "";
		this.userIdx = "";
		this.userName = "";
		this.userSex = "";
		
		// The reply list is non-null after construction, though setArrayReply can later replace it
		// with any list, including null.
		arrayReply = new ArrayList<ItemCommentReply>();
	}
	

	/**
	 * Resets to the constructor's state, but empties the existing reply list in place instead of
	 * making a new one, so any other holder of that same list, such as a copy made by copyData,
	 * sees it emptied too.
	 */
	public void recycle()
	{
		this.commContent = "";
		this.commIdx = "";
		this.commTime = "";
		this.level = "";
		this.talkCarefulIdx = "";
		this.userFlag = "";
		this.userIdx = "";
		this.userName = "";
		this.userSex = "";
		
		arrayReply.clear();
	}
	
	
	/**********************************************************
	 * 克隆一份数据，需要数据时可调用此方法
	 */
	public static ItemComment copyData(ItemComment info)
	{
		ItemComment objInfo = new ItemComment();
		objInfo.setCommContent(info.getCommContent());
		objInfo.setCommIdx(info.getCommIdx());
		objInfo.setCommTime(info.getCommTime());
		objInfo.setLevel(info.getLevel());
		objInfo.setTalkCarefulIdx(info.getTalkCarefulIdx());
		objInfo.setUserFlag(info.getUserFlag());
		objInfo.setUserIdx(info.getUserIdx());
		objInfo.setUserName(info.getUserName());
		objInfo.setUserSex(info.getUserSex());
		// Passes the same list reference, not a new list: the copy and the original share their
		// replies, so adding to or clearing the list through one affects both.
		objInfo.setArrayReply(info.getArrayReply());
		
		return objInfo;
	}
	
	
	/**
	 * Copies only keys that are present and non-null, so missing keys leave earlier values
	 * untouched; a null object changes nothing. Each value is cast to String, so a JSON number or
	 * other type under one of these keys throws ClassCastException. Key names differ from field
	 * names here: content fills commContent and talkIdx fills talkCarefulIdx.
	 */
	public void setPropertys(JSONObject object)
	{
		if (object != null) {
			if (object.get("commIdx") != null) {
				setCommIdx((String)object.get("commIdx"));
			}
			if (object.get("content") != null) {
				setCommContent((String)object.get("content"));
			}
			if (object.get("time") != null) {
				setCommTime((String)object.get("time"));
			}
			if (object.get("level") != null) {
				setLevel((String)object.get("level"));
			}
			if (object.get("talkIdx") != null) {
				setTalkCarefulIdx((String)object.get("talkIdx"));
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
			if (object.get("userSex") != null) {
				setUserSex((String)object.get("userSex"));
			}
		}
	}
	
	/**
	 * Reads the cursor's current row, which must be positioned and contain every named column.
	 * fd_commIdx is read as a long and turned into decimal text, e.g. 42 becomes "42"; fd_forumIdx
	 * fills talkCarefulIdx. The reply list is left as it is.
	 */
	public void setPropertyWithSQL(Cursor cursor)
	{
		this.setCommContent(cursor.getString(cursor.getColumnIndex("fd_content")));
		this.setCommIdx(String.valueOf(cursor.getLong(cursor.getColumnIndex("fd_commIdx"))));
		this.setCommTime(cursor.getString(cursor.getColumnIndex("fd_commTime")));
		this.setLevel(cursor.getString(cursor.getColumnIndex("fd_level")));
		this.setTalkCarefulIdx(cursor.getString(cursor.getColumnIndex("fd_forumIdx")));
		this.setUserFlag(cursor.getString(cursor.getColumnIndex("fd_userFlag")));
		this.setUserIdx(cursor.getString(cursor.getColumnIndex("fd_userIdx")));
		this.setUserName(cursor.getString(cursor.getColumnIndex("fd_userName")));
		this.setUserSex(cursor.getString(cursor.getColumnIndex("fd_userSex")));
	}
	
	
	/**
	 * Builds one INSERT with doctorIdx plus every field except the reply list, each value as a
	 * quoted text literal. The column list and the value list must stay in the same order;
	 * fd_userSex comes before fd_userName in both.
	 */
	public String getInsertItemSQL(String doctorIdx)
	{
		StringBuffer strSQL = new StringBuffer("INSERT INTO tb_forum_comment (");
		strSQL.append("fd_doctorIdx,");
		strSQL.append("fd_content,");
		strSQL.append("fd_commIdx,");
		strSQL.append("fd_commTime,");
		strSQL.append("fd_level,");
		strSQL.append("fd_forumIdx,");
		strSQL.append("fd_userFlag,");
		strSQL.append("fd_userIdx,");
		strSQL.append("fd_userSex,");
		strSQL.append("fd_userName)");
		strSQL.append(" VALUES ('");
		// Each append closes one literal and opens the next with ',' so only the last value ends
		// with ') instead. A null field is appended by StringBuffer as the text null, giving
		// 'null' in the statement rather than SQL NULL.
		strSQL.append(escape(doctorIdx)).append("','");
		strSQL.append(escape(getCommContent())).append("','");
		strSQL.append(escape(getCommIdx())).append("','");
		strSQL.append(escape(getCommTime())).append("','");
		strSQL.append(escape(getLevel())).append("','");
		strSQL.append(escape(getTalkCarefulIdx())).append("','");
		strSQL.append(escape(getUserFlag())).append("','");
		strSQL.append(escape(getUserIdx())).append("','");
		strSQL.append(escape(getUserSex())).append("','");
		strSQL.append(escape(getUserName())).append("')");
		
		return strSQL.toString();
	}
	
	/**
	 * 转义SQL字符串常量中的单引号.
	 */
	private static String escape(String value)
	{
		// Doubles each single quote so the value stays inside its literal, e.g. it's becomes
		// it''s; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	public ArrayList<ItemCommentReply>  getArrayReply() {
		return arrayReply;
	}
	/**
	 * Stores the given reference as is, so the caller's list becomes this comment's reply list.
	 */
	public void setArrayReply(ArrayList<ItemCommentReply>   arrayReply) {
		this.arrayReply = arrayReply;
	}
	

	/**
	 * 评论内容.
	 */
	public String getCommContent() {
		return commContent;
	}
	/**
	 * 评论内容.
	 */
	public void setCommContent(String commContent) {
		this.commContent = commContent;
	}
	
	/**
	 * 评论ID.
	 */
	public String getCommIdx() {
		return commIdx;
	}
	/**
	 * 评论ID.
	 */
	public void setCommIdx(String commIdx) {
		this.commIdx = commIdx;
	}
	
	/**
	 * 评论时间.
	 */
	public String getCommTime() {
		return commTime;
	}
	/**
	 * 评论时间.
	 */
	public void setCommTime(String commTime) {
		this.commTime = commTime;
	}
	
	/**
	 * 评论人身份.
	 */
	public String getUserFlag() {
		return userFlag;
	}
	/**
	 * 评论人身份.
	 */
	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}
	
	/**
	 * 评论人ID.
	 */
	public String getUserIdx() {
		return userIdx;
	}
	
	public String getLevel() {
		return level;
	}


	public void setLevel(String level) {
		this.level = level;
	}
	
	/**
	 * 所属讨论贴ID.
	 */
	public String getTalkCarefulIdx() {
		return talkCarefulIdx;
	}


	/**
	 * 所属讨论贴ID.
	 */
	public void setTalkCarefulIdx(String talkCarefulIdx) {
		this.talkCarefulIdx = talkCarefulIdx;
	}


	/**
	 * 评论人性别.
	 */
	public String getUserSex() {
		return userSex;
	}


	/**
	 * 评论人性别.
	 */
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}


	/**
	 * 评论人ID.
	 */
	public void setUserIdx(String userIdx) {
		this.userIdx = userIdx;
	}
	
	/**
	 * 评论人姓名.
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * 评论人姓名.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
