/*
 * Holds five long values for one grade entry, parsed from a json-simple JSONObject by setPropertys
 * and otherwise read and written through plain accessors.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemGradeInfo {
	
	private long gradeIdx = 0;
	
	private long cost = 0;
	
	private long rate = 0;
	
	private long integralMax = 0;
	
	private long integralFlag = 0;
	
	/**
	 * Every field is overwritten, with 0 for an absent key, so no value from an earlier call
	 * survives; a null obj changes nothing. A value that is not a Long, such as 2.5, throws
	 * ClassCastException on the cast.
	 */
	public void setPropertys(JSONObject obj) {
		if (obj!=null) {
			this.gradeIdx = obj.get("gradeIdx")==null ? 0 : (long)obj.get("gradeIdx");
			this.cost = obj.get("cost")==null ? 0 : (long)obj.get("cost");
			this.rate = obj.get("rate")==null ? 0 : (long)obj.get("rate");
			this.integralMax = obj.get("integralMax")==null ? 0 : (long)obj.get("integralMax");
			this.integralFlag = obj.get("integralFlag")==null ? 0 : (long)obj.get("integralFlag");
		}
	}

	public long getGradeIdx() {
		return gradeIdx;
	}

	public void setGradeIdx(long gradeIdx) {
		this.gradeIdx = gradeIdx;
	}

	public long getCost() {
		return cost;
	}

	public void setCost(long cost) {
		this.cost = cost;
	}

	public long getRate() {
		return rate;
	}

	public void setRate(long rate) {
		this.rate = rate;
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
}
