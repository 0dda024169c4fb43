/*
 * Holds a parentIdx, constantIdx and constantName triple plus a checked flag, filled from JSON in
 * one of two key layouts or from a database cursor row. Each string setter ignores null, so a
 * missing key or null value leaves the earlier value in place, and recycle restores the empty
 * defaults.
 */
package com.star.item;

import android.database.Cursor;

import org.json.simple.JSONObject;

public class ConstantItem {
	private String parentIdx = "";
	private String constantIdx = "";
	private String constantName = "";
	
	private boolean isCheck = false;
	
	public String getParentIdx(){
		return parentIdx;
	}
	public void setParentIdx(String value){
		if( value != null ){
			parentIdx = value;
		}
	}
	
	public String getConstantIdx(){
		return constantIdx;
	}
	public void setConstantIdx(String value){
		if( value != null ){
			constantIdx = value;
		}
	}
	
	
	public String getConstantName(){
		return constantName;
	}
	public void setConstantName(String value){
		if( value != null ){
			constantName = value;
		}
	}
	
	public boolean getIsCheck(){
		return isCheck;
	}
	
	public void setIsCheck(boolean value){
		isCheck = value;
	}
	
	
	/**
	 * Maps a text flag onto isCheck: "1" clears it, any other non-null text such as "0" sets it,
	 * and null leaves it unchanged.
	 */
	public void setIsCheck(String value){
		if( value != null ){
			if( value.equals("1") ){
				isCheck = false;
			}
			else{
				isCheck = true;
			}
		}
	}
	
	/**
	 * Leaves isCheck as it was; only the search-key layout below carries the flag, under
	 * "spkType".
	 */
	public void setPropertys(JSONObject jsonData){
		if( jsonData != null ){
			setParentIdx((String)jsonData.get("parentIdx"));
			setConstantIdx((String)jsonData.get("constantIdx"));
			setConstantName((String)jsonData.get("constantName"));
		}
	}
	
	public void setSearchKeyPropertys(JSONObject jsonData){
		if( jsonData != null ){
			setParentIdx((String)jsonData.get("parentIdx"));
			setConstantIdx((String)jsonData.get("spkPIdx"));
			setConstantName((String)jsonData.get("spkContent"));
			setIsCheck((String)jsonData.get("spkType"));
		}
	}
	
	/**
	 * Reads the cursor's current row, so the caller must first move the cursor onto a row. The
	 * parentIdx column is optional and is skipped when absent; the other two columns are read
	 * without that check. Returns false only for a null cursor.
	 */
	public boolean setDBPropertys(Cursor cursor){
		boolean isSuccess = false;
		
		if( cursor != null ){
			if ( cursor.getColumnIndex("parentIdx") != -1 ) {
                setParentIdx(cursor.getString(cursor.getColumnIndex("parentIdx")));
            }
			setConstantIdx(cursor.getString(cursor.getColumnIndex("constantIdx")));
			setConstantName(cursor.getString(cursor.getColumnIndex("constantName")));
			
			isCheck = false;
			
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	public void recycle(){
		parentIdx = "";
		constantIdx = "";
		constantName = "";
		
		isCheck = false;
	}
	
}
