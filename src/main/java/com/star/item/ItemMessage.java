/*
 * Holds one chat message and moves it between a JSON payload, a database cursor row and INSERT
 * statements for three chat tables. setPropertys fills the stored fields from JSON keys,
 * setPropertyWithSQL fills a subset from a cursor row, and the getInsertItemSQL methods turn the
 * message back into SQL text with quotes doubled. copyData makes a field-by-field copy, and
 * recycle resets the stored fields to the zero and empty values the constructor sets. Most methods
 * first check the shared static $change hook and, when it is set, hand the call to it instead of
 * running their own body. The SQL builders and setPropertyWithSQL also read the signed-in user and
 * the doctor photo through MyGlobal.
 */
package com.star.item;

import android.database.Cursor;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.selrivo.MyGlobal;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * Its static fields, $change included, are not part of the serialized form.
 */
public class ItemMessage implements Serializable{
	/**
	 * One hook shared by every instance; when non-null, the methods below forward their call to it
	 * with a method signature string and return its result instead of running their own body.
	 * volatile makes a newly set hook visible to other threads.
	 */
	public static transient volatile IncrementalChange $change;
	/**
	 * Fixed stream id: changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	public static final long serialVersionUID = -6706552640283924944L;

	private long doctorIdx;
	private String msgContent;
	/**
	 * Filled from the JSON key "contentType" and stored in column fd_fileType.
	 */
	private long fileType;
	private long msgDate;
    /**
     * Filled from JSON "extra" but read from and written to the fd_second column, so it, not the
     * second field, is what the local tables keep.
     */
    private String extra;
	private long type;

	private long userIdx;
	private String userPhoto;
	
	
	private long childIdx;
	private String doctorPhoto;
	/**
	 * Filled from the JSON key "sendBy"; stored in fd_flag.
	 */
	private long flag;
	private String msgIdx;
	/**
	 * Set from JSON "second" and copied by copyData, but none of the SQL methods read or write it.
	 */
	private String second;
	private String rate;

	/**
	 * setPropertys, copyData, recycle and the SQL methods leave both flags out, so a copy starts
	 * with both false and recycle keeps their current values.
	 */
	private boolean isBeingUpload;
    private boolean isPlaying;

    private long adviceIdx;
	
	/**
	 * Starts every field at 0, "" or false through initFields, so getters return no null until a
	 * setter stores one.
	 */
	public ItemMessage(){
		initFields();
	}

	/**
	 * A key that is missing or mapped to null falls back to 0 or ""; otherwise the value is cast
	 * directly, so a number must arrive as Long (json-simple parses whole numbers that way) and
	 * text as String, or a ClassCastException stops the method with earlier fields already
	 * updated. Null info leaves the object unchanged. Example: {"sendBy":1,"content":"hi"} sets
	 * flag 1, msgContent "hi" and the other stored fields to 0 or "".
	 */
	public void setPropertys(JSONObject info){
		if($change != null){
			$change._access$dispatch("setPropertys.(Lorg/json/simple/JSONObject;)V", new Object[]{this, info});
			return;
		}

		if(info == null) return;

		doctorIdx = info.get("doctorIdx") == null ? 0 : (Long)info.get("doctorIdx");
		msgContent = info.get("content") == null ? "" : (String)info.get("content");
		fileType = info.get("contentType") == null ? 0 : (Long)info.get("contentType");
		msgDate = info.get("sendDate") == null ? 0 : (Long)info.get("sendDate");
        extra = info.get("extra") == null ? "" : (String)info.get("extra");
		userIdx = info.get("userIdx") == null ? 0 : (Long)info.get("userIdx");
		userPhoto = info.get("userPhoto") == null ? "" : (String)info.get("userPhoto");

		childIdx = info.get("childIdx") == null ? 0 : (Long)info.get("childIdx");
		doctorPhoto = info.get("doctorPhoto") == null ? "" : (String)info.get("doctorPhoto");;
		flag = info.get("sendBy") == null ? 0 : (Long)info.get("sendBy");
		msgIdx = info.get("msgIdx") == null ? "" : (String)info.get("msgIdx");
		second = info.get("second") == null ? "" : (String)info.get("second");
		rate = info.get("rate") == null ? "" : (String)info.get("rate");
		type = info.get("type") == null ? 0 : (Long)info.get("type");

		adviceIdx = info.get("adviceIdx") == null ? 0 : (Long)info.get("adviceIdx");

	}
	
