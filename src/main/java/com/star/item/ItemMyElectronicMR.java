/*
 * Holds one personal electronic medical record entry, loaded from a json-simple JSONObject and
 * read back through getters. The constructor and recycle give every field the same default, 0 for
 * numbers and "" for text, so no getter returns null until JSON supplies a value. setPropertys
 * overwrites only the fields whose key is present with a non-null value, so an instance that is
 * reused should be recycled first or old values survive. Except for prescriptionList, every setter
 * is private, which leaves setPropertys as the only outside way to load data.
 */
package com.star.item;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * 说明：个人电子病例实体项
 *
 */
public class ItemMyElectronicMR  implements Serializable{
    private static final long serialVersionUID = 1L;

    private long gmtCreate;
    private long gmtUpdated;
    private String resultDesc;
    private long treatIdx;
    private String departmentName;
    private String sertId;
    private String treatDesc;
    private long treatType;
    /**
     * The one field setPropertys never reads; it stays 0 unless setPrescriptionList is called, and
     * recycle clears it again.
     */
    private long prescriptionList;
    private String resultCode;
    private String originalTreadId;
    private String hospitalName;
    private String userName;
    private long treatTime;
    private String mid;
    private String doctorName;


    /**
     * These defaults match recycle field for field, so a new instance and a recycled one cannot be
     * told apart.
     */
    public  ItemMyElectronicMR(){
        super();
        gmtCreate = 0 ;
        gmtUpdated = 0 ;
        treatIdx = 0 ;
        treatType = 0 ;
        resultDesc = "";
        departmentName = "";
        sertId = "";
        treatDesc = "";
        resultCode = "";
        originalTreadId = "";
        hospitalName = "";
        userName = "";
        treatTime = 0 ;
        mid = "";
        doctorName = "" ;
        prescriptionList = 0;
    }

    /**
     * Reads up to fifteen keys, each spelled exactly like its field, "originalTreadId" included. A
     * null argument changes nothing. Missing keys and keys mapped to JSON null keep the current
     * value: loading {"userName":"A"} into a fresh object sets userName and leaves treatIdx at 0.
     */
    public void setPropertys(JSONObject jsonobj) {
        if (null != jsonobj) {
            if(null != jsonobj.get("gmtCreate"))
            {
                // json-simple parses whole numbers as Long, so a value like 1500000000000 casts
                // cleanly. A fractional or quoted value arrives as Double or String, and the cast
                // throws ClassCastException. That stops the method, and the keys handled before it
                // stay set.
                setGmtCreate((Long) jsonobj.get("gmtCreate"));
            }
            if(null != jsonobj.get("gmtUpdated"))
            {
                setGmtUpdated((Long) jsonobj.get("gmtUpdated"));
            }
            if(null != jsonobj.get("treatIdx"))
            {
                setTreatIdx((Long) jsonobj.get("treatIdx"));
            }
            if(null != jsonobj.get("treatType"))
            {
                setTreatType((Long) jsonobj.get("treatType"));
            }
            if(null != jsonobj.get("resultDesc"))
            {
                // String casts likewise throw if the JSON holds a number or boolean here instead
                // of text.
                setResultDesc((String) jsonobj.get("resultDesc"));
            }
            if(null != jsonobj.get("departmentName"))
            {
                setDepartmentName((String) jsonobj.get("departmentName"));
            }
            if(null != jsonobj.get("sertId"))
            {
                setSertId((String) jsonobj.get("sertId"));
            }
            if(null != jsonobj.get("treatDesc"))
            {
                setTreatDesc((String) jsonobj.get("treatDesc"));
            }
            if(null != jsonobj.get("resultCode"))
            {
                setResultCode((String) jsonobj.get("resultCode"));
            }
            if(null != jsonobj.get("originalTreadId"))
            {
                setOriginalTreadId((String) jsonobj.get("originalTreadId"));
            }
            if(null != jsonobj.get("hospitalName"))
            {
                setHospitalName((String) jsonobj.get("hospitalName"));
            }
            if(null != jsonobj.get("userName"))
            {
                setUserName((String) jsonobj.get("userName"));
            }
            if(null != jsonobj.get("treatTime"))
            {
                setTreatTime((Long) jsonobj.get("treatTime"));
            }
            if(null != jsonobj.get("mid"))
            {
                setMid((String) jsonobj.get("mid"));
            }
            if(null != jsonobj.get("doctorName"))
            {
                setDoctorName((String) jsonobj.get("doctorName"));
            }
        }
    }


    /**
     * Resets all sixteen fields, prescriptionList included, to the constructor defaults so the
     * object can take another record without carrying values over.
     */
    public void recycle(){
        gmtCreate = 0 ;
        gmtUpdated = 0 ;
        resultDesc = "";
        treatIdx = 0 ;
        departmentName = "";
        sertId = "";
        treatDesc = "";
        treatType = 0 ;
        prescriptionList = 0;
        resultCode = "";
        originalTreadId = "";
        hospitalName = "";
        userName = "";
        treatTime = 0 ;
        mid = "";
        doctorName = "" ;
    }


    public long getGmtCreate() {
        return gmtCreate;
    }

    private void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtUpdated() {
        return gmtUpdated;
    }

    private void setGmtUpdated(long gmtUpdated) {
        this.gmtUpdated = gmtUpdated;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    private void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public long getTreatIdx() {
        return treatIdx;
    }

    private void setTreatIdx(long treatIdx) {
        this.treatIdx = treatIdx;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    private void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSertId() {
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

    public long getTreatType() {
        return treatType;
    }

    private void setTreatType(long treatType) {
        this.treatType = treatType;
    }

    public long getPrescriptionList() {
        return prescriptionList;
    }

    /**
     * The only public setter, and the only way to give prescriptionList a nonzero value.
     */
    public void setPrescriptionList(long prescriptionList) {
        this.prescriptionList = prescriptionList;
    }

    public String getResultCode() {
        return resultCode;
    }

    private void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getOriginalTreadId() {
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

    public String getUserName() {
        return userName;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTreatTime() {
        return treatTime;
    }

    private void setTreatTime(long treatTime) {
        this.treatTime = treatTime;
    }

    public String getMid() {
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

    /**
     * Prints all sixteen fields on one line. Text fields print as they are, so an empty one shows
     * nothing after its equals sign.
     */
    @Override
    public String toString() {
        return "ItemMyElectronicMR [gmtCreate=" + gmtCreate + ", gmtUpdated=" + gmtUpdated + ", resultDesc=" + resultDesc
                + ", treatIdx=" + treatIdx + ", departmentName=" + departmentName + ", sertId=" + sertId
                + ", treatDesc=" + treatDesc + ", treatType=" + treatType + ", prescriptionList=" + prescriptionList + ", resultCode=" + resultCode
                + ", originalTreadId=" + originalTreadId + ", hospitalName=" + hospitalName + ", userName=" + userName
                + ", treatTime=" + treatTime + ", mid=" + mid + ", doctorName=" + doctorName
                + "]";
    }


}
