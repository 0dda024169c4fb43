/*
 * Holds one drug line of a prescription: type, count, unit, tieshu, name and usage. setPropertys
 * copies only the keys present in a json-simple object, so absent keys keep their current values.
 * loadJson reaches setPropertys by reparsing the text of an org.json object, and recycle restores
 * the empty defaults for reuse. The setters are private, so loading JSON and recycle are the only
 * ways to change the fields from outside.
 */
package com.star.item;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemPrescriptionList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String drugType = "";// 药品的类型
	private Long count = 0l;// 药品的数量
	private String unit = "";// 药品数量的单位
	private Long tieshu = 0l;// 药品的贴数
	private String drugName = "";// 药品的名字
	private String usage = "";// 药品的使用方法

	public void recycle(){
		this.drugType = "";
		this.count = 0l;
		this.unit = "";
		this.tieshu = 0l;
		this.drugName = "";
		this.usage = "";
	}
	
	/**
	 * The same as setPropertys for an org.json object (a reply parsed with org.json). A null
	 * object changes nothing.
	 */
	public void loadJson(org.json.JSONObject jo){
		if (jo == null) {
			return;
		}
		// Printing the object to text and parsing it with json-simple yields Long for whole
		// numbers, which is what the casts in setPropertys expect.
		setPropertys((JSONObject) org.json.simple.JSONValue.parse(jo.toString()));
	}

	public void setPropertys(JSONObject jo){
		if (jo == null) {
			return;
		}
		if (null != jo.get("tieshu")) {
			// The value is cast to Long and then unboxed into the long parameter of the setter.
			setTieshu((Long) jo.get("tieshu"));
		}

		if (null != jo.get("count")) {
			setCount((Long) jo.get("count"));
		}

		if (null != jo.get("usage")) {
			setUsage((String) jo.get("usage"));
		}

		if (null != jo.get("unit")) {
			setUnit((String) jo.get("unit"));
		}

		if (null != jo.get("drugName")) {
			setDrugName((String) jo.get("drugName"));
		}

		if (null != jo.get("drugType")) {
			setDrugType((String) jo.get("drugType"));
		}
	}
	
	/**
	 * The field is only ever assigned from a long, so unboxing it here never meets null.
	 */
	public long getTieshu() {
		return tieshu;
	}

	private void setTieshu(long tieshu) {
		this.tieshu = tieshu;
	}

	public String getUsage() {
		return usage;
	}

	private void setUsage(String usage) {
		this.usage = usage;
	}

	public String getUnit() {
		return unit;
	}

	private void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDrugType() {
		return drugType;
	}

	private void setDrugType(String drugType) {
		this.drugType = drugType;
	}

	public long getCount() {
		return count;
	}

	private void setCount(long count) {
		this.count = count;
	}

	public String getDrugName() {
		return drugName;
	}

	private void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "ItemPrescriptionList{" +
				"drugType='" + drugType + '\'' +
				", count=" + count +
				", unit='" + unit + '\'' +
				", tieshu=" + tieshu +
				", drugName='" + drugName + '\'' +
				", usage='" + usage + '\'' +
				'}';
	}
}
