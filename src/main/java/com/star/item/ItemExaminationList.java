/*
 * Holds one exam's name, its time in seconds since 1970-01-01, the previous score and a list of
 * result entries, all starting empty or zero. The three scalar fields are filled from a JSON
 * object whose keys match the field names, while the result list is filled only through direct
 * access or its setter; recycle returns the object to its starting state so it can be reused.
 */
package com.star.item;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ItemExaminationList implements Serializable{

	private static final long serialVersionUID = 67L;


	private String examName;		//考试名称
	private long examTime; 				//考试时间 	    (秒)  1970-01-01 00:00:00 到目前为止经过了多少秒
	
	private long oldExamI; 				//上一次考试分数
	
	public ArrayList<ItemExamResultList> examResultList = new ArrayList<ItemExamResultList>();

	
	
	public ItemExaminationList() {
		super();
		examName = "";
		examTime = 0;
		oldExamI = 0;
		examResultList = new ArrayList<ItemExamResultList>();
	}

	


	/**
	 * The same as setPropertys for an org.json object (a reply parsed with org.json). A null
	 * object changes nothing.
	 */
	public void loadJson(org.json.JSONObject jo){
		if (jo == null) {
			return;
		}
		// Round-tripping through text and json-simple makes whole numbers arrive as Long, the type
		// the casts in setPropertys expect.
		setPropertys((JSONObject) org.json.simple.JSONValue.parse(jo.toString()));
	}

	/**
	 * Only keys that are present and non-null are copied, so missing keys keep their current
	 * values; a non-whole number such as 80.5 parses as Double and the Long cast throws
	 * ClassCastException.
	 */
	public void setPropertys(JSONObject resultObject){
		
		if (resultObject != null) {
			if (resultObject.get("examName") != null) {
				setExamName((String) resultObject.get("examName"));
			}
			if (resultObject.get("examTime") != null) {
				setExamTime((Long) resultObject.get("examTime"));
			}
			if (resultObject.get("oldExamI") != null) {
				setOldExamI((Long) resultObject.get("oldExamI"));
			}
		}
		
	}

	
	
	/**
	 * The list is cleared in place, so any reference taken earlier through getExamResultList sees
	 * it emptied too.
	 */
	public void recycle(){
		
		examName = "";
		examTime = 0;
		oldExamI = 0;
		examResultList.clear();
		
	}



	public String getExamName() {
		return examName;
	}


	private void setExamName(String examName) {
		this.examName = examName;
	}





	public long getExamTime() {
		return examTime;
	}


	private void setExamTime(long examTime) {
		this.examTime = examTime;
	}


	public long getOldExamI() {
		return oldExamI;
	}

	private void setOldExamI(long oldExamI) {
		this.oldExamI = oldExamI;
	}

	public ArrayList<ItemExamResultList> getExamResultList() {
		return examResultList;
	}


	/**
	 * Stores the caller's list itself, so later changes by either side are shared.
	 */
	public void setExamResultList(ArrayList<ItemExamResultList> examResultList) {
		this.examResultList = examResultList;
	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	@Override
	public String toString() {
		return "ItemExaminationList [examName=" + examName + ", examTime=" + examTime + ", oldExamI="+ oldExamI + ", examResultList=" + examResultList + "]";
	}




}
