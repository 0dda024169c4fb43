package com.star.item;

import org.json.simple.JSONObject;

public class ItemGijung {
	
	private String use = "";
	private double money = 0;
	
	public void setPropertys(JSONObject obj) {
		if (obj!=null) {
			// The use field is read from the "title" key, not "use".
			this.use = (obj.get("title")!=null ? (String)obj.get("title") : "");
			// A whole number such as 5 parses as Long and 5.0 parses as Double,
			// so the value is read as a Number.
			this.money = (obj.get("money")!=null ? ((Number)obj.get("money")).doubleValue() : 0.0);
		}
	}
	
	public static ItemGijung copyData(ItemGijung info) {
		ItemGijung tmp = new ItemGijung();
		tmp.setMoney(info.getMoney());
		tmp.setUse(info.getUse());
		
		return tmp;
	}
	
	public void recycle() {
		this.use = "";
		this.money = 0;
	}
	
	public String getUse() {
		return use;
	}
	public void setUse(String use) {
		this.use = use;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}	
}
