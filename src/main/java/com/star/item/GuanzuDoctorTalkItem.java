/*
 * Holds one talk post with writer details, text, images, counts and a comma-separated list of user
 * indexes who praised it. Instances are filled from a JSON object or from a tb_forum cursor row,
 * duplicated with copyData, and emptied with recycle. SQL strings that insert or update the
 * matching tb_forum row are built from the fields, and every statement ties the row to the current
 * user's index from MyGlobal. The praise list is edited in memory by setIZan and removeIZan and
 * then saved with getUpdateZanListSQL.
 */
package com.star.item;

import android.database.Cursor;

import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class GuanzuDoctorTalkItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long talkCarefulIdx;
	private long writerSex;
	private long writerFlag;
	private long writerIdx;		//作者序列号
	private String writerName;	//作者名字

	private long commCount;
	private String content;
	private String image;
	private long praiseCount;
	private long _time;
	private String title;
	/**
	 * Starts as "0" from the constructor, but recycle sets it to "".
	 */
	private String isFavor;	//是否收藏
	
	/**
	 * User indexes joined by commas, for example "3,7,9"; isIZan, setIZan and removeIZan compare
	 * each token as an exact string.
	 */
	private String praiseList;

	/**
	 * Image list built from the image string by MyUtil.getImageArray in setTalkSpec; it is empty
	 * until an image string arrives.
	 */
	public ArrayList<String> arrayImage;
	
	/**
	 * Only keys that are present change a field, so absent keys keep their current values. Numbers
	 * are cast to Long, which matches how json-simple parses integers; a numeric value of another
	 * type would throw ClassCastException.
	 */
	public void setPropertys(JSONObject ss){
		if(ss==null)return;

		if(ss.get("writerIdx")!=null)this.setWriterIdx((Long)ss.get("writerIdx"));
		if(ss.get("writerSex")!=null)this.setWriterSex((Long)ss.get("writerSex"));
		if(ss.get("writerName")!=null)this.setWriterName((String)ss.get("writerName"));
		if(ss.get("talkIdx")!=null)this.setTalkCarefulIdx((Long)ss.get("talkIdx"));
		if(ss.get("content")!=null)this.setContent((String)ss.get("content"));
		if(ss.get("time")!=null)this.set_time((Long)ss.get("time"));
		// setTalkSpec already stores image, splits it and rebuilds arrayImage, so the setImage
		// call that follows stores the same string again.
		if(ss.get("image")!=null)this.setTalkSpec((String)ss.get("image"));
		if(ss.get("image")!=null)this.setImage((String)ss.get("image"));
		if(ss.get("praiseCount")!=null)this.setPraiseCount((Long)ss.get("praiseCount"));
		if(ss.get("commCount")!=null)this.setCommCount((Long)ss.get("commCount"));
		if(ss.get("title")!=null)this.setTitle((String)ss.get("title"));
		if(ss.get("writerFlag")!=null)this.setWriterFlag((Long)ss.get("writerFlag"));
		if(ss.get("praiseList")!=null)this.setPraiseList((String)ss.get("praiseList"));
		if(ss.get("isFavor")!=null)this.setIsFavor((String)ss.get("isFavor"));
	}
	
	/**
	 * The image string split on commas; it stays null until an image string is set.
	 */
	private String [] talkSpec;
	/**
	 * A null argument leaves image, talkSpec and arrayImage unchanged.
	 */
	private void setTalkSpec(String aaa){
		if(aaa!=null){
			image=aaa;
			talkSpec=aaa.split(",");
			this.arrayImage = MyUtil.getImageArray(aaa);
		}
	}
	
	public GuanzuDoctorTalkItem(){
		talkCarefulIdx = 0;
		writerFlag = 0;
		writerIdx = 0;
		writerSex=0;
		writerName = "";
		commCount	=0;

		content = "";
		image   = "";
		
		praiseCount=0;
		_time=0;
		title = "";
		isFavor="0";
		this.praiseList = "";
		
		arrayImage = new ArrayList<String>();
		talkSpec=null;
	}
	
	/**
	 * 回收数据，将数据变空
	 */
	public void recycle(){
		talkCarefulIdx  = 0;
		writerFlag		= 0;
		writerIdx		= 0;
		writerSex		= 0;
		writerName		= "";
		commCount		= 0;
		content			= "";
		image			= "";
		praiseCount		= 0;
		_time			= 0;
		title			= "";
		isFavor			= "";
		this.praiseList	= "";
		
		// The list is cleared in place rather than replaced, so any other holder of the same list
		// reference also sees it emptied.
		arrayImage.clear();
		talkSpec		= null;
	}
	
	
	/**
	 * 复制数据
	 */
	public static GuanzuDoctorTalkItem copyData(GuanzuDoctorTalkItem item){
		GuanzuDoctorTalkItem teacaGedaherItem = new GuanzuDoctorTalkItem();
		teacaGedaherItem.set_time(item.get_time());
		// This shares the source's list. When the source image is not null, the setTalkSpec call
		// below replaces it with the result of MyUtil.getImageArray.
		teacaGedaherItem.setArrayImage(item.getArrayImage());
		teacaGedaherItem.setCommCount(item.getCommCount());
		teacaGedaherItem.setContent(item.getContent());
		teacaGedaherItem.setImage(item.getImage());
		teacaGedaherItem.setPraiseCount(item.getPraiseCount());
		teacaGedaherItem.setTalkCarefulIdx(item.getTalkCarefulIdx());
		teacaGedaherItem.setTalkSpec(item.getImage());
		teacaGedaherItem.setTitle(item.getTitle());
		teacaGedaherItem.setWriterFlag(item.getWriterFlag());
		teacaGedaherItem.setWriterIdx(item.getWriterIdx());
		teacaGedaherItem.setWriterName(item.getWriterName());
		teacaGedaherItem.setWriterSex(item.getWriterSex());
		teacaGedaherItem.setPraiseList(item.getPraiseList());
		teacaGedaherItem.setIsFavor(item.getIsFavor());
		return teacaGedaherItem;
	}
	
	/**
	 * Reads the current row. getColumnIndex returns -1 for a missing column, and reading at -1
	 * throws. isFavor is not stored in this table, so it keeps its previous value.
	 */
	public void setPropertyWithSQL(Cursor cur){
		this.set_time(cur.getLong(cur.getColumnIndex("fd_forumTime")));
		this.setCommCount(cur.getLong(cur.getColumnIndex("fd_commCount")));
		this.setContent(cur.getString(cur.getColumnIndex("fd_content")));
		this.setImage(cur.getString(cur.getColumnIndex("fd_images")));
		this.setPraiseCount(cur.getLong(cur.getColumnIndex("fd_okCount")));
		this.setTalkCarefulIdx(cur.getLong(cur.getColumnIndex("fd_forumIdx")));
		this.setTalkSpec(cur.getString(cur.getColumnIndex("fd_images")));
		this.setTitle(cur.getString(cur.getColumnIndex("fd_title")));
		this.setWriterFlag(cur.getLong(cur.getColumnIndex("fd_writerFlag")));
		this.setWriterIdx(cur.getLong(cur.getColumnIndex("fd_writerIdx")));
		this.setWriterSex(cur.getLong(cur.getColumnIndex("fd_writerSex")));
		this.setWriterName(cur.getString(cur.getColumnIndex("fd_writerName")));
		this.setPraiseList(cur.getString(cur.getColumnIndex("fd_praiseList")));
	}
	
	/**
	 * 将单引号转义，用于SQL字符串字面量
	 */
	private static String escapeSql(String value){
		if(value == null)return null;
		return value.replace("'", "''");
	}
	
	/**
	 * The fifteen column names and the values must stay in the same order. Each append ends with
	 * the opening quote of the next value, for example VALUES ('5',0,'',12,'3',... The row always
	 * gets myFlag 0 and an empty doctorIdx.
	 */
	public String getInsertItemSQL(){
		StringBuffer buf = new StringBuffer("INSERT INTO tb_forum (");

		buf.append("fd_myIdx,");
		buf.append("fd_myFlag,");
		buf.append("fd_doctorIdx,");
		
		buf.append("fd_forumIdx,");
		buf.append("fd_writerIdx,");
		buf.append("fd_writerFlag,");
		buf.append("fd_writerName,");

		buf.append("fd_title,");
		buf.append("fd_content,");
		buf.append("fd_images,");
		
		buf.append("fd_forumTime,");
		buf.append("fd_commCount,");
		buf.append("fd_writerSex,");
		buf.append("fd_praiseList,");
		buf.append("fd_okCount)");
		
		buf.append(" VALUES ('");
		buf.append(MyGlobal.getInstance().user.getUserIdx()).append("',");
		
		buf.append("0").append(",'");
		buf.append("").append("',");
		
		buf.append(this.getTalkCarefulIdx()).append(",'");
		buf.append(this.getWriterIdx()).append("','");
		buf.append(this.getWriterFlag()).append("','");
		buf.append(escapeSql(this.getWriterName())).append("','");
		
		buf.append(escapeSql(this.getTitle())).append("','");
		buf.append(escapeSql(this.getContent())).append("','");
		buf.append(escapeSql(this.getImage())).append("','");
		
		buf.append(this.get_time()).append("','");
		buf.append(this.getCommCount()).append("','");
		buf.append(this.getWriterSex()).append("','");
		buf.append(escapeSql(this.getPraiseList())).append("','");
		buf.append(this.getPraiseCount()).append("')");
		return buf.toString();
	}
	
	/**
	 * 文章的留言数记入成
	 */
	public String getUpdateCommentCountSQL(String doctorIdx, String myFlag){
		StringBuffer buf = new StringBuffer("UPDATE tb_forum ");
		
		buf.append("SET fd_commCount='").append(commCount).append("' WHERE fd_myIdx='");
		buf.append(MyGlobal.getInstance().user.getUserIdx()).append("' and fd_myFlag='");
		buf.append(escapeSql(myFlag)).append("' and fd_doctorIdx='");
		buf.append(escapeSql(doctorIdx)).append("' and fd_forumIdx=");
		buf.append(talkCarefulIdx);
		
		return buf.toString();
	}
	
	public boolean isIZan(){
		// Splits the list and compares each token with the user index. For example, "12,5" matches
		// user "5", but "15" does not.
		if(praiseList == null || praiseList.equals(""))return false;
		
		String [] ss = praiseList.split(",");
		for(String sss:ss){
			try{
				if(sss.equals(MyGlobal.getInstance().user.getUserIdx()))return true;
			}catch(Exception ex){
				
			}
		}
		return false;
	}
	
	/**
	 * When the list is empty, it becomes the user index, and the loop then finds it and returns.
	 * Otherwise the index is appended only if it is not already present, so "3" for user 7 becomes
	 * "3,7". praiseCount is not changed here.
	 */
	public void setIZan(){
		String tmp = MyGlobal.getInstance().user.getUserIdx();
		if(praiseList==null || praiseList.equals(""))praiseList = tmp;

		String [] ss = praiseList.split(",");
		for(String sss:ss){
			try{
				if(sss.equals(tmp))return;
			}catch(Exception ex){	
			}
		}
		
		praiseList += ","+ tmp;
	}
	
	/**
	 * Rebuilds the list without any token equal to the user index. For example, "3,7,9" for user 7
	 * becomes "3,9", and a list holding only that user becomes "". praiseCount is left to the
	 * caller.
	 */
	public void removeIZan(){
		if(praiseList==null || praiseList.equals(""))return;

		String tmp = MyGlobal.getInstance().user.getUserIdx();
		String [] ss = praiseList.split(",");
		String retStr = null;
		for(String s:ss){
			if(s.equals(tmp) == false){
				if(retStr == null)retStr = s;
				else retStr += ","+s;
			}
		}
		
		if(retStr == null)retStr = "";
		praiseList = retStr;
	}
	
	/**
	 * Saves both the praise list and praiseCount, so both should be updated before this is called.
	 * The row is matched only by the current user and forum index.
	 */
	public String getUpdateZanListSQL(){
		StringBuffer buf = new StringBuffer("UPDATE tb_forum ");
		buf.append("SET fd_praiseList='").append(escapeSql(this.getPraiseList())).append("',fd_okCount='");
		buf.append(praiseCount).append("' WHERE fd_myIdx='");
		buf.append(MyGlobal.getInstance().user.getUserIdx()).append("' AND fd_forumIdx=");
		buf.append(this.getTalkCarefulIdx());
		
		return buf.toString();
	}
	
	/**
	 * 文章的留言数记入成
	 */
	public String getUpdateCommentCountSQL(boolean bInc){
		long ttt = commCount;
		if(bInc)ttt+=1;
		else ttt-=1;
		if(ttt<0)ttt=0;
		
		StringBuffer buf = new StringBuffer("UPDATE tb_forum ");
		buf.append("SET fd_commCount='").append(ttt).append("' WHERE fd_myIdx='");
		buf.append(MyGlobal.getInstance().user.getUserIdx()).append("' AND fd_forumIdx=");
		buf.append(this.getTalkCarefulIdx());
		return buf.toString();
	}
	
	/**
	 * Writes the given count after raising any negative value to 0. commCount itself is not
	 * touched.
	 */
	public String getUpdateCommentCountSQL(long zzz){
		if(zzz<0)zzz=0;
		
		StringBuffer buf = new StringBuffer("UPDATE tb_forum ");
		buf.append("SET fd_commCount='").append(zzz).append("' WHERE fd_myIdx='");
		buf.append(MyGlobal.getInstance().user.getUserIdx()).append("' AND fd_forumIdx=");
		buf.append(this.getTalkCarefulIdx());
		return buf.toString();
	}
	
	/**************************************
	 * Get、Set 函数群
	 **************************************/
	public long getWriterFlag() {
		return writerFlag;
	}

	/**
	 * Most setters are private, so fields change only through setPropertys, setPropertyWithSQL,
	 * copyData and recycle.
	 */
	private void setWriterFlag(long writerFlag) {
		this.writerFlag = writerFlag;
	}

	public long getTalkCarefulIdx() {
		return talkCarefulIdx;
	}

	private void setTalkCarefulIdx(long talkCarefulIdx) {
		this.talkCarefulIdx = talkCarefulIdx;
	}

	public long getWriterIdx() {
		return writerIdx;
	}

	private void setWriterIdx(long writerIdx) {
		this.writerIdx = writerIdx;
	}

	public String getWriterName() {
		return writerName;
	}

	private void setWriterName(String writerName) {
		this.writerName = writerName;
	}

	public long getCommCount() {
		return commCount;
	}

	public void setCommCount(long commCount) {
		this.commCount = commCount;
	}

	public String getContent() {
		return content;
	}

	private void setContent(String content) {
		this.content = content;
	}

	private String getImage() {
		return image;
	}

	private void setImage(String image) {
		this.image = image;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public long get_time() {
		return _time;
	}

	private void set_time(long _time) {
		this._time = _time;
	}

	public String getTitle() {
		return title;
	}

	private void setTitle(String title) {
		this.title = title;
	}
	
	public String[] getTalkSpec() {
		return talkSpec;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private String getIsFavor() {
		return isFavor;
	}

	private void setIsFavor(String isFavor) {
		this. isFavor= isFavor;
	}

	private void setWriterSex(long writerSex) {
		this.writerSex = writerSex;
	}

	private long getWriterSex() {
		return writerSex;
	}

	private String getPraiseList() {
		return praiseList;
	}

	private void setPraiseList(String praiseList) {
		this.praiseList = praiseList;
	}

	private ArrayList<String>  getArrayImage() {
		return arrayImage;
	}

	/**
	 * A null argument is ignored, so arrayImage never becomes null through this setter.
	 */
	private void setArrayImage(ArrayList<String>  arrayImage) {
		if(arrayImage!=null){
			this.arrayImage = arrayImage;
		}
	}
}
