/*
 * Holds one friend entry and moves it between three forms: a JSON object from the server
 * (setPropertys), a row in the local tb_friend table (getInsertItemSQL writes it and
 * setPropertyWithSQL reads it back), and a new instance (copyData). Only userIdx, userName,
 * userPhone, pinyin and groupIdx1 make the round trip through the table. groupIdx, groupName,
 * friendState, userAddress and photo live only in memory. The check state (bcheck and the
 * ImageView) is local selection state, and recycle clears bcheck but keeps the view reference.
 */
package com.calvatec.shequ.items;

import android.database.Cursor;
import android.widget.ImageView;

import org.json.simple.JSONObject;

/**
 * 好友
 */
public class ItemFriend 
{
	private String userIdx="";//好友id
	private String userName="";//名字
	private String userPhone="";//电话号码
	private String pinyin = "";//排列用
	/**
	 * Filled from the JSON key friendGroupIdx and stored in column fd_fenzuIdx, apart from
	 * groupIdx, which comes from the key groupIdx.
	 */
	private String groupIdx1="";//分组
	private String userAddress="";//地址
	private String groupIdx="";//分组id
	private String groupName="";//分组名
	private String friendState="";//状态
	private String photo = "";//图像
	
	/**
	 * Set only through setIvCheck; copyData and recycle leave it alone, so a copy starts with null
	 * here.
	 */
	private ImageView ivCheck= null;
	/**
	 * Public, so it can be read or written directly as well as through setSelected and isSelected.
	 */
	public boolean bcheck = false;
	public void setPropertys(JSONObject jsobj)
	{
		if(jsobj != null)
		{
			// A key that is missing or holds JSON null becomes an empty string; a present value is
			// cast to String, so a numeric JSON value would throw ClassCastException. photo is not
			// read here and keeps its earlier value, and a null jsobj changes nothing.
			userIdx = jsobj.get("userIdx") == null ? "" : (String)jsobj.get("userIdx");
			userName = jsobj.get("userName") == null ? "" : (String)jsobj.get("userName");
			userPhone = jsobj.get("userPhone") == null ? "" : (String)jsobj.get("userPhone");
			pinyin = jsobj.get("pinyin") == null ? "" : (String)jsobj.get("pinyin");
			groupIdx1 = jsobj.get("friendGroupIdx") == null ? "" : (String)jsobj.get("friendGroupIdx");
			userAddress = jsobj.get("userAddress") == null ? "" : (String)jsobj.get("userAddress");
			groupIdx = jsobj.get("groupIdx") == null ? "" : (String)jsobj.get("groupIdx");
			groupName = jsobj.get("groupName") == null ? "" : (String)jsobj.get("groupName");
			friendState = jsobj.get("friendState") == null ? "" : (String)jsobj.get("friendState"); 
		}
	}
	
	/**
	 * Copies all ten string fields through the setters; bcheck and ivCheck are not copied, so the
	 * copy starts unselected with no view. A null info throws NullPointerException at the first
	 * getter.
	 */
	public static ItemFriend copyData(ItemFriend info)
	{
		ItemFriend tmp = new ItemFriend();
		tmp.setPinyin(info.getPinyin());
		tmp.setUserIdx(info.getUserIdx());
		tmp.setUserName(info.getUserName());
		tmp.setUserPhone(info.getUserPhone());
		tmp.setFriendState(info.getFriendState());
		tmp.setGroupIdx(info.getGroupIdx());
		tmp.setGroupIdx1(info.getGroupIdx1());
		tmp.setGroupName(info.getGroupName());
		tmp.setUserAddress(info.getUserAddress());
		tmp.setPhoto(info.getPhoto());
		return tmp;
	}
	
	/**
	 * Puts every data field back to its initial empty string so the object can be reused; ivCheck
	 * is not touched.
	 */
	public void recycle()
	{
		userIdx="";
		userName="";
		userPhone="";
		pinyin = "";
		userAddress="";
		groupIdx1="";
		
		groupIdx = "";
		groupName = "";
		friendState = "";
		
		photo = "";
		bcheck=false;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSQL(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	public String getInsertItemSQL(String myIdx)
	{
		// Column order here must match the value order below, e.g. INSERT INTO tb_friend
		// (fd_myIdx,fd_friendIdx,fd_name,fd_phone,fd_pinyin,fd_fenzuIdx) VALUES
		// ('me','42','Li','138','li','3').
		StringBuffer bufINSERT = new StringBuffer("INSERT INTO tb_friend (");
		bufINSERT.append("fd_myIdx,");
		bufINSERT.append("fd_friendIdx,");
		bufINSERT.append("fd_name,");
		bufINSERT.append("fd_phone,");
		bufINSERT.append("fd_pinyin,");
		bufINSERT.append("fd_fenzuIdx)");
		
		bufINSERT.append(" VALUES ('");
		bufINSERT.append(escapeSQL(myIdx)).append("','");
		bufINSERT.append(escapeSQL(getUserIdx())).append("','");
		bufINSERT.append(escapeSQL(getUserName())).append("','");
		bufINSERT.append(escapeSQL(getUserPhone())).append("','");
		bufINSERT.append(escapeSQL(getPinyin())).append("','");
		bufINSERT.append(escapeSQL(getGroupIdx1())).append("')");
		
		return bufINSERT.toString();
		
	}
	
	public void setPropertyWithSQL(Cursor mCursor)
	{
		// The cursor must already be on a row from a query that selects these columns by name;
		// fields not stored in the table keep their current values.
		setUserIdx(mCursor.getString(mCursor.getColumnIndex("fd_friendIdx")));
		setUserName(mCursor.getString(mCursor.getColumnIndex("fd_name")));
		// The phone column is read as text, so a stored "0123" comes back as "0123".
		setUserPhone(mCursor.getString(mCursor.getColumnIndex("fd_phone")));
		setPinyin(mCursor.getString(mCursor.getColumnIndex("fd_pinyin")));
		setGroupIdx1(mCursor.getString(mCursor.getColumnIndex("fd_fenzuIdx")));
		
	}
	
	/**
	 * Changes only the flag; the ImageView held in ivCheck is not updated here.
	 */
	public void setSelected(boolean bcheck)
	{
		this.bcheck = bcheck;
	}
	
	public boolean isSelected()
	{
		return this.bcheck;
	}

	public ImageView getIvCheck() 
	{
		return ivCheck;
	}

	public void setIvCheck(ImageView ivCheck) 
	{
		this.ivCheck = ivCheck;
	}

	public String getUserIdx() {
		return userIdx;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}




	public String getGroupIdx1() {
		return groupIdx1;
	}




	public void setGroupIdx1(String groupIdx1) {
		this.groupIdx1 = groupIdx1;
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




	public String getFriendState() {
		return friendState;
	}




	public void setFriendState(String friendState) {
		this.friendState = friendState;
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

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	
	
}