	/**
	 * Copies the 15 stored fields through getters and setters into a new instance; the two boolean
	 * flags stay false. String fields are shared by reference. A null argument throws
	 * NullPointerException at the first getter.
	 */
	public static ItemMessage copyData(ItemMessage info){
		ItemMessage temp = null;

		if($change != null){
			temp = (ItemMessage)$change._access$dispatch("copyData.(Lcom/star/item/ItemMessage;)Lcom/star/item/ItemMessage;", new Object[]{info});
			return temp;
		}

		temp = new ItemMessage();
		temp.setChildIdx(info.getChildIdx());
		temp.setDoctorIdx(info.getDoctorIdx());
		temp.setDoctorPhoto(info.getDoctorPhoto());
		temp.setExtra(info.getExtra());
		temp.setFileType(info.getFileType());
		temp.setFlag(info.getFlag());
		temp.setMsgContent(info.getMsgContent());
		temp.setMsgDate(info.getMsgDate());
		temp.setMsgIdx(info.getMsgIdx());
		temp.setRate(info.getRate());
		temp.setSecond(info.getSecond());
		temp.setUserIdx(info.getUserIdx());
		temp.setUserPhoto(info.getUserPhoto());
		temp.setType(info.getType());
		temp.setAdviceIdx(info.getAdviceIdx());
		return temp;
	}

