/*
 * Models one talk item with its writer, content, images and praise list. It is filled from a JSON
 * object by setPropertys or from a database cursor row by setPropertyWithSQL, and saved through
 * the SQL text built by getInsertItemSQL and getUpdateZanListSQL for table tb_pengyouquan. The
 * praise list is kept twice: as the comma-separated praiseList string and as the parsed
 * arrayPraise list. setIZan and removeIZan change the string and then reparse the list. isPraise
 * is not computed on load, so call setIsPraise after arrayPraise is set, or set it directly with
 * setZanState. Most setters ignore null.
 */
package com.star.item;

import android.database.Cursor;

import com.selrivo.util.MyUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class TalkItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public String personIdx;			// 发送者的编号
	public String personName;			// 发送者的名字
	public String talkIdx;				// 说说的编号
	public String talkType;				// 说说的类型
	public String talkContent;			// 说说的内容
	public String talkSpecStr;			// 图片或者是音频或者是视频的地址信息
	public String[] talkSpec;
	public ArrayList<String> arrayImage;
	public String talkImage;
	public String talkRegTime;			// 说说的时间
	public String praiseList;
	public ArrayList<String> arrayPraise;
	public String other;
	public boolean isPraise;
	public ArrayList<ItemPYQComment> arrayComment;
	
	/**
	 * The copy shares the talkSpec array with info. The image and praise entries are added into
	 * the copy's own new lists; if a source list is null, the exception is swallowed and the
	 * copying stops, which skips arrayPraise too when arrayImage fails. arrayComment stays empty
	 * in the copy.
	 */
	public static TalkItem copyData(TalkItem info){
		
		TalkItem tmp = new TalkItem();
       
		tmp.personIdx = info.personIdx;
		tmp.personName = info.personName;
		tmp.talkIdx = info.talkIdx;
		tmp.talkType = info.talkType;
		tmp.talkContent = info.talkContent;
		tmp.talkSpecStr = info.talkSpecStr;
		tmp.talkSpec = info.talkSpec;
		tmp.praiseList = info.praiseList;
		tmp.isPraise = info.isPraise;
		try {
			tmp.arrayImage.addAll(info.arrayImage);
			tmp.arrayPraise.addAll(info.arrayPraise);
		} catch (Exception e) {
		}
		tmp.talkRegTime = info.talkRegTime;
		tmp.other = info.other;
		tmp.setTalkImage(info.getTalkImage());
		
		return tmp;
	}
	
	
	/**
	 * talkType starts as "0", but recycle sets it to "".
	 */
	public TalkItem(){
		personIdx = "";
		personName = "";
		talkIdx = "";
		talkType = "0";
		talkContent = "";
		talkSpecStr = "";
		talkSpec = null;
		arrayImage = new ArrayList<String>();
		talkImage = "";
		talkRegTime = "";
		praiseList = "";
		arrayPraise = new ArrayList<String>();
		other = "";
		isPraise = false;
		arrayComment = new ArrayList<ItemPYQComment>();
	}

	public String getTalkImage() {
		return talkImage;
	}
	public void setTalkImage(String talkImage) {
		if (talkImage != null){
			this.talkImage = talkImage;
		}
	}
	public void setPersonIdx(String str){
		if (str != null){
			this.personIdx = str;
		}
	}
	public String getTalkSpecStr() {
		return talkSpecStr;
	}

	public void setTalkSpecStr(String talkSpecStr) {
		if (talkSpecStr != null){
			this.talkSpecStr = talkSpecStr;
		}
	}

	public String[] getTalkSpec() {
		return talkSpec;
	}

	public void setTalkSpec(String[] talkSpec) {
		if (talkSpec != null){
			this.talkSpec = talkSpec;
		}
	}

	public ArrayList<String> getArrayImage() {
		return arrayImage;
	}

	public void setArrayImage(ArrayList<String> arrayImage) {
		if (arrayImage != null){
			this.arrayImage = arrayImage;
		}
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getPersonIdx(){
		return personIdx;
	}
	public String getPersonName(){
		return this.personName;
	}
	
	public String getPraiseList() {
		return praiseList;
	}


	/**
	 * Unlike most setters here, this one accepts null. It also leaves arrayPraise alone, so call
	 * setArrayPraise afterwards to keep the two in step.
	 */
	public void setPraiseList(String praiseList) {
		this.praiseList = praiseList;
	}


	public String getTalkIdx() {
		return talkIdx;
	}


	public String getTalkType() {
		return talkType;
	}


	public String getTalkContent() {
		return talkContent;
	}


	public String getTalkRegTime() {
		return talkRegTime;
	}
	
	public String getOther(){
		return other;
	}


	public void setPersonName(String str){
		if (str != null){
			this.personName = str;
		}
	}


	public void setTalkIdx(String talkIdx) {
		if (talkIdx != null){
			this.talkIdx = talkIdx;
		}
	}


	public void setTalkType(String talkType) {
		if (talkType != null){
			this.talkType = talkType;
		}
	}


	public void setTalkContent(String talkContent) {
		if (talkContent != null){
			this.talkContent = talkContent;
		}
	}

	
	/**
	 * Keeps the raw text in talkSpecStr and splits it on commas into talkSpec, so "a.jpg,b.jpg"
	 * gives two entries. It then rebuilds arrayImage through MyUtil.getImageArray; talkImage is
	 * not changed.
	 */
	public void setTalkSpec(String talkSpec) {
		if (talkSpec != null){
			this.talkSpecStr = talkSpec;
			this.talkSpec = talkSpec.split(",");
			arrayImage = MyUtil.getImageArray(talkSpec);
		}
	}

	public void setArrayPraise(String praiseList) {
		if (praiseList != null){
			arrayPraise = MyUtil.getImageArray(praiseList);
		}
	}
	
	public ArrayList<String> getArrayPraise(){
		return arrayPraise;
	}
	
	public void setTalkRegTime(String talkRegTime) {
		if (talkRegTime != null){
			this.talkRegTime = talkRegTime;
		}
	}

	public boolean getIsPraise(){
		return this.isPraise;
	}
	public void setZanState(boolean bb){
		this.isPraise = bb;
	}
	/**
	 * Sets isPraise to true when any entry in arrayPraise equals myIdx, and to false otherwise,
	 * including when the list is empty. It reads only arrayPraise.
	 */
	public void setIsPraise(String myIdx) {
		boolean isIZan = false;
		for (int i = 0;i < arrayPraise.size();i++)
		{
			if (arrayPraise.get(i).equals(myIdx))
			{
				isIZan = true;
			}
		}
		
		this.isPraise = isIZan;
	}
	
	/**
	 * Adds userID once and then reparses arrayPraise; isPraise is not touched. With "3,7", adding
	 * "5" gives "3,7,5", while adding "7" keeps the string and only refreshes the list. An empty
	 * or null list becomes just userID, which then matches in the loop and returns.
	 */
	public void setIZan(String userID){
		if ((this.praiseList == null) || (this.praiseList.equals(""))){
			this.praiseList = userID;
		}
        
		String[] arr = this.praiseList.split(",");
        
		for (String sss:arr){
		     try{   
				if (sss.equals(userID)){
					setArrayPraise(this.praiseList);
					return ;
				}
		     }
		     catch(Exception e){
		    	 continue;
		     }
		}
		
		this.praiseList = this.praiseList + "," + userID;
		setArrayPraise(this.praiseList);
	}
	/**
	 * Drops every entry equal to my_ID and keeps the rest in order, so "3,5,7" without "5" gives
	 * "3,7". Removing the only entry leaves "" rather than null.
	 */
	public void removeIZan(String my_ID){
		if ((this.praiseList == null) || (this.praiseList.equals(""))){
			return;
		}
		
		String[] arr = this.praiseList.split(",");
		
		String retStr = null;
        for(String s:arr){
        	if (!s.equals(my_ID)){
        		if (retStr == null){
        			retStr = s;
        		}
        		else{
        			retStr += ("," + s);
        		}
        	}
        }
        
        if (retStr == null){
        	retStr = "";
        }
        this.praiseList = retStr;
        setArrayPraise(this.praiseList);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal.
	private static String escapeSql(String value){
		return (value == null) ? null : value.replace("'", "''");
	}

	// Writes an integer value as is and any other value as a quoted SQL literal.
	private static String sqlInteger(String value){
		// "-12" passes through unquoted, while "12a" becomes '12a'. A null value skips the match
		// and becomes 'null'.
		if (value != null && value.matches("-?\\d+")){
			return value;
		}
		return "'" + escapeSql(value) + "'";
	}

	/**
	 * Stores the current praiseList for the row that matches both my_ID and talkIdx, so call it
	 * after setIZan or removeIZan. A null praiseList is written as the text null.
	 */
	public String getUpdateZanListSQL(String my_ID){
		
	   StringBuffer buf = new StringBuffer("");
	   buf.append("UPDATE tb_pengyouquan ");
	   buf.append("SET fd_praiseList='").append(escapeSql(this.getPraiseList())).append("' ");
	   buf.append("WHERE fd_myIdx='").append(escapeSql(my_ID)).append("' ");
	   buf.append("AND fd_talkIdx=").append(sqlInteger(this.talkIdx));

	   return buf.toString();
	}
	public void setOther(String other){
		if (other != null){
			this.other = other;
		}
	}
	
	/**
	 * The column list and the value list must stay in the same order. fd_talkImage receives
	 * talkImage, but setPropertyWithSQL reads it back through setTalkSpec. After a reload,
	 * talkSpecStr, talkSpec and arrayImage hold that value while talkImage keeps its old one.
	 */
	public String getInsertItemSQL(String my_ID)
	{
		StringBuffer buffer = new StringBuffer("INSERT INTO tb_pengyouquan (");
		buffer.append("fd_praiseList,");
		buffer.append("fd_myIdx,");
		buffer.append("fd_talkIdx,");
		buffer.append("fd_writerIdx,");
		buffer.append("fd_writerName,");
		buffer.append("fd_talkContent,");
		buffer.append("fd_talkImage,");
		buffer.append("fd_talkTime,");
		buffer.append("fd_talkType,");
	    buffer.append("fd_other)");
	    buffer.append(" VALUES ('");
	    buffer.append(escapeSql(getPraiseList())).append("','");
	    buffer.append(escapeSql(my_ID)).append("',");
	    buffer.append(sqlInteger(getTalkIdx())).append(",'");
	    buffer.append(escapeSql(getPersonIdx())).append("','");
	    buffer.append(escapeSql(getPersonName())).append("','");
	    buffer.append(escapeSql(getTalkContent())).append("','");
	    buffer.append(escapeSql(getTalkImage())).append("','");
	    buffer.append(escapeSql(getTalkRegTime())).append("','");
	    buffer.append(escapeSql(getTalkType())).append("','");
	    buffer.append(escapeSql(getOther())).append("')");
	      
		return buffer.toString();
	}
	
	/**
	 * The cursor must sit on a row that has these columns. fd_praiseList is read twice, to fill
	 * both the string and the parsed list. fd_talkIdx is read as a long and turned back into text.
	 */
	public void setPropertyWithSQL(Cursor c)
	{
		this.setPraiseList(c.getString(c.getColumnIndex("fd_praiseList")));
		this.setArrayPraise(c.getString(c.getColumnIndex("fd_praiseList")));
		this.setTalkIdx(String.valueOf((c.getLong(c.getColumnIndex("fd_talkIdx")))));
		this.setPersonIdx(c.getString(c.getColumnIndex("fd_writerIdx")));
		
		this.setPersonName(c.getString(c.getColumnIndex("fd_writerName")));
		this.setTalkContent(c.getString(c.getColumnIndex("fd_talkContent")));
		this.setTalkSpec(c.getString(c.getColumnIndex("fd_talkImage")));
		this.setTalkRegTime(c.getString(c.getColumnIndex("fd_talkTime")));
		this.setTalkType(c.getString(c.getColumnIndex("fd_talkType")));
		this.setOther(c.getString(c.getColumnIndex("fd_other")));
	}
	
	/**
	 * A null object changes nothing, and every present value must be a String or the cast throws.
	 * A missing key keeps the current value, except talkPraiseList: praiseList becomes null while
	 * arrayPraise keeps its old entries. talkImage feeds both talkImage and the parsed image
	 * fields.
	 */
	public void setPropertys(JSONObject obj){
		if (obj != null){
			setOther((String)obj.get("other"));
			setTalkContent((String)obj.get("talkContent"));
			setTalkIdx((String)obj.get("talkFriendIdx"));
			setTalkImage((String)obj.get("talkImage"));
			setTalkSpec((String)obj.get("talkImage"));
			setPraiseList((String)obj.get("talkPraiseList"));
			setArrayPraise((String)obj.get("talkPraiseList"));
			setTalkRegTime((String)obj.get("talkTime"));
			setTalkType((String)obj.get("talkType"));
			setPersonIdx((String)obj.get("writerIdx"));
			setPersonName((String)obj.get("writerName"));
		}
	}
	
	/**
	 * The lists are cleared in place, so any holder of arrayImage or arrayPraise sees them empty.
	 * talkSpecStr, talkSpec and arrayComment keep their values.
	 */
	public void recycle(){
		this.personIdx = "";
		this.personName = "";
		this.talkIdx = "";
		this.talkType = "";
		this.talkContent = "";
		this.talkRegTime = "";
		this.arrayImage.clear();
		this.arrayPraise.clear();
		this.praiseList = "";
		this.other = "";
		this.talkImage = "";
		this.isPraise = false;
	}
}
