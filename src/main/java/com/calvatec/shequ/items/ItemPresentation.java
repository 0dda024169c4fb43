/*
 * Holds one entry of an official account's program list, built by
 * ItemGongZhongMessage.setPresentArray from each object of the parsed array.
 */
package com.calvatec.shequ.items;

import org.json.simple.JSONObject;

/**
 * 公众号节目单信息
 */
public class ItemPresentation
{	
	/**
	 * These fields are public, so direct writes skip the null checks in setImage and setTitle.
	 */
	public String image = "";
	public String title = "";
	public long publicIdx = 0;
	
	public void setPropertys(JSONObject jsPreObj)
	{
		if(jsPreObj != null)
		{
			image = jsPreObj.get("image") == null ? "" : (String)jsPreObj.get("image");
			title = jsPreObj.get("title") == null ? "" : (String)jsPreObj.get("title");
			// publicIdx must be a JSON number (Long in json-simple); a missing key gives 0.
			publicIdx = jsPreObj.get("publicIdx") == null ? 0 : (Long)jsPreObj.get("publicIdx");
		}
	}
	
	public void recycle()
	{
		image = "";
		title = "";
		publicIdx = 0;
	}
	
	public String getImage() 
	{
		return image;
	}

	public void setImage(String image) 
	{
		if(image != null)
		{
			this.image = image;
		}
	}

	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		if(title != null)
		{
			this.title = title;
		}
	}

	public long getPublicIdx() 
	{
		return publicIdx;
	}

	public void setPublicIdx(long publicIdx) 
	{
		this.publicIdx = publicIdx;
	}

}
