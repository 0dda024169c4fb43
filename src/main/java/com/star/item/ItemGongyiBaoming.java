/*
 * Carries eight long flags and a title string read from a JSON object, with each flag defaulting
 * to 0 and the title to "". setPropertys, recycle and copyData each cover all nine fields, so a
 * new field has to be added to all three to survive parsing, reuse and copying. The title comes
 * from the JSON key "title", not from a key that matches the field name.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemGongyiBaoming {
	/**
	 * These fields are package-private, so other classes in com.star.item can read and write them
	 * without going through the accessors.
	 */
	long isAddress = 0;
	
	long isCard = 0;
	
	long isSTime = 0;
	
	long isETime = 0;
	
	long isName = 0;
	
	long isPhone = 0;
	
	long isSex = 0;
	
	long isQTime = 0;
	String gongyiTitle = "";
	
	public void setPropertys(JSONObject obj) {
		if (obj!=null) {
			// Each flag is cast from Object to long, which unboxes a Long. A missing key gives 0,
			// while a JSON value that is not a whole number throws ClassCastException.
			isAddress = obj.get("isAddress")!=null ? (long)obj.get("isAddress") : 0;
			isCard = obj.get("isCard")!=null ? (long)obj.get("isCard") : 0;
			isSTime = obj.get("isSTime")!=null ? (long)obj.get("isSTime") : 0;
			isETime = obj.get("isETime")!=null ? (long)obj.get("isETime") : 0;
			isQTime = obj.get("isQTime")!=null ? (long)obj.get("isQTime") : 0;
			isName = obj.get("isName")!=null ? (long)obj.get("isName") : 0;
			isPhone = obj.get("isPhone")!=null ? (long)obj.get("isPhone") : 0;
			isSex = obj.get("isSex")!=null ? (long)obj.get("isSex") : 0;
			gongyiTitle = obj.get("title")!=null ? (String)obj.get("title") : "";
		}
	}
	
	/**
	 * Builds an independent instance by copying every field through the setters. A null info
	 * throws NullPointerException.
	 */
	public static ItemGongyiBaoming copyData(ItemGongyiBaoming info) {
		ItemGongyiBaoming tmp = new ItemGongyiBaoming();
		tmp.setIsAddress(info.getIsAddress());
		tmp.setIsCard(info.getIsCard());
		tmp.setIsETime(info.getIsETime());
		tmp.setIsName(info.getIsName());
		tmp.setIsPhone(info.getIsPhone());
		tmp.setIsSex(info.getIsSex());
		tmp.setIsSTime(info.getIsSTime());
		tmp.setGongyiTitle(info.getGongyiTitle());
		tmp.setIsQTime(info.getIsQTime());
		
		return tmp;
	}
	public void recycle() {
		isAddress = 0;
		
		isCard = 0;
		
		isSTime = 0;
		
		isETime = 0;
		
		isName = 0;
		
		isPhone = 0;
		
		isSex = 0;
		
		isQTime = 0;
		
		gongyiTitle = "";
	}
	
	public long getIsAddress() {
		return isAddress;
	}
	public long getIsQTime() {
		return isQTime;
	}

	public void setIsQTime(long isQTime) {
		this.isQTime = isQTime;
	}

	public String getGongyiTitle() {
		return gongyiTitle;
	}

	public void setGongyiTitle(String gongyiTitle) {
		this.gongyiTitle = gongyiTitle;
	}

	public void setIsAddress(long isAddress) {
		this.isAddress = isAddress;
	}

	public long getIsCard() {
		return isCard;
	}

	public void setIsCard(long isCard) {
		this.isCard = isCard;
	}

	public long getIsSTime() {
		return isSTime;
	}

	public void setIsSTime(long isSTime) {
		this.isSTime = isSTime;
	}

	public long getIsETime() {
		return isETime;
	}

	public void setIsETime(long isETime) {
		this.isETime = isETime;
	}

	public long getIsName() {
		return isName;
	}

	public void setIsName(long isName) {
		this.isName = isName;
	}

	public long getIsPhone() {
		return isPhone;
	}

	public void setIsPhone(long isPhone) {
		this.isPhone = isPhone;
	}

	public long getIsSex() {
		return isSex;
	}

	public void setIsSex(long isSex) {
		this.isSex = isSex;
	}
}
