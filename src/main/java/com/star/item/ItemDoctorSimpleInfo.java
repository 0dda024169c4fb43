/*
 * Holds a compact doctor profile parsed from JSON, in which several fields such as grade, company
 * and state come from keys shorter than the field names. It is Serializable, and because every
 * field is a String, long or double, default serialization writes the whole profile. setPropertys,
 * recycle and copyData each handle all fourteen fields.
 */
package com.star.item;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemDoctorSimpleInfo implements Serializable{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String doctorCompany = "";
	private long doctorIdx = 0L;
	private double doctorGrade = 0.0D;
	private String doctorIntro = "";
	
	private String doctorKind = "";
	private long doctorKindIdx = 0L;
	
	private String doctorName = "";
	private String doctorSpec = "";
	private String doctorType = "";
	private long doctorState = 0L;
	
	private String doctorPhoto = "";
	
	private String isCareful = "";
	private String pinyin = "";
    private String paiban = "";
	
	/**
	 * Overwrites all fourteen fields from one object, so an absent or JSON-null key resets its
	 * field to "" or 0. The keys "grade", "company", "intro", "kind", "kindIdx", "name", "state",
	 * "type" and "spec" drop the field's doctor prefix. A null object changes nothing.
	 */
	public void setPropertys(JSONObject jsonData){
		if( jsonData != null ){
			doctorIdx = jsonData.get("doctorIdx") == null?0L:(Long)jsonData.get("doctorIdx");
			doctorPhoto = jsonData.get("doctorPhoto") == null?"":(String)jsonData.get("doctorPhoto");
			// Like every numeric cast here, this relies on json-simple's types: 3.5 parses to a
			// Double and is accepted, while 3 parses to a Long and throws ClassCastException.
			doctorGrade = jsonData.get("grade") == null?0.0D:(Double)jsonData.get("grade");
			doctorCompany = jsonData.get("company") == null?"":(String)jsonData.get("company");
			doctorIntro = jsonData.get("intro") == null?"":(String)jsonData.get("intro");
			doctorKind = jsonData.get("kind") == null?"":(String)jsonData.get("kind");
			doctorKindIdx = jsonData.get("kindIdx") == null?0L:(Long)jsonData.get("kindIdx");
			doctorName = jsonData.get("name") == null?"":(String)jsonData.get("name");
			// state is numeric here, unlike the string doctorState in ItemCurrentService, so the
			// JSON value must be an integer.
			doctorState = jsonData.get("state") == null?0L:(Long)jsonData.get("state");
			doctorType = jsonData.get("type") == null?"":(String)jsonData.get("type");
			doctorSpec = jsonData.get("spec") == null?"":(String)jsonData.get("spec");
			
			isCareful = jsonData.get("isCareful") == null?"":(String)jsonData.get("isCareful");
			pinyin = jsonData.get("pinyin") == null?"":(String)jsonData.get("pinyin");
            paiban = jsonData.get("paiban") == null?"":(String)jsonData.get("paiban");
		}
	}
	
	/**
	 * Clears every field back to its declared default so that one instance can be refilled.
	 */
	public void recycle(){
		doctorIdx = 0L;
		doctorPhoto = "";
		doctorGrade = 0.0D;
		doctorCompany = "";
		doctorIntro = "";
		
		doctorKind = "";
		doctorKindIdx = 0L;
		
		doctorName = "";
		doctorState  = 0L;
		doctorType = "";
		
		doctorSpec = "";
		isCareful = "";
		pinyin = "";
        paiban = "";
	}

	/**
	 * Returns a new instance with all fourteen fields copied. A null argument throws
	 * NullPointerException at the first getter.
	 */
	public static ItemDoctorSimpleInfo copyData(ItemDoctorSimpleInfo data){
		ItemDoctorSimpleInfo tmp = new ItemDoctorSimpleInfo();
		
		tmp.setDoctorCompany(data.getDoctorCompany());
		tmp.setDoctorGrade(data.getDoctorGrade());
		tmp.setDoctorIdx(data.getDoctorIdx());
		tmp.setDoctorIntro(data.getDoctorIntro());
		tmp.setDoctorKind(data.getDoctorKind());
		tmp.setDoctorKindIdx(data.getDoctorKindIdx());
		tmp.setDoctorName(data.getDoctorName());
		tmp.setDoctorPhoto(data.getDoctorPhoto());
		
		tmp.setDoctorState(data.getDoctorState());
		tmp.setDoctorType(data.getDoctorType());
		tmp.setDoctorSpec(data.getDoctorSpec());

		tmp.setIsCareful(data.getIsCareful());
		tmp.setPinyin(data.getPinyin());
        tmp.setPaiban(data.getPaiban());
		return tmp;
	}

	public long getDoctorKindIdx() {
		return doctorKindIdx;
	}

    public String getPaiban(){
        return paiban;
    }

    /**
     * Setters store any value given, including null, and copyData passes such values on unchanged.
     */
    public void setPaiban(String value){
        paiban = value;
    }

	public String getIsCareful() {
		return isCareful;
	}

	public void setIsCareful(String isCareful) {
		this.isCareful = isCareful;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getDoctorSpec() {
		return doctorSpec;
	}

	public void setDoctorSpec(String doctorSpec) {
		this.doctorSpec = doctorSpec;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getDoctorType() {
		return doctorType;
	}
	
	public void setDoctorType(String doctorType) {
		this.doctorType = doctorType;
	}

	public long getDoctorState() {
		return doctorState;
	}

	public void setDoctorState(long doctorState) {
		this.doctorState = doctorState;
	}

	public void setDoctorKindIdx(long doctorKindIdx) {
		this.doctorKindIdx = doctorKindIdx;
	}
	
	public long getDoctorIdx() {
		return doctorIdx;
	}
	
	public void setDoctorIdx(long doctorIdx) {
		this.doctorIdx = doctorIdx;
	}
	
	public String getDoctorPhoto() {
		return doctorPhoto;
	}
	
	public void setDoctorPhoto(String doctorPhoto) {
		this.doctorPhoto = doctorPhoto;
	}
	
	public double getDoctorGrade() {
		return doctorGrade;
	}
	
	public void setDoctorGrade(double doctorGrade) {
		this.doctorGrade = doctorGrade;
	}
	
	public String getDoctorCompany() {
		return doctorCompany;
	}
	
	public void setDoctorCompany(String doctorCompany) {
		this.doctorCompany = doctorCompany;
	}
	
	public String getDoctorIntro() {
		return doctorIntro;
	}
	
	public void setDoctorIntro(String doctorIntro) {
		this.doctorIntro = doctorIntro;
	}
	
	public String getDoctorKind() {
		return doctorKind;
	}
	
	public void setDoctorKind(String doctorKind) {
		this.doctorKind = doctorKind;
	}
	
	public String getDoctorName() {
		return doctorName;
	}
	
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	
}
