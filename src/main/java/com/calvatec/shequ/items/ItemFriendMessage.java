/*
 * Holds one chat message between the current user and a friend. setPropertys fills it from a
 * received JSON message, marks it incoming with flag "1" and takes the owner id from the logged-in
 * user in MyGlobal; the setters let other code fill the fields directly. isBeingUpload and
 * isPlaying are local UI flags that never come from JSON, and recycle clears them together with
 * the data fields.
 */
package com.calvatec.shequ.items;

import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;

/**
 * 好友信息
 */
public class ItemFriendMessage 
{	
	private String myIdx = "";//我的id
	/**
	 * setPropertys always sets "1" here for received messages; any other value comes only through
	 * setFlag.
	 */
	private String flag ="";//1:接收
	private String friendIdx = "";//好友的id
	private String msgContent = "";//信息
	private String msgDate = "";//时间
	private String fileType = "";//媒体类型
	/**
	 * Filled from the JSON key extra, not a key named second.
	 */
	private String second = "";//秒
	private String friendPhoto = "";//好友图像
	
	//本地处理变量
	private boolean isBeingUpload = false;//本地上传中使用
	private boolean isPlaying = false;//本地语音播放中使用
	
	
	public void setPropertys(JSONObject jsMsgObj)
	{
		if(jsMsgObj != null)
		{
			//收到的消息
			myIdx = MyGlobal.getInstance().user.getUserIdx();
			flag = "1";
			// Missing keys become empty strings; friendPhoto is not in the JSON and keeps its
			// earlier value.
			friendIdx = jsMsgObj.get("senderIdx") == null ? "" : (String)jsMsgObj.get("senderIdx");
			msgContent = jsMsgObj.get("msgContent") == null ? "" : (String)jsMsgObj.get("msgContent");
			msgDate = jsMsgObj.get("msgDate") == null ? "" : (String)jsMsgObj.get("msgDate");
			fileType = jsMsgObj.get("fileType") == null ? "" : (String)jsMsgObj.get("fileType");
			second = jsMsgObj.get("extra") == null ? "" : (String)jsMsgObj.get("extra");
		}
	}
	
	public void recycle()
	{
		myIdx = "";
		flag ="";
		friendIdx = "";
		msgContent = "";
		msgDate = "";
		fileType = "";
		second = "";
		friendPhoto = "";
		isBeingUpload = false;
		isPlaying = false;
	}
	
	public boolean isPlaying()
	{
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying)
	{
		this.isPlaying = isPlaying;
	}

	public boolean isBeingUpload() 
	{
		return isBeingUpload;
	}

	public void setBeingUpload(boolean isBeingUpload) 
	{
		this.isBeingUpload = isBeingUpload;
	}

	public String getFriendPhoto() 
	{
		return friendPhoto;
	}

	public void setFriendPhoto(String friendPhoto) 
	{
		this.friendPhoto = friendPhoto;
	}

	public String getMyIdx() 
	{
		return myIdx;
	}

	public void setMyIdx(String myIdx) 
	{
		this.myIdx = myIdx;
	}




	public String getFlag() 
	{
		return flag;
	}

	public void setFlag(String flag) 
	{
		this.flag = flag;
	}

	public String getFriendIdx() 
	{
		return friendIdx;
	}

	public void setFriendIdx(String friendIdx) 
	{
		this.friendIdx = friendIdx;
	}

	public String getMsgContent() 
	{
		return msgContent;
	}

	public void setMsgContent(String msgContent) 
	{
		this.msgContent = msgContent;
	}

	public String getMsgDate() 
	{
		return msgDate;
	}

	public void setMsgDate(String msgDate) 
	{
		this.msgDate = msgDate;
	}

	public String getFileType() 
	{
		return fileType;
	}

	public void setFileType(String fileType) 
	{
		this.fileType = fileType;
	}

	public String getSecond() 
	{
		return second;
	}

	public void setSecond(String second) 
	{
		this.second = second;
	}
	
}
