/*
 * Holds one order as fifteen string fields plus a public list of ItemMedicine entries.
 * setPropertys fills only the strings from a JSONObject and never reads arrayDrug from JSON, so a
 * caller has to add the medicines separately, either through the list or with setArrayDrug.
 * recycle() blanks the strings and empties the list, and copyData copies the strings but hands the
 * same list to the copy, so the source and the copy share their medicines. Numeric-looking values
 * such as price, latitude and longitude stay as text.
 */
package com.star.item;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ItemOrderSheet {
	
	private String orderIdx = "";
	
	private String orderNum = "";
	
	private String orderPrice = "";
	
	private String drugIdx = "";
	
	private String drugImage = "";
	
	private String drugName = "";
	
	private String state = "";
	
	private String drugAddress = "";
	
	private String drugEmail = "";
	
	private String drugLat = "";
	
	private String drugLong = "";
	
	private String drugPhone = "";
	
	private String comment = "";
	
	private String orderTime = "";
	
	private String otherTime = "";
	
	/**
	 * The list is public and is also exposed through getArrayDrug and setArrayDrug, so code
	 * anywhere can add to it or replace it. It starts empty rather than null.
	 */
	public ArrayList<ItemMedicine> arrayDrug = new ArrayList<ItemMedicine>();
	
	/**
	 * Each string field is overwritten, falling back to "" when its key is missing, and arrayDrug
	 * is left as it was; a null obj changes nothing. A JSON number under any of these keys, for
	 * example a latitude sent as 31.2, is a Double, and the String cast throws ClassCastException.
	 */
	public void setPropertys(JSONObject obj){
		if(obj!=null){
			this.orderIdx = obj.get("orderIdx")==null?"":(String)obj.get("orderIdx");
			this.orderNum = obj.get("orderNum")==null?"":(String)obj.get("orderNum");
			this.drugIdx = obj.get("drugIdx")==null?"":(String)obj.get("drugIdx");
			this.drugImage = obj.get("drugImage")==null?"":(String)obj.get("drugImage");
			this.drugName = obj.get("drugName")==null?"":(String)obj.get("drugName");
			this.orderPrice = obj.get("orderPrice")==null?"":(String)obj.get("orderPrice");
			this.state = obj.get("state")==null?"":(String)obj.get("state");
			
			this.drugAddress = obj.get("drugAddress")==null?"":(String)obj.get("drugAddress");
			this.drugEmail = obj.get("drugEmail")==null?"":(String)obj.get("drugEmail");
			this.drugLat = obj.get("drugLat")==null?"":(String)obj.get("drugLat");
			this.drugLong = obj.get("drugLong")==null?"":(String)obj.get("drugLong");
			this.drugPhone = obj.get("drugPhone")==null?"":(String)obj.get("drugPhone");
			this.comment = obj.get("comment")==null?"":(String)obj.get("comment");
			this.orderTime = obj.get("orderTime")==null?"":(String)obj.get("orderTime");
			this.otherTime = obj.get("otherTime")==null?"":(String)obj.get("otherTime");
		}
	}

	public void recycle() {
		this.orderIdx = "";
		this.orderNum = "";
		this.drugIdx = "";
		this.drugImage = "";
		this.drugName = "";
		this.orderPrice = "";
		this.state = "";
		
		this.drugAddress = "";
		this.drugEmail = "";
		this.drugLat = "";
		this.drugLong = "";
		this.drugPhone = "";
		this.comment = "";
		this.orderTime = "";
		this.otherTime = "";
		
		// clear() empties the list object in place rather than assigning a new one. Any other
		// ItemOrderSheet holding the same list, such as one made by copyData, therefore loses its
		// medicines too.
		this.arrayDrug.clear();
	}
	
	public static ItemOrderSheet copyData(ItemOrderSheet info) {
		ItemOrderSheet tmp = new ItemOrderSheet();
		// setArrayDrug stores the reference itself, so tmp and info end up with one list: a
		// medicine added to either shows in both, and recycle() on either empties both.
		tmp.setArrayDrug(info.getArrayDrug());
		tmp.setDrugIdx(info.getDrugIdx());
		tmp.setDrugImage(info.getDrugImage());
		tmp.setDrugName(info.getDrugName());
		tmp.setOrderIdx(info.getOrderIdx());
		tmp.setOrderNum(info.getOrderNum());
		tmp.setOrderPrice(info.getOrderPrice());
		tmp.setState(info.getState());
		
		tmp.setDrugAddress(info.getDrugAddress());
		tmp.setDrugEmail(info.getDrugEmail());
		tmp.setDrugLat(info.getDrugLat());
		tmp.setDrugLong(info.getDrugLong());
		tmp.setDrugPhone(info.getDrugPhone());
		tmp.setComment(info.getComment());
		tmp.setOrderTime(info.getOrderTime());
		tmp.setOtherTime(info.getOtherTime());
		
		return tmp;
	}
	
	public String getDrugIdx() {
		return drugIdx;
	}

	public String getDrugAddress() {
		return drugAddress;
	}

	public void setDrugAddress(String drugAddress) {
		this.drugAddress = drugAddress;
	}

	public String getDrugEmail() {
		return drugEmail;
	}

	public void setDrugEmail(String drugEmail) {
		this.drugEmail = drugEmail;
	}

	public String getDrugLat() {
		return drugLat;
	}

	public void setDrugLat(String drugLat) {
		this.drugLat = drugLat;
	}

	public String getDrugLong() {
		return drugLong;
	}

	public void setDrugLong(String drugLong) {
		this.drugLong = drugLong;
	}

	public String getDrugPhone() {
		return drugPhone;
	}

	public void setDrugPhone(String drugPhone) {
		this.drugPhone = drugPhone;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOtherTime() {
		return otherTime;
	}

	public void setOtherTime(String otherTime) {
		this.otherTime = otherTime;
	}

	public void setDrugIdx(String drugIdx) {
		this.drugIdx = drugIdx;
	}

	public ArrayList<ItemMedicine> getArrayDrug() {
		return arrayDrug;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list show
	 * in this order.
	 */
	public void setArrayDrug(ArrayList<ItemMedicine> arrayDrug) {
		this.arrayDrug = arrayDrug;
	}

	public String getDrugImage() {
		return drugImage;
	}

	public void setDrugImage(String drugImage) {
		this.drugImage = drugImage;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getOrderIdx() {
		return orderIdx;
	}

	public void setOrderIdx(String orderIdx) {
		this.orderIdx = orderIdx;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
