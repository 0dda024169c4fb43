/*
 * Holds one serializable treatment record: five long values, many text fields, three string lists
 * and two lists of prescription and examination items. The constructor and recycle both put every
 * text field at "" and the numbers at 0; the constructor also makes new empty lists, while recycle
 * empties the existing lists in place. setPropertys overwrites only the keys present in a
 * json-simple object, and loadJson feeds an org.json object to it. copyDate copies every field
 * from another instance, and the copy shares that instance's list objects.
 */
package com.star.item;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ItemRecipe implements Serializable
{

	/**
	 * Fixed so that serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public ItemRecipe()
	{
		gmtCreate = 0L;
		gmtUpdated = 0L;
		treatIdx = 0L;
		treatType = 0L;
		treatTime = 0L;
		treatDescImages = new ArrayList<String>();
		examinationImages = new ArrayList<String>();
		prescriptionImages = new ArrayList<String>();
		itemPrescriptionList =  new ArrayList<ItemPrescriptionList>();
		itemExaminationList =  new ArrayList<ItemExaminationList>();
		resultDesc = "";
		departmentName = "";
		sertId= "";
		treatDesc= "";
		resultCode= "";
		originalTreadId= "";
		hospitalName= "";
		userName= "";
		mid= "";
		doctorName= "";
		advice= "";
		prescDesc= "";
		examDesc= "";
		serviceEvaluate = "";
		prescriptionEvaluate = "";
		evaluateDesc = "";
	}
	
	/**
	 * The same as setPropertys for an org.json object (a reply parsed with org.json). A null
	 * object changes nothing.
	 */
	public void loadJson(org.json.JSONObject jo){
		// Only this null check happens here; an empty object reaches setPropertys and changes
		// nothing.
		if (jo == null) {
			return;
		}
		// The object is turned into text and parsed again by json-simple, so whole numbers arrive
		// as Long, which is the type the casts in setPropertys need; for example {"treatIdx":5}
		// sets treatIdx to 5L.
		setPropertys((JSONObject) org.json.simple.JSONValue.parse(jo.toString()));
	}

	public void setPropertys(JSONObject obj)
	{
		// A null object leaves every field as it was.
		if(obj == null)
			return ;
		
		// Each key is applied only when it is present and not JSON null, so keys that are absent
		// keep their current values; {"mid":"a"} changes mid alone.
		if(obj.get("gmtCreate") != null)
		{
			// A value stored as a non-whole number, such as 1.5, parses to Double and this cast
			// throws ClassCastException; the same holds for the other Long casts.
			this.setGmtCreate((Long)obj.get("gmtCreate"));
		}
		
		if(obj.get("gmtUpdated") != null)
		{
			this.setGmtUpdated((Long)obj.get("gmtUpdated"));
		}
		
		if(obj.get("treatIdx") != null)
		{
			this.setTreatIdx((Long)obj.get("treatIdx"));
		}
		
		if(obj.get("treatType") != null)
		{
			this.setTreatType((Long)obj.get("treatType"));
		}
		
		if(obj.get("serviceEvaluate") != null)
		{
			// The text casts throw ClassCastException when the JSON value is a number or a boolean
			// instead of a string.
			this.setServiceEvaluate((String)obj.get("serviceEvaluate"));
		}
		
		if(obj.get("prescriptionEvaluate") != null)
		{
			this.setPrescriptionEvaluate((String)obj.get("prescriptionEvaluate"));
		}
		
		if(obj.get("evaluateDesc") != null)
		{
			this.setEvaluateDesc((String)obj.get("evaluateDesc"));
		}
		
		if(obj.get("resultDesc") != null)
		{
			this.setResultDesc((String)obj.get("resultDesc"));
		}
		
		if(obj.get("departmentName") != null)
		{
			this.setDepartmentName((String)obj.get("departmentName"));
		}
				
		if(obj.get("sertId") != null)
		{
			this.setSertId((String)obj.get("sertId"));
		}
		
		if(obj.get("treatDesc") != null)
		{
			this.setTreatDesc((String)obj.get("treatDesc"));
		}
		
		if(obj.get("hospitalName") != null)
		{
			this.setHospitalName((String)obj.get("hospitalName"));
		}
		
		if(obj.get("userName") != null)
		{
			this.setUserName((String)obj.get("userName"));
		}
		
		// treatTime is read after the text fields, but the order does not matter because each key
		// sets a different field.
		if(obj.get("treatTime") != null)
		{
			this.setTreatTime((Long)obj.get("treatTime"));
		}
		
		if(obj.get("mid") != null)
		{
			this.setMid((String)obj.get("mid"));
		}
		
		if(obj.get("doctorName") != null)
		{
			this.setDoctorName((String)obj.get("doctorName"));
		}
		
		if(obj.get("advice") != null)
		{
			this.setAdvice((String)obj.get("advice"));
		}
		
		if(obj.get("prescDesc") != null)
		{
			this.setPrescDesc((String)obj.get("prescDesc"));
		}
		
		if(obj.get("examDesc") != null)
		{
			this.setExamDesc((String)obj.get("examDesc"));
		}

	}
	
	/**
	 * Copies field by field through the getters and setters, including private ones, since Java
	 * allows access to another instance of the same class. The five lists are shared by reference,
	 * so a later recycle on either object also empties the other's lists. A null argument throws
	 * NullPointerException on the first getter.
	 */
	public void copyDate(ItemRecipe it)
	{
		this.setAdvice(it.getAdvice());
		this.setDepartmentName(it.getDepartmentName());
		this.setDoctorName(it.getDoctorName());
		this.setEvaluateDesc(it.getEvaluateDesc());
		this.setExamDesc(it.getExamDesc());
		this.setExaminationImages(it.getExaminationImages());
		this.setGmtCreate(it.getGmtCreate());
		this.setGmtUpdated(it.getGmtUpdated());
		this.setHospitalName(it.getHospitalName());
		this.setItemExaminationList( it.getItemExaminationList());
		this.setItemPrescriptionList(it.getItemPrescriptionList());
		this.setMid(it.getMid());
		this.setOriginalTreadId(it.getOriginalTreadId());
		this.setPrescDesc(it.getPrescDesc());
		this.setPrescriptionEvaluate(it.getPrescriptionEvaluate());
		this.setPrescriptionImages(it.getPrescriptionImages());
		this.setResultCode(it.getResultCode());
		this.setResultDesc(it.getResultDesc());
		this.setSertId(it.getSertId());
		this.setServiceEvaluate(it.getServiceEvaluate());
		this.setTreatDesc(it.getTreatDesc());
		this.setTreatDescImages(it.getTreatDescImages());
		this.setTreatIdx(it.getTreatIdx());
		this.setTreatTime(it.getTreatTime());
		this.setTreatType(it.getTreatType());
		this.setUserName(it.getUserName());
	}
	
	
	/**
	 * Returns the object to the constructor's values without allocating new lists. The list fields
	 * must be non-null here, because clear() is called on each of them.
	 */
	public void recycle()
	{
		serviceEvaluate = "";
		prescriptionEvaluate = "";
		evaluateDesc = "";
		
		gmtCreate = 0L;
		gmtUpdated = 0L;
		treatIdx = 0L;
		treatType = 0L;
		treatTime = 0L;

		resultDesc = "";
		departmentName = "";
		sertId= "";
		treatDesc= "";
		resultCode= "";
		originalTreadId= "";
		hospitalName= "";
		userName= "";
		advice= "";
		mid= "";
		examDesc= "";
		prescDesc= "";
		doctorName= "";

		itemPrescriptionList.clear();
		treatDescImages.clear();
		itemExaminationList.clear();
		
		examinationImages.clear();
		prescriptionImages.clear();
	}

	
	public String getServiceEvaluate() {
		return serviceEvaluate;
	}

	public void setServiceEvaluate(String serviceEvaluate) {
		this.serviceEvaluate = serviceEvaluate;
	}

	public String getPrescriptionEvaluate() {
		return prescriptionEvaluate;
	}

	public void setPrescriptionEvaluate(String prescriptionEvaluate) {
		this.prescriptionEvaluate = prescriptionEvaluate;
	}

	public String getEvaluateDesc() {
		return evaluateDesc;
	}

	public void setEvaluateDesc(String evaluateDesc) {
		this.evaluateDesc = evaluateDesc;
	}


	/**
	 * Both timestamps start at 0 and are set only by setPropertys or copyDate, since their getters
	 * and setters are private.
	 */
	private long gmtCreate;	//	记录创建时间
	private long gmtUpdated;	//	记录更新时间
	private long treatIdx;
	private long treatType;
	private long treatTime;
	/**
	 * These private getters exist for copyDate, which reads the same fields from another instance.
	 */
	private long getGmtCreate() {
		return gmtCreate;
	}
	private void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
	private long getGmtUpdated() {
		return gmtUpdated;
	}
	private void setGmtUpdated(long gmtUpdated) {
		this.gmtUpdated = gmtUpdated;
	}
	/**
	 * treatIdx, treatTime and most of the text fields can be read publicly, but their setters are
	 * private, so outside code can change them only through setPropertys or copyDate.
	 */
	public long getTreatIdx() {
		return treatIdx;
	}
	private void setTreatIdx(long treatIdx) {
		this.treatIdx = treatIdx;
	}
	private long getTreatType() {
		return treatType;
	}
	private void setTreatType(long treatType) {
		this.treatType = treatType;
	}
	public long getTreatTime() {
		return treatTime;
	}
	private void setTreatTime(long treatTime) {
		this.treatTime = treatTime;
	}
	public String getResultDesc() {
		return resultDesc;
	}
	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	private void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	private String getSertId() {
		return sertId;
	}
	private void setSertId(String sertId) {
		this.sertId = sertId;
	}
	public String getTreatDesc() {
		return treatDesc;
	}
	private void setTreatDesc(String treatDesc) {
		this.treatDesc = treatDesc;
	}
	/**
	 * resultCode and originalTreadId are not read by setPropertys, so apart from the constructor
	 * and recycle, only copyDate sets them.
	 */
	private String getResultCode() {
		return resultCode;
	}
	private void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	private String getOriginalTreadId() {
		return originalTreadId;
	}
	private void setOriginalTreadId(String originalTreadId) {
		this.originalTreadId = originalTreadId;
	}

	public String getHospitalName() {
		return hospitalName;
	}
	private void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	private String getUserName() {
		return userName;
	}
	private void setUserName(String userName) {
		this.userName = userName;
	}
	private String getMid() {
		return mid;
	}
	private void setMid(String mid) {
		this.mid = mid;
	}
	public String getDoctorName() {
		return doctorName;
	}
	private void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	private String advice;
	public String getAdvice() {
		return advice;
	}
	private void setAdvice(String advice) {
		this.advice = advice;
	}
	private String prescDesc;
	private String examDesc;
	public String getPrescDesc() {
		return prescDesc;
	}
	public void setPrescDesc(String prescDesc) {
		this.prescDesc = prescDesc;
	}
	public String getExamDesc() {
		return examDesc;
	}
	public void setExamDesc(String examDesc) {
		this.examDesc = examDesc;
	}
	
	/**
	 * Returns the live list, so callers that add to it change this record, and recycle clears
	 * their view as well.
	 */
	public ArrayList<ItemExaminationList> getItemExaminationList()
	{
		return this.itemExaminationList;
	}
	
	private void setItemExaminationList( ArrayList<ItemExaminationList> lists)
	{
		this.itemExaminationList = lists;
	}
	
	public ArrayList<String>  getTreatDescImages()
	{
		return this.treatDescImages;
	}
	
	/**
	 * Stores the given list without copying it; passing null makes a later recycle throw.
	 */
	public void setTreatDescImages(ArrayList<String> lists)
	{
		this.treatDescImages = lists;
	}
	
	public ArrayList<ItemPrescriptionList> getItemPrescriptionList()
	{
		return itemPrescriptionList;
	}
	
	private void setItemPrescriptionList(ArrayList<ItemPrescriptionList> lists)
	{
		itemPrescriptionList = lists;
	}

	public ArrayList<String> getExaminationImages() {
		return examinationImages;
	}
	
	public void setExaminationImages(ArrayList<String> examinationImages) {
		this.examinationImages = examinationImages;
	}

	public ArrayList<String> getPrescriptionImages() {
		return prescriptionImages;
	}
	public void setPrescriptionImages(ArrayList<String> prescriptionImages) {
		this.prescriptionImages = prescriptionImages;
	}
	/**
	 * The list fields are also public, so assigning them directly bypasses the setters;
	 * setPropertys never fills any of the lists.
	 */
	public ArrayList<String> treatDescImages;	//	就诊记录图片列表
	
	public ArrayList<String> examinationImages;
	public ArrayList<String> prescriptionImages;

	private String serviceEvaluate;
	private String prescriptionEvaluate;
	private String evaluateDesc;
	
	/**
	 * These item lists are filled only through the getters, the public fields or copyDate.
	 */
	public ArrayList<ItemPrescriptionList> itemPrescriptionList;	//	处方单列表
	public ArrayList<ItemExaminationList> itemExaminationList;	//	检查报告列表

	
	
	private String resultDesc;	//	尾款处方诊断结果
	private String departmentName;	//	科室名称
	private String sertId;	//	门诊编号
	private String treatDesc;	//	尾款处方的就诊记录
	/**
	 * Like the other text fields, this starts at "" and returns to "" on recycle.
	 */
	private String resultCode;	//	尾款处方的结算码
	private String originalTreadId;	//	原始的就诊编号
	private String hospitalName;	//	医院名称
	private String userName;	//	用户姓名
	private String mid;	//	用户号
	private String doctorName;	//	医生名称
	
	
	/**
	 * Static accessor for the serialization version constant.
	 */
	public static long getSerialversionuid() 
	{
		return serialVersionUID;
	}
	/**
	 * Lists are printed through their own toString, so the output includes each element's text.
	 */
	@Override
	public String toString() {
		return "ItemRecipe [gmtCreate=" + gmtCreate + ", gmtUpdated="
				+ gmtUpdated + ", treatIdx=" + treatIdx + ", treatType="
				+ treatType + ", treatTime=" + treatTime + ", treatDescImages="
				+ treatDescImages + ", examinationImages=" + examinationImages
				+ ", prescriptionImages=" + prescriptionImages
				+ ", itemPrescriptionList=" + itemPrescriptionList
				+ ", itemExaminationList=" + itemExaminationList
				+ ", resultDesc=" + resultDesc + ", departmentName="
				+ departmentName + ", sertId=" + sertId + ", treatDesc="
				+ treatDesc + ", resultCode=" + resultCode
				+ ", originalTreadId=" + originalTreadId + ", hospitalName="
				+ hospitalName + ", userName=" + userName + ", mid=" + mid
				+ ", doctorName=" + doctorName + ", advice=" + advice
				+ ", prescDesc=" + prescDesc + ", examDesc=" + examDesc
				+ ", serviceEvaluate=" + serviceEvaluate
				+ ", prescriptionEvaluate=" + prescriptionEvaluate
				+ ", evaluateDesc=" + evaluateDesc + "]";
	}
}
