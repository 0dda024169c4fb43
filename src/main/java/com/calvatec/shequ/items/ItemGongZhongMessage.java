/*
 * Holds one message from an official account. setPropertys reads the JSON fields, and when
 * fileType is 5 the msgContent text is itself a JSON array that is parsed into ItemPresentation
 * entries appended to arrayPresent. arrayPresent only grows through setPresentArray and
 * setArrayPresent, and only recycle empties it, so an object reused without recycle keeps its
 * earlier entries. isMine, isBeingUpload and isPlaying are local flags not read from JSON.
 */
package com.calvatec.shequ.items;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 公众号消息信息
 */
public class ItemGongZhongMessage
{	
	private String msgContent = "";
	/**
	 * The value 5 selects the program-list handling in setPropertys.
	 */
	private long fileType = 0;//文件类型,5:节目单
	private long msgDate = 0;
	private String second = "";//秒
	public ArrayList<ItemPresentation> arrayPresent = new ArrayList<ItemPresentation>();//节目单列表
	
	//是否是自己的消息
	private boolean isMine = true;
	
	//本地处理变量
	private boolean isBeingUpload = false;//本地上传中使用
	private boolean isPlaying = false;//本地语音播放中使用
	
	public void setPropertys(JSONObject jsMsgObj) throws JSONException
	{
		if(jsMsgObj != null)
		{
			msgContent = jsMsgObj.get("msgContent") == null ? "" : (String)jsMsgObj.get("msgContent");
			// json-simple parses JSON numbers as Long, so these casts need numeric values; a
			// quoted number would throw ClassCastException.
			fileType = jsMsgObj.get("fileType") == null ? 0 : (Long)jsMsgObj.get("fileType");
			msgDate = jsMsgObj.get("msgDate") == null ? 0 : (Long)jsMsgObj.get("msgDate");
			second = jsMsgObj.get("extra") == null ? "" : (String)jsMsgObj.get("extra");
			
			//如果是公众号消息的节目单
			if (fileType == 5) 
			{
				//json数组的转换
				if (jsMsgObj.get("msgContent") != null) 
				{
					setPresentArray((JSONArray)JSONValue.parse((String)jsMsgObj.get("msgContent")));
				}
			}
		}
	}
	
	public void setPresentArray(JSONArray jsCell)
	{
		if(jsCell != null)
		{
			// Each element must be a JSON object; items are appended after any already in the
			// list.
			for (int i = 0; i < jsCell.size(); i++)
			{
				JSONObject jsMyItemObj = (JSONObject)jsCell.get(i);
				ItemPresentation item = new ItemPresentation();
				item.setPropertys(jsMyItemObj);
				arrayPresent.add(item);
			}
		}
	}
	
	public void recycle()
	{
		setMsgContent("");
		setFileType(0);
		setMsgDate(0);
		setSecond("");
		if (arrayPresent != null) {
			arrayPresent.clear();
		}
	}
	
	public boolean isMine() 
	{
		return isMine;
	}

	public void setMine(boolean isMine) 
	{
		this.isMine = isMine;
	}
	
	public ArrayList<ItemPresentation> getArrayPresent()
	{
		return arrayPresent;
	}

	public void setArrayPresent(ArrayList<ItemPresentation> arrayPresent) 
	{
		// Appends the given item references; a null or empty list leaves arrayPresent as it is.
		if(arrayPresent != null && arrayPresent.size() > 0)
		{
			this.arrayPresent.addAll(arrayPresent);
		}
	}


	public String getSecond() 
	{
		return second;
	}

	public void setSecond(String second)
	{
		// A null argument is ignored, so this field never becomes null through this setter;
		// setMsgContent follows the same rule.
		if(second != null)
		{
			this.second = second;
		}
	}
	
	public String getMsgContent() 
	{
		return msgContent;
	}

	public void setMsgContent(String msgContent) 
	{
		if(msgContent != null)
		{
			this.msgContent = msgContent;
		}
	}

	public long getFileType() 
	{
		return fileType;
	}

	public void setFileType(long fileType)
	{
		this.fileType = fileType;
	}

	public long getMsgDate() 
	{
		return msgDate;
	}

	public void setMsgDate(long msgDate) 
	{
		this.msgDate = msgDate;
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
}