	/**
	 * Puts the same 15 fields back to the constructor's defaults so the instance can be filled
	 * again; isBeingUpload and isPlaying keep their values.
	 */
	public void recycle(){
		if($change != null){
			$change._access$dispatch("recycle.()V", new Object[]{this});
			return;
		}

		this.setDoctorIdx(0);
		this.setMsgContent("");
		this.setFileType(0);
		this.setMsgDate(0);
		this.setExtra("");
		this.setType(0);
		
		this.setUserIdx(0);
		this.setUserPhoto("");
		this.setDoctorPhoto("");
		this.setFlag(0);
		this.setMsgIdx("");
		this.setSecond("");
		this.setRate("");
		this.setChildIdx(0);

		this.setAdviceIdx(0);
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row first.
	 * doctorIdx, fileType, msgContent, msgDate, extra and flag come from six columns, doctorPhoto
	 * from MyGlobal, and every other field keeps what it held. getColumnIndex returns -1 for an
	 * absent column, which makes the following get call fail.
	 */
	public void setPropertyWithSQL(Cursor cursor){
		if($change != null){
			$change._access$dispatch("setPropertyWithSQL.(Landroid/database/Cursor;)V", new Object[]{this, cursor});
			return;
		}

		this.setDoctorIdx(cursor.getLong(cursor.getColumnIndex("fd_otherIdx")));
		MyGlobal.getInstance();
		// getInstance's return value is unused; the photo comes from the static doctorImg field.
		this.setDoctorPhoto(MyGlobal.doctorImg);
		this.setFileType(cursor.getLong(cursor.getColumnIndex("fd_fileType")));
		this.setMsgContent(cursor.getString(cursor.getColumnIndex("fd_msgContent")));
		this.setMsgDate(cursor.getLong(cursor.getColumnIndex("fd_msgDate")));
		// extra is read from fd_second, the same column the insert builders write it to.
		this.setExtra(cursor.getString(cursor.getColumnIndex("fd_second")));
		this.setFlag(cursor.getLong(cursor.getColumnIndex("fd_flag")));
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escapeSql(String value){
		// Example: "it's" becomes "it''s". A null value passes through, and StringBuffer.append
		// then writes the four letters null into the literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds, without running, one INSERT for tb_chatting; the column list and the value list must
	 * stay in the same order. Every value, numeric ones included, is written as a quoted literal,
	 * and only buyIdx, the content and extra are escaped. Example: buyIdx "b1", content "it's",
	 * date 100, fileType 1, extra "3", flag 0, user 7, doctor 9 gives VALUES
	 * ('b1','it''s','100','1','3','0','7','9').
	 */
	public String getInsertItemSQL(String buyIdx){
		String sql = null;

		if($change != null){
			sql = (String)$change._access$dispatch("getInsertItemSQL.(Ljava/lang/String;)Ljava/lang/String;", new Object[]{this, buyIdx});
			return sql;
		}

		StringBuffer temp = new StringBuffer("INSERT INTO tb_chatting(");
		temp.append("fd_buyIdx,")
				.append("fd_msgContent,")
				.append("fd_msgDate,")
				.append("fd_fileType,")
				.append("fd_second,")
				.append("fd_flag,")
				.append("fd_myIdx,")
				.append("fd_otherIdx)")
				.append(" VALUES ('");

		// fd_myIdx comes from the signed-in user held by MyGlobal, not from this message's
		// userIdx.
		temp.append(escapeSql(buyIdx)).append("','")
				.append(escapeSql(this.getMsgContent())).append("','")
				.append(this.getMsgDate()).append("','")
				.append(this.getFileType()).append("','")
				.append(escapeSql(this.getExtra())).append("','")
				.append(this.getFlag()).append("','")
				.append(MyGlobal.getInstance().user.getUserIdx()).append("','")
				.append(this.getDoctorIdx())
				.append("')");

		return temp.toString();
	}

	/**
	 * Insert into tb_wenda_chatting (the question chat): the columns of getInsertItemSQL without
	 * fd_buyIdx. fd_myIdx holds the user's activeCount, which is what the question chat reads it
	 * back by.
	 */
	public String getInsertItemSQL_1(){
		// Seven columns and seven values, with the same quoting and escaping as getInsertItemSQL;
		// this builder has no $change check, so it always runs this body.
		StringBuffer temp = new StringBuffer("INSERT INTO tb_wenda_chatting(");
		temp.append("fd_msgContent,")
				.append("fd_msgDate,")
				.append("fd_fileType,")
				.append("fd_second,")
				.append("fd_flag,")
				.append("fd_myIdx,")
				.append("fd_otherIdx)")
				.append(" VALUES ('");

		// activeCount goes through escapeSql, so it is a String and its quotes are doubled like
		// the message text.
		temp.append(escapeSql(this.getMsgContent())).append("','")
				.append(this.getMsgDate()).append("','")
				.append(this.getFileType()).append("','")
				.append(escapeSql(this.getExtra())).append("','")
				.append(this.getFlag()).append("','")
				.append(escapeSql(MyGlobal.getInstance().user.getActiveCount())).append("','")
				.append(this.getDoctorIdx())
				.append("')");

		return temp.toString();
	}

	/**
	 * Same statement shape as getInsertItemSQL but into tb_chatting_a, with the adviceIdx argument
	 * placed in the fd_buyIdx column; this message's own adviceIdx field is not used.
	 */
	public String getInsertItemSQLForAdvice(String adviceIdx){
		String sql = null;

		if($change != null){
			sql = (String)$change._access$dispatch("getInsertItemSQLForAdvice.(Ljava/lang/String;)Ljava/lang/String;", new Object[]{this, adviceIdx});
			return sql;
		}

		StringBuffer temp = new StringBuffer("INSERT INTO tb_chatting_a(");
		temp.append("fd_buyIdx,")
				.append("fd_msgContent,")
				.append("fd_msgDate,")
				.append("fd_fileType,")
				.append("fd_second,")
				.append("fd_flag,")
				.append("fd_myIdx,")
				.append("fd_otherIdx)")
				.append(" VALUES ('");

		temp.append(escapeSql(adviceIdx)).append("','")
				.append(escapeSql(this.getMsgContent())).append("','")
				.append(this.getMsgDate()).append("','")
				.append(this.getFileType()).append("','")
				.append(escapeSql(this.getExtra())).append("','")
				.append(this.getFlag()).append("','")
				.append(MyGlobal.getInstance().user.getUserIdx()).append("','")
				.append(this.getDoctorIdx())
				.append("')");

		return temp.toString();
	}

	/**
	 * Pattern for the accessors here: with a hook set, the call goes to it and a long result is
	 * unboxed from the Number it returns; otherwise the field is returned.
	 */
	public long getAdviceIdx() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getAdviceIdx.()J", new Object[]{this})).longValue();
		}
		else {
			accessDispatch = this.adviceIdx;
			return accessDispatch;
		}
	}

	public void setAdviceIdx(long adviceIdx) {
		if($change != null){
			// Primitive arguments are boxed because the hook takes an Object array whose first
			// slot is the instance.
			$change._access$dispatch("setAdviceIdx.(J)V", new Object[]{this, new Long(adviceIdx)});
			return;
		}

		this.adviceIdx = adviceIdx;
	}

	public long getType() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getType.()J", new Object[]{this})).longValue();
		}
		accessDispatch = type;
		return accessDispatch;
	}

	public void setType(long type) {
		if($change != null){
			$change._access$dispatch("setType.(J)V", new Object[]{this, new Long(type)});
			return;
		}

		this.type = type;
	}

	public String getExtra() {
		if($change != null){
			return (String)$change._access$dispatch("getExtra.()Ljava/lang/String;", new Object[]{this});
		}
		return extra;
	}

	public void setExtra(String extra) {
		if($change != null){
			$change._access$dispatch("setExtra.(Ljava/lang/String;)V", new Object[]{this, extra});
			return;
		}

		this.extra = extra;
	}

	/**
	 * copyData reads the stored fields through these private accessors.
	 */
	private long getChildIdx() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getChildIdx.()J", new Object[]{this})).longValue();
		}
		accessDispatch = childIdx;
		return accessDispatch;
	}

	private void setChildIdx(long childIdx) {
		if($change != null){
			$change._access$dispatch("setChildIdx.(J)V", new Object[]{this, new Long(childIdx)});
			return;
		}

		this.childIdx = childIdx;
	}

	private String getRate() {
		if($change != null){
			return (String)$change._access$dispatch("getRate.()Ljava/lang/String;", new Object[]{this});
		}
		return rate;
	}

	private void setRate(String rate) {
		if($change != null){
			$change._access$dispatch("setRate.(Ljava/lang/String;)V", new Object[]{this, rate});
			return;
		}

		this.rate = rate;
	}

	private String getSecond() {
		if($change != null){
			return (String)$change._access$dispatch("getSecond.()Ljava/lang/String;", new Object[]{this});
		}
		return second;
	}

	private void setSecond(String second) {
		if($change != null){
			$change._access$dispatch("setSecond.(Ljava/lang/String;)V", new Object[]{this, second});
			return;
		}

		this.second = second;
	}

	private long getUserIdx() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getUserIdx.()J", new Object[]{this})).longValue();
		}
		accessDispatch = userIdx;
		return accessDispatch;
	}

	public void setUserIdx(long userIdx) {
		if($change != null){
			$change._access$dispatch("setUserIdx.(J)V", new Object[]{this, new Long(userIdx)});
			return;
		}

		this.userIdx = userIdx;
	}

	private String getUserPhoto() {
		if($change != null){
			return (String)$change._access$dispatch("getUserPhoto.()Ljava/lang/String;", new Object[]{this});
		}
		return userPhoto;
	}

	private void setUserPhoto(String userPhoto) {
		if($change != null){
			$change._access$dispatch("setUserPhoto.(Ljava/lang/String;)V", new Object[]{this, userPhoto});
			return;
		}

		this.userPhoto = userPhoto;
	}

	public long getDoctorIdx() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getDoctorIdx.()J", new Object[]{this})).longValue();
		}
		accessDispatch = doctorIdx;
		return accessDispatch;
	}

	public void setDoctorIdx(long doctorIdx) {
		if($change != null){
			$change._access$dispatch("setDoctorIdx.(J)V", new Object[]{this, new Long(doctorIdx)});
			return;
		}

		this.doctorIdx = doctorIdx;
	}

	public String getDoctorPhoto() {
		if($change != null){
			return (String)$change._access$dispatch("getDoctorPhoto.()Ljava/lang/String;", new Object[]{this});
		}
		return doctorPhoto;
	}

	public void setDoctorPhoto(String doctorPhoto) {
		if($change != null){
			$change._access$dispatch("setDoctorPhoto.(Ljava/lang/String;)V", new Object[]{this, doctorPhoto});
			return;
		}

		this.doctorPhoto = doctorPhoto;
	}

	public long getFlag() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getFlag.()J", new Object[]{this})).longValue();
		}
		accessDispatch = flag;
		return accessDispatch;
	}

	public void setFlag(long flag) {
		if($change != null){
			$change._access$dispatch("setFlag.(J)V", new Object[]{this, new Long(flag)});
			return;
		}

		this.flag = flag;
	}

	private String getMsgIdx() {
		if($change != null){
			return (String)$change._access$dispatch("getMsgIdx.()Ljava/lang/String;", new Object[]{this});
		}
		return msgIdx;
	}

	private void setMsgIdx(String msgIdx) {
		if($change != null){
			$change._access$dispatch("setMsgIdx.(Ljava/lang/String;)V", new Object[]{this, msgIdx});
			return;
		}

		this.msgIdx = msgIdx;
	}

	public String getMsgContent() {
		if($change != null){
			return (String)$change._access$dispatch("getMsgContent.()Ljava/lang/String;", new Object[]{this});
		}
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		if($change != null){
			$change._access$dispatch("setMsgContent.(Ljava/lang/String;)V", new Object[]{this, msgContent});
			return;
		}

		this.msgContent = msgContent;
	}

	public long getFileType() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getFileType.()J", new Object[]{this})).longValue();
		}
		accessDispatch = fileType;
		return accessDispatch;
	}

	public void setFileType(long fileType) {
		if($change != null){
			$change._access$dispatch("setFileType.(J)V", new Object[]{this, new Long(fileType)});
			return;
		}

		this.fileType = fileType;
	}

	public long getMsgDate() {
		long accessDispatch;
		if($change != null){
			return ((Number)$change._access$dispatch("getMsgDate.()J", new Object[]{this})).longValue();
		}
		accessDispatch = msgDate;
		return accessDispatch;
	}

	public void setMsgDate(long msgDate) {
		if($change != null){
			$change._access$dispatch("setMsgDate.(J)V", new Object[]{this, new Long(msgDate)});
			return;
		}

		this.msgDate = msgDate;
	}

    /**
     * Boolean results from the hook are unboxed the same way long ones are.
     */
    public boolean isPlaying() {
        boolean accessDispatch;
        if($change != null){
            return ((Boolean)$change._access$dispatch("isPlaying.()Z", new Object[]{this})).booleanValue();
        }
        accessDispatch = isPlaying;
        return accessDispatch;
    }

    public void setPlaying(boolean playing) {
        if($change != null){
            $change._access$dispatch("setPlaying.(Z)V", new Object[]{this, new Boolean(playing)});
            return;
        }

        isPlaying = playing;
    }

	public boolean isBeingUpload() {
		boolean accessDispatch;
		if($change != null){
			return ((Boolean)$change._access$dispatch("isBeingUpload.()Z", new Object[]{this})).booleanValue();
		}
		accessDispatch = isBeingUpload;
		return accessDispatch;
	}

	public void setBeingUpload(boolean beingUpload) {
		if($change != null){
			$change._access$dispatch("setBeingUpload.(Z)V", new Object[]{this, new Boolean(beingUpload)});
			return;
		}

		isBeingUpload = beingUpload;
	}

	/**
	 * Called from the constructor. With a hook set, it asks the hook for init$args, passes the
	 * result through initDispatch, puts this into the returned argument array and runs init$body,
	 * skipping the defaults below; otherwise it assigns them directly.
	 */
	private void initFields() {
		if($change != null){
			Object[] result = (Object[])$change._access$dispatch("init$args.([Lcom/star/item/ItemMessage;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, new Object[0]});
			Object[] args = (Object[])result[0];
			initDispatch(result, null);
			args[0] = this;
			$change._access$dispatch("init$body.(Lcom/star/item/ItemMessage;[Ljava/lang/Object;)V", args);
			return;
		}

		// These defaults match what recycle sets, plus false for the two flags.
		doctorIdx = 0;
		msgContent = "";
		fileType = 0;
		msgDate = 0;
        extra = "";
		userIdx = 0;
		userPhoto = "";

		childIdx = 0;
		doctorPhoto = "";
		flag = 0;
		msgIdx = "";
		second = "";
		rate = "";
		type = 0;

		isBeingUpload = false;
        isPlaying = false;

        adviceIdx = 0;

	}
	/**
	 * Builds an instance from an argument array; args[1] names which body initDispatch runs.
	 */
	ItemMessage(Object[] args, InstantReloadException e) {
		initDispatch(args, e);
	}
	/**
	 * Picks the body by the hash of the name in args[1]: one case does nothing, one runs
	 * initFields, and any other name throws InstantReloadException. That exception, or a
	 * ClassCastException or NullPointerException from a bad array, is rethrown unchanged by
	 * rethrow.
	 */
	private void initDispatch(Object[] args, InstantReloadException e) {
		try {
			String temp = (String)args[1];
			switch(temp.hashCode()) {
				case -1968665286:
					break;
				case 330804590:
					this.initFields();
					break;
				default:
					throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{temp, Integer.valueOf(temp.hashCode()), "com/star/item/ItemMessage"}));
			}
		}catch(Throwable t){
			throw rethrow(t);
		}
	}

	/**
	 * Lets the hook call Object's own methods on a message by name: the name's hash selects one of
	 * six super$ helpers, the wait timeout is unboxed from a Number in args[0], the equals result
	 * is boxed, and methods with no result return null. An unknown name throws
	 * InstantReloadException, which the catch rethrows as is.
	 */
	public static Object access$super(ItemMessage message, String name, Object... args) {
		try {
			Object result;
			switch(name.hashCode()) {
				case -2128160755:
					result = message.super$toString();
					break;
				case -1554832987:
					message.super$finalize();
					result = null;
					break;
				case -1021472056:
					message.super$wait(((Number)args[0]).longValue());
					result = null;
					break;
				case 244142972:
					message.super$wait();
					result = null;
					break;
				case 1814730534:
					result = new Boolean(message.super$equals(args[0]));
					break;
				case 2025021518:
					result = message.super$clone();
					break;
				default:
					throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/star/item/ItemMessage"}));
			}
			return result;
		}catch(Throwable t){
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as it is;
		// callers infer T as RuntimeException, which lets checked exceptions pass. The return type
		// only allows writing throw rethrow(t); the method never returns.
		throw (T)thrown;
	}

	/**
	 * Each super$ helper calls the Object version directly so access$super can reach it.
	 */
	private String super$toString() {
		return super.toString();
	}

	private void super$finalize() throws Throwable {
		super.finalize();
	}

	private void super$wait(long timeout) throws InterruptedException {
		super.wait(timeout);
	}

	private void super$wait() throws InterruptedException {
		super.wait();
	}

	private boolean super$equals(Object other) {
		return super.equals(other);
	}

	/**
	 * ItemMessage does not implement Cloneable, so Object.clone throws CloneNotSupportedException
	 * here.
	 */
	private Object super$clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
