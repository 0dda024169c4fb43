/*
 * Holds one prescription: a byte type, a description and a list of ItemDrug entries. setPropertys
 * fills only type and desc from a json-simple object, and recycle resets all three so the instance
 * can be reused.
 */
package com.star.item;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ItemPrescription{

	private Byte type = 0;
	private String desc = "";
	private ArrayList<ItemDrug> drugList = new ArrayList<>();

	public void setPropertys(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// Byte.decode accepts decimal, 0x hex or leading-zero octal text; a value outside
		// -128..127, such as 200, throws NumberFormatException.
		this.type = jo.get("type") == null ? 0 : Byte
				.decode(String.valueOf(jo.get("type")));
		this.desc = jo.get("desc") == null ? "" : (String) jo.get("desc");
	}

	public void recycle(){
		this.desc = "";
		this.type = 0;
		// Clears the list in place, so a list handed to setDrugList is emptied as well.
		this.drugList.clear();
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ArrayList<ItemDrug> getDrugList() {
		return drugList;
	}

	public void setDrugList(ArrayList<ItemDrug> drugList) {
		this.drugList = drugList;
	}

	@Override
	public String toString() {
		return "ItemPrescription{" +
				"type=" + type +
				", desc='" + desc + '\'' +
				", drugList=" + drugList +
				'}';
	}
}
