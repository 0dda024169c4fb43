/*
 * Holds one service record of doctor, company, diagnosis, timing and result fields. setPropertys
 * parses it from a JSON object, recycle clears it for reuse, and copyData duplicates it field by
 * field. Numeric fields rely on json-simple's parse types: whole numbers arrive as Long and
 * decimals as Double, and the casts below throw ClassCastException on any other type.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemCurrentService {
	private String company = "";
	private String diag = "";
	private long doctorIdx = 0L;
	private long doctorKindIdx = 0L;
	private String doctorState = "";
	private double grade = 0.0D;
	private String intro = "";
	private String kind = "";
	private String name = "";
	private String spec = "";
	private String type = "";
	private long wenIdx = 0L;
	private long wenTime = 0L;
	
	private long okTime = 0L;
	
	/**
	 * setPropertys reads no key for doctorPhoto, so it is filled only through setDoctorPhoto or
	 * copyData.
	 */
	private String doctorPhoto = "";
	
	private String apply = "";
	private long resultNum = 0L;
	private long unit = 0L;
	
	/**
	 * Overwrites each field it reads, so a key that is absent or JSON null resets that field to ""
	 * or 0 instead of keeping the older value. Each key is looked up twice, once for the null test
	 * and once for the value. A null object changes nothing.
	 */
	public void setPropertys(JSONObject jsonData){
		if( jsonData != null ){
			company = jsonData.get("company") == null?"":(String)jsonData.get("company");
			diag = jsonData.get("diag") == null?"":(String)jsonData.get("diag");
			doctorIdx = jsonData.get("doctorIdx") == null?0L:(Long)jsonData.get("doctorIdx");
			// The field doctorKindIdx is read from the key "kindIdx", not from a key of its own
			// name.
			doctorKindIdx = jsonData.get("kindIdx") == null?0L:(Long)jsonData.get("kindIdx");
			doctorState = jsonData.get("doctorState") == null?"":(String)jsonData.get("doctorState");
			// grade must be parsed as a decimal: json-simple turns 4.5 into a Double, but a whole
			// 4 becomes a Long and this cast throws.
			grade = jsonData.get("grade") == null?0.0D:(Double)jsonData.get("grade");
			intro = jsonData.get("intro") == null?"":(String)jsonData.get("intro");
			kind = jsonData.get("kind") == null?"":(String)jsonData.get("kind");
			name = jsonData.get("name") == null?"":(String)jsonData.get("name");
			spec = jsonData.get("spec") == null?"":(String)jsonData.get("spec");
			type = jsonData.get("type") == null?"":(String)jsonData.get("type");
			wenIdx = jsonData.get("wenIdx") == null?0L:(Long)jsonData.get("wenIdx");
			// wenTime and okTime are stored as the raw longs given; no unit conversion is applied
			// here.
			wenTime = jsonData.get("wenTime") == null?0L:(Long)jsonData.get("wenTime");
			
			okTime = jsonData.get("okTime") == null?0L:(Long)jsonData.get("okTime");
			
			apply = jsonData.get("apply") == null?"":(String)jsonData.get("apply");
			resultNum = jsonData.get("resultNum") == null?0L:(Long)jsonData.get("resultNum");
			unit = jsonData.get("unit") == null?0L:(Long)jsonData.get("unit");
		}
	}
	
	/**
	 * Sets the fields listed below back to the same empty defaults as their declarations, so the
	 * instance can be refilled.
	 */
	public void recycle(){
		company = "";
		diag = "";
		doctorIdx = 0L;
		doctorState = "";
		grade = 0D;
		intro = "";
		kind = "";
		name = "";
		spec = "";
		type = "";
		wenIdx = 0L;
		wenTime = 0L;
		
		okTime = 0L;
		
		doctorPhoto = "";
		apply = "";
		resultNum = 0L;
		unit = 0L;
	}

	/**
	 * Builds a new instance and copies the fields listed below through their getters and setters.
	 * data must not be null, since its getters are called without a check. String fields end up
	 * shared between both objects, which is harmless because String is immutable.
	 */
	public static ItemCurrentService copyData(ItemCurrentService data){
		ItemCurrentService tmp = new ItemCurrentService();

		tmp.setCompany(data.getCompany());
		tmp.setDiag(data.getDiag());
		tmp.setDoctorIdx(data.getDoctorIdx());
		tmp.setDoctorState(data.getDoctorState());
		tmp.setGrade(data.getGrade());
		tmp.setIntro(data.getIntro());
		tmp.setKind(data.getKind());
		tmp.setName(data.getName());
		
		tmp.setOkTime(data.getOkTime());
		
		tmp.setSpec(data.getSpec());
		tmp.setType(data.getType());
		tmp.setWenIdx(data.getWenIdx());
		tmp.setWenTime(data.getWenTime());
		tmp.setApply(data.getApply());
		tmp.setResultNum(data.getResultNum());
		tmp.setUnit(data.getUnit());
		
		tmp.setDoctorPhoto(data.getDoctorPhoto());
		return tmp;
	}

	public String getCompany() {
		return company;
	}
	
	public String getDoctorPhoto() {
		return doctorPhoto;
	}

	public void setDoctorPhoto(String doctorPhoto) {
		this.doctorPhoto = doctorPhoto;
	}

	public String getApply() {
		return apply;
	}

	public void setApply(String apply) {
		this.apply = apply;
	}

	public long getResultNum() {
		return resultNum;
	}

	public void setResultNum(long resultNum) {
		this.resultNum = resultNum;
	}

	public long getUnit() {
		return unit;
	}

	public void setUnit(long unit) {
		this.unit = unit;
	}

	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getDiag() {
		return diag;
	}
	
	public void setDiag(String diag) {
		this.diag = diag;
	}
	
	public long getDoctorIdx() {
		return doctorIdx;
	}
	
	public void setDoctorIdx(long doctorIdx) {
		this.doctorIdx = doctorIdx;
	}
	
	public String getDoctorState() {
		return doctorState;
	}
	
	public void setDoctorState(String doctorState) {
		this.doctorState = doctorState;
	}
	
	public double getGrade() {
		return grade;
	}
	
	public void setGrade(double grade) {
		this.grade = grade;
	}
	
	public String getIntro() {
		return intro;
	}
	
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	public String getKind() {
		return kind;
	}
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getSpec() {
		return spec;
	}
	
	public void setSpec(String spec) {
		this.spec = spec;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public long getWenIdx() {
		return wenIdx;
	}
	
	public void setWenIdx(long wenIdx) {
		this.wenIdx = wenIdx;
	}
	
	public long getWenTime() {
		return wenTime;
	}
	
	public void setWenTime(long wenTime) {
		this.wenTime = wenTime;
	}

	public long getOkTime() {
		return okTime;
	}

	public void setOkTime(long okTime) {
		this.okTime = okTime;
	}

	public long getDoctorKindIdx() {
		return doctorKindIdx;
	}

	public void setDoctorKindIdx(long doctorKindIdx) {
		this.doctorKindIdx = doctorKindIdx;
	}
	
}
