/*
 * Represents one medicine line as eight strings; price and amount are text too, so no numeric
 * parsing happens here. setPropertys fills the fields from a JSONObject, recycle() blanks them for
 * reuse, and copyData makes a detached copy. All three list the same fields and must be kept in
 * step.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemMedicine {
	
	private String name = "";
	
	private String amount = "";
	
	private String unit = "";
	
	private String describe = "";
	
	private String medicalIdx = "";
	
	private String price = "";
	
	private String medicalKind = "";
	
	private String medicalState = "";
	
	
	/**
	 * Every field is replaced, with "" where the key is absent, so an instance refilled from a
	 * second object keeps nothing from the first. Each value must be a JSON string: a number such
	 * as 12 arrives as a Long, and the String cast throws ClassCastException.
	 */
	public void setPropertys(JSONObject obj){
		if(obj!=null){
			this.name = obj.get("name")==null?"":(String)obj.get("name");
			this.amount = obj.get("amount")==null?"":(String)obj.get("amount");
			this.unit = obj.get("unit")==null?"":(String)obj.get("unit");
			this.describe = obj.get("describe")==null?"":(String)obj.get("describe");
			this.medicalIdx = obj.get("medicalIdx")==null?"":(String)obj.get("medicalIdx");
			this.price = obj.get("price")==null?"":(String)obj.get("price");
			this.medicalKind = obj.get("medicalKind")==null?"":(String)obj.get("medicalKind");
			this.medicalState = obj.get("medicalState")==null?"":(String)obj.get("medicalState");
		}
	}

	public void recycle() {
		this.name = "";
		this.amount = "";
		this.unit = "";
		this.describe = "";
		this.medicalIdx = "";
		this.price = "";
		this.medicalKind = "";
		this.medicalState = "";
	}
	
	/**
	 * Returns a new instance with the same eight values. Because it is a separate object, later
	 * setters or recycle() on it leave info untouched.
	 */
	public static ItemMedicine copyData(ItemMedicine info) {
		ItemMedicine tmp = new ItemMedicine();
		tmp.setAmount(info.getAmount());
		tmp.setDescribe(info.getDescribe());
		tmp.setName(info.getName());
		tmp.setUnit(info.getUnit());
		tmp.setMedicalIdx(info.getMedicalIdx());
		tmp.setPrice(info.getPrice());
		tmp.setMedicalKind(info.getMedicalKind());
		tmp.setMedicalState(info.getMedicalState());
		
		return tmp;
	}

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getMedicalKind() {
		return medicalKind;
	}

	public void setMedicalKind(String medicalKind) {
		this.medicalKind = medicalKind;
	}

	public String getMedicalState() {
		return medicalState;
	}

	public void setMedicalState(String medicalState) {
		this.medicalState = medicalState;
	}

	public String getMedicalIdx() {
		return medicalIdx;
	}

	public void setMedicalIdx(String medicalIdx) {
		this.medicalIdx = medicalIdx;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
