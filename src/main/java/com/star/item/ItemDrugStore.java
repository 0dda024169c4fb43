/*
 * Holds one drug store's id, coordinates and contact details, all as strings. The JSON objects it
 * is parsed from may name five of the fields either plainly or with a "drug" prefix. recycle
 * empties every field, and copyData copies all eight into a new instance.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemDrugStore {
	private String address = "";
	private String drugIdx = "";
	/**
	 * Latitude and longitude stay as text, so callers must parse them before any numeric use.
	 */
	private String drugLat = "";
	private String drugLong = "";
	private String email = "";
	private String image = "";
	private String name ="";
	private String phone = "";
	
	/**
	 * Overwrites all eight fields from one object; a null object changes nothing. A non-string
	 * value under any key throws ClassCastException at its cast.
	 */
	public void setPropertys(JSONObject jsonData){
		if( jsonData != null ){
			// These three keys have only one spelling, so an absent key resets its field to "".
			drugIdx = jsonData.get("drugIdx") == null?"":(String)jsonData.get("drugIdx");
			drugLat = jsonData.get("drugLat") == null?"":(String)jsonData.get("drugLat");
			drugLong = jsonData.get("drugLong") == null?"":(String)jsonData.get("drugLong");
			
			// For address, email, name, image and phone the plain key wins over the prefixed one.
			// For example, {"name":"B","drugName":"A"} gives "B", {"drugName":"A"} gives "A", and
			// neither key gives "", so the field is always overwritten.
			if( jsonData.get("address") == null && jsonData.get("drugAddress") == null){
				address = "";
			}
			else{
				
				if( jsonData.get("address") != null ){
					address = (String)jsonData.get("address");
				}
				else if( jsonData.get("drugAddress") != null  ){
					address = (String)jsonData.get("drugAddress");
				}
			}
			
			if( jsonData.get("email") == null && jsonData.get("drugEmail") == null){
				email = "";
			}
			else{
				
				if( jsonData.get("email") != null ){
					email = (String)jsonData.get("email");
				}
				else if( jsonData.get("drugEmail") != null  ){
					email = (String)jsonData.get("drugEmail");
				}
			}
			
			if( jsonData.get("name") == null && jsonData.get("drugName") == null){
				name = "";
			}
			else{
				if( jsonData.get("name") != null ){
					name = (String)jsonData.get("name");
				}
				else if( jsonData.get("drugName") != null ){
					name = (String)jsonData.get("drugName");
				}
			}
			if( jsonData.get("image") == null && jsonData.get("drugImage") == null){
				image = "";
			}
			else{
				if( jsonData.get("image") != null ){
					image = (String)jsonData.get("image");
				}
				else if( jsonData.get("drugImage") != null ){
					image = (String)jsonData.get("drugImage");
				}
			}
			if( jsonData.get("phone") == null && jsonData.get("drugPhone") == null){
				phone = "";
			}
			else{
				
				if( jsonData.get("phone") != null ){
					phone = (String)jsonData.get("phone");
				}
				else if( jsonData.get("drugPhone") != null ){
					phone = (String)jsonData.get("drugPhone");
				}
			}
		}
	}

	public void recycle(){
		address = "";
		drugIdx = "";
		drugLat = "";
		drugLong = "";
		email = "";
		image = "";
		name ="";
		phone = "";
	}

	/**
	 * data must not be null, since its getters are called without a check.
	 */
	public static ItemDrugStore copyData(ItemDrugStore data){
		ItemDrugStore tmp = new ItemDrugStore();
		tmp.setAddress(data.getAddress());
		tmp.setDrugIdx(data.getDrugIdx());
		tmp.setDrugLat(data.getDrugLat());
		tmp.setDrugLong(data.getDrugLong());
		tmp.setEmail(data.getEmail());
		tmp.setImage(data.getImage());
		tmp.setName(data.getName());
		tmp.setPhone(data.getPhone());
		return tmp;
	}

	public String getAddress() {
		return address;
	}
	
	/**
	 * Setters store null as given, unlike setPropertys, which turns missing values into "".
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getDrugIdx() {
		return drugIdx;
	}
	
	public void setDrugIdx(String drugIdx) {
		this.drugIdx = drugIdx;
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
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
