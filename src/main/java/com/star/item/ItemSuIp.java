/*
 * Holds one payment record: a title, a kind value, a payTime stamp and a pay amount. setPropertys
 * fills it from JSON, copyData duplicates it and recycle restores the constructor's empty values.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemSuIp {

	/**
	 * 服务名称
	 */
	private String title;
	/**
	 * 客户端定义值
	 */
	private long kind;
	/**
	 * 记录时间戳
	 */
	private long payTime;
	/**
	 * 充值金额
	 */
	private double pay;
	
	public ItemSuIp(){
		title = "";
		kind = 0;
		payTime = 0;
		pay = 0;
	}
	/**
	 * A null object changes nothing, and a missing key resets its field to "" or 0. kind and
	 * payTime must be Long and pay must be Double, or the cast throws ClassCastException.
	 */
	public void setPropertys(JSONObject obj){
		if (obj != null){
			title = (obj.get("title") == null) ? "":(String)obj.get("title");
			kind = (obj.get("kind") == null) ? 0:(Long)obj.get("kind");
			payTime = (obj.get("payTime") == null) ? 0:(Long)obj.get("payTime");
			pay = (obj.get("pay") == null) ? 0:(Double)obj.get("pay");
		}
		
	}
	
	/**
	 * A null info throws NullPointerException at the first getter.
	 */
	public static ItemSuIp copyData(ItemSuIp info){
		
		ItemSuIp tmp = new ItemSuIp();
		
		tmp.setKind(info.getKind());
		tmp.setPay(info.getPay());
		tmp.setPayTime(info.getPayTime());
		tmp.setTitle(info.getTitle());
		
	     return tmp;
	}
	
	public void recycle(){
		title = "";
		kind = 0;
		payTime = 0;
		pay = 0;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getKind() {
		return kind;
	}
	public void setKind(long kind) {
		this.kind = kind;
	}
	public long getPayTime() {
		return payTime;
	}
	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}
	public double getPay() {
		return pay;
	}
	public void setPay(double pay) {
		this.pay = pay;
	}
	
}
