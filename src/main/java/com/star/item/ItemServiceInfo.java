/*
 * Holds one service offer read from JSON: two numeric ids, a title, content text, a cost, a unit,
 * a buyer count and two integral values. setPropertys fills it, copyData builds a separate
 * instance field by field, and recycle restores the constructor's empty values so an instance can
 * be reused. Every field has a plain getter and setter with no checks.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemServiceInfo {

	private long buyUserCount;			// 购买人数
	private String servContent;			// 服务描述
	private double servCost;			// 服务收费
	private long integralFlag;			// 是否接收以币支付
	private long integralMax;			// 可用币数量
	private long servIdx;
	private long servKindIdx;
	private String servTitle;			// 服务标题
	private long servUnit;				// 计费单位
	
	public ItemServiceInfo(){
		buyUserCount = 0;
		servContent = "";
		servCost = 0;
		integralFlag = 0;
		integralMax = 0;
		servIdx = 0;
		servKindIdx = 0;
		servTitle = "";
		servUnit = 0;
	}
	/**
	 * A null object leaves every field as it was. Otherwise each field is overwritten, and a key
	 * that is missing or maps to null resets it to 0 or "". The JSON keys differ from the field
	 * names: title, cost, unit and content feed servTitle, servCost, servUnit and servContent.
	 * Present values must match the cast exactly, since json-simple reads whole numbers as Long
	 * and decimals as Double. For example cost must be written as 12.0 rather than 12, because 12
	 * parses to a Long and the Double cast throws ClassCastException.
	 */
	public void setPropertys(JSONObject obj){
		if (obj != null){
			servIdx = (obj.get("servIdx") == null) ? 0:(Long)obj.get("servIdx");
			servKindIdx = (obj.get("servKindIdx") == null) ? 0:(Long)obj.get("servKindIdx");
			servTitle = (obj.get("title") == null) ? "":(String)obj.get("title");
			servCost = (obj.get("cost") == null) ? 0:(Double)obj.get("cost");
			servUnit = (obj.get("unit") == null) ? 0:(Long)obj.get("unit");
			servContent=(obj.get("content") == null) ? "":(String)obj.get("content");
			buyUserCount = (obj.get("buyUserCount") == null) ? 0:(Long)obj.get("buyUserCount");
			integralMax = (obj.get("integralMax") == null) ? 0:(Long)obj.get("integralMax");
			integralFlag = (obj.get("integralFlag") == null) ? 0:(Long)obj.get("integralFlag");
		}
	}
	
	/**
	 * Goes through the setters to the same values the constructor sets, so a recycled instance
	 * holds what a new one holds.
	 */
	public void recycle(){
		this.setServIdx(0);
		this.setServKindIdx(0);
		this.setServTitle("");
		this.setServCost(0);
		this.setServUnit(0);
		this.setServContent("");
		this.setBuyUserCount(0);
		this.setIntegralFlag(0);
		this.setIntegralMax(0);
	}
	/**
	 * Builds a new instance and copies all nine fields through the getters and setters. The
	 * strings are immutable, so sharing them does not tie the copy to info. A null info throws
	 * NullPointerException at the first getter.
	 */
	public static ItemServiceInfo copyData(ItemServiceInfo info){
		
	       ItemServiceInfo tmp = new ItemServiceInfo();  
	         
	       tmp.setServContent(info.getServContent());
	       tmp.setServCost(info.getServCost());
	       tmp.setServIdx(info.getServIdx());
	       tmp.setServKindIdx(info.getServKindIdx());
	       tmp.setServTitle(info.getServTitle());
	       tmp.setServUnit(info.getServUnit());
	       tmp.setBuyUserCount(info.getBuyUserCount());
	       tmp.setIntegralFlag( info.getIntegralFlag());
	       tmp.setIntegralMax( info.getIntegralMax());
	       
	       return tmp;
	}
	
	public long getBuyUserCount() {
		return buyUserCount;
	}

	public void setBuyUserCount(long buyUserCount) {
		this.buyUserCount = buyUserCount;
	}

	public long getServIdx() {
		return servIdx;
	}

	public void setServIdx(long servIdx) {
		this.servIdx = servIdx;
	}

	public long getServKindIdx() {
		return servKindIdx;
	}

	public void setServKindIdx(long servKindIdx) {
		this.servKindIdx = servKindIdx;
	}

	public String getServTitle() {
		return servTitle;
	}

	public void setServTitle(String servTitle) {
		this.servTitle = servTitle;
	}

	public double getServCost() {
		return servCost;
	}

	public void setServCost(double servCost) {
		this.servCost = servCost;
	}

	public long getIntegralMax() {
		return integralMax;
	}

	public void setIntegralMax(long integralMax) {
		this.integralMax = integralMax;
	}

	public long getIntegralFlag() {
		return integralFlag;
	}

	public void setIntegralFlag(long integralFlag) {
		this.integralFlag = integralFlag;
	}

	public long getServUnit() {
		return servUnit;
	}

	public void setServUnit(long servUnit) {
		this.servUnit = servUnit;
	}

	public String getServContent() {
		return servContent;
	}

	public void setServContent(String servContent) {
		this.servContent = servContent;
	}
	@Override
	public String toString() {
		return "ItemServiceInfo [buyUserCount=" + buyUserCount
				+ ", servContent=" + servContent + ", servCost=" + servCost
				+ ", integralFlag=" + integralFlag + ", integralMax="
				+ integralMax + ", servIdx=" + servIdx + ", servKindIdx="
				+ servKindIdx + ", servTitle=" + servTitle + ", servUnit="
				+ servUnit + "]";
	}
	
}
