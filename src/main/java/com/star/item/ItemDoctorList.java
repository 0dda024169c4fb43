/*
 * Holds one doctor entry of a doctor list: name, hospital, department, rank, price, score and
 * online state, plus fields of a service order. An instance is filled either in place by
 * setPropertys from a json-simple object, or built fresh by the static getItem from an org.json
 * object. Both read the same keys and fall back to "" or 0 when a key is missing. Several getters
 * format values for display instead of returning the raw field, among them getScore, getGoodAt,
 * getServiceCount and the rank and online-status text methods. recycle returns an instance to its
 * empty state so it can be filled again.
 */
package com.star.item;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * Serializable, so an instance can be passed whole as a serialized object; every field except the
 * prescription list is a String or a long.
 */
public class ItemDoctorList implements Serializable{
    /**
     * Serialized instances stay readable as long as this serialVersionUID is left unchanged. Every
     * field starts as "" or 0, so a new instance reads as empty rather than null.
     */
    public static final long serialVersionUID = -1302632879409006647L;private String doctorName = "";

    private String doctorProfile = "";//头像
    private long onlineStatus = 0;//在线状态
    private String doctorDepartmentInSkin = "";
    /**
     * Neither parser fills this list; it changes only through setServicePrescriptions or through a
     * caller changing the list that getServicePrescriptions hands out.
     */
    private ArrayList<ItemPrescriptionList> servicePrescriptions = new ArrayList<>();

    private long serviceCount = 0;
    /**
     * Raw rank code, turned into a label by getDoctorPlaceString; only codes 1 to 5 have one.
     */
    private long doctorPlace = 0;
    private String doctorPlaceDesc = "";
    private String doctorHospital = "";
    private String doctorPrice = "";
    private long doctorIdx = 0;
    private String score = "";
    private String doctorDepartment = "";
    private String title = "";
    private String desc = "";
    private long serviceIdx = 0;
    private String conclusion = "";
    private String goodAt = "";
    private long status = 0;
    private String orderSn = "";
    private long isEvaluate = 0;
    private String doctorGoodAt = "";
    /**
     * Overwrites every scalar field from a json-simple object, key by key, and leaves
     * servicePrescriptions as it is; a null argument changes nothing. A key that is absent or maps
     * to JSON null gives "" or 0. Numbers must arrive as Long, which json-simple makes from
     * integer literals, and text as String. Any other type, such as a decimal parsed as Double,
     * makes the cast throw ClassCastException partway through, and the fields assigned before it
     * keep their new values.
     */
    public void setPropertys(JSONObject jsonObject){
        if(null == jsonObject){
            return;
        }

        long doctorIdx = jsonObject.get("doctorIdx") == null ? 0 : (long)jsonObject.get("doctorIdx");
        this.doctorIdx = doctorIdx;

        // Stored raw; getScore adds the unit suffix only when the value is read.
        String score = jsonObject.get("score") == null ? "" : (String)jsonObject.get("score");
        this.score = score;

        String doctorPrice = jsonObject.get("doctorPrice") == null ? "" : (String)jsonObject.get("doctorPrice");
        this.doctorPrice = doctorPrice;

        String doctorHospital = jsonObject.get("doctorHospital") == null ? "" : (String)jsonObject.get("doctorHospital");
        this.doctorHospital = doctorHospital;

        long doctorPlace = jsonObject.get("doctorPlace") == null ? 0 : (long)jsonObject.get("doctorPlace");
        this.doctorPlace = doctorPlace;

        long serviceCount = jsonObject.get("serviceCount") == null ? 0 :  (long)jsonObject.get("serviceCount");
        this.serviceCount = serviceCount;

        String doctorDepartmentInSkin = jsonObject.get("doctorDepartmentInSkin") == null ? "" :  (String)jsonObject.get("doctorDepartmentInSkin");
        this.doctorDepartmentInSkin = doctorDepartmentInSkin;

        // Stored as a code that getOnlineStatuString turns into text.
        long onlineStatus = jsonObject.get("onlineStatus") == null ? 0 : (long)jsonObject.get("onlineStatus");
        this.onlineStatus = onlineStatus;

        String doctorName  = jsonObject.get("doctorName") == null ? "" : (String)jsonObject.get("doctorName");
        this.doctorName = doctorName;

        String doctorProfile = jsonObject.get("doctorProfile") == null ? "" : (String)jsonObject.get("doctorProfile");
        this.doctorProfile = doctorProfile;

        String doctorDepartment = jsonObject.get("doctorDepartment") == null ? "" : (String)jsonObject.get("doctorDepartment");
        this.doctorDepartment = doctorDepartment;

        String title = jsonObject.get("title") == null ? "" : (String)jsonObject.get("title");
        this.title = title;

        String desc = jsonObject.get("desc") == null ? "" : (String)jsonObject.get("desc");
        this.desc = desc;

        long serviceIdx = jsonObject.get("serviceIdx") == null ? 0 : (long)jsonObject.get("serviceIdx");
        this.serviceIdx = serviceIdx;

        String conclusion = jsonObject.get("conclusion") == null ? "" : (String)jsonObject.get("conclusion");
        this.conclusion = conclusion;

        long status = jsonObject.get("status") == null ? 0 : (long)jsonObject.get("status");
        this.status = status;

        String orderSn = jsonObject.get("orderSn") == null ? "" : (String)jsonObject.get("orderSn");
        this.orderSn = orderSn;

        long isEvaluate = jsonObject.get("isEvaluate") == null ? 0 : (long)jsonObject.get("isEvaluate");
        this.isEvaluate = isEvaluate;

        String goodAt = jsonObject.get("goodAt") == null ? "" : (String)jsonObject.get("goodAt");
        this.goodAt = goodAt;

        String doctorGoodAt = jsonObject.get("doctorGoodAt") == null ? "" : (String)jsonObject.get("doctorGoodAt");
        this.doctorGoodAt = doctorGoodAt;

        String  doctorPlaceDesc = jsonObject.get("doctorPlaceDesc") == null ? "" : (String)jsonObject.get("doctorPlaceDesc");
        this.doctorPlaceDesc = doctorPlaceDesc;
    }
    /**
     * Resets every field, the prescription list included, to the same empty values as the field
     * initialisers, so a recycled instance matches a new one and can be filled again by
     * setPropertys.
     */
    public void recycle(){
        this.doctorName = "";

        this.doctorProfile = "";//头像
        this.onlineStatus = 0;//在线状态
        this.doctorDepartmentInSkin = "";

        this.serviceCount = 0;
        this.doctorPlace = 0;
        this.doctorHospital = "";
        this.doctorPrice = "";
        this.doctorIdx = 0;
        this.score = "";
        this.doctorDepartment = "";
        this.title = "";
        this.desc = "";
        this.serviceIdx = 0;
        this.conclusion = "";
        this.status = 0;
        this.orderSn = "";
        this.isEvaluate = 0;
        // Clears the list in place instead of replacing it. A list handed in through
        // setServicePrescriptions, or taken from getServicePrescriptions, is therefore emptied for
        // its other holders too.
        this.servicePrescriptions.clear();
        this.goodAt = "";
        this.doctorGoodAt = "";
        this.doctorPlaceDesc = "";
    }

    public String getDoctorPlaceDesc() {
        return doctorPlaceDesc;
    }

    public void setDoctorPlaceDesc(String doctorPlaceDesc) {
        this.doctorPlaceDesc = doctorPlaceDesc;
    }

    public String getDoctorGoodAt() {
        return doctorGoodAt;
    }

    public void setDoctorGoodAt(String doctorGoodAt) {
        this.doctorGoodAt = doctorGoodAt;
    }

    /**
     * Puts a label in front and turns each semicolon into a comma: "a;b" gives "擅长: a,b". Only
     * goodAt is read here.
     */
    public String getGoodAt() {
        if("".equals(doctorGoodAt)){}
        return "擅长: "+this.goodAt.replace(";",",");
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public ArrayList<ItemPrescriptionList> getServicePrescriptions() {
        return servicePrescriptions;
    }

    /**
     * Keeps the caller's reference without copying it, so the caller's later changes show here,
     * and recycle clears that same list.
     */
    public void setServicePrescriptions(ArrayList<ItemPrescriptionList> servicePrescriptions) {
        this.servicePrescriptions = servicePrescriptions;
    }

    /**
     * Boxes the stored long into a Long, so the result is never null.
     */
    public Long getIsEvaluate() {
        return isEvaluate;
    }

    public void setIsEvaluate(long isEvaluate) {
        this.isEvaluate = isEvaluate;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getServiceIdx() {
        return serviceIdx;
    }

    public void setServiceIdx(long serviceIdx) {
        this.serviceIdx = serviceIdx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorDepartment() {
        return doctorDepartment;
    }

    public void setDoctorDepartment(String doctorDepartment) {
        this.doctorDepartment = doctorDepartment;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorProfile(String doctorProfile) {
        this.doctorProfile = doctorProfile;
    }

    public void setOnlineStatus(long onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setDoctorDepartmentInSkin(String doctorDepartmentInSkin) {
        this.doctorDepartmentInSkin = doctorDepartmentInSkin;
    }

    /**
     * Takes a boxed Long and unboxes it, so passing null throws NullPointerException.
     */
    public void setServiceCount(Long serviceCount) {
        this.serviceCount = serviceCount;
    }

    public void setDoctorPlace(long doctorPlace) {
        this.doctorPlace = doctorPlace;
    }

    public void setDoctorHospital(String doctorHospital) {
        this.doctorHospital = doctorHospital;
    }

    public void setDoctorPrice(String doctorPrice) {
        this.doctorPrice = doctorPrice;
    }

    public void setDoctorIdx(long doctorIdx) {
        this.doctorIdx = doctorIdx;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorProfile() {
        return doctorProfile;
    }

    public long getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * The doctor's rank as text (doctorPlace 1..5); "" for any other code.
     */
    public String getDoctorPlaceString() {
        String place = "";
        // The long code is narrowed to int before the switch, which keeps only its low 32 bits:
        // 4294967297 (2^32 + 1) lands on case 1. Codes 0 and 6 and negative codes leave place as
        // "".
        switch ((int) this.doctorPlace) {
        case 1:
            place = "组委";
            break;
        case 2:
            place = "副组委";
            break;
        case 3:
            place = "主任医师";
            break;
        case 4:
            place = "副主任医师";
            break;
        case 5:
            place = "普通医生";
            break;
        }
        return place;
    }

    /**
     * A doctor of the all-doctors list, from one row of the reply (org.json); missing keys give ""
     * or 0.
     */
    public static ItemDoctorList getItem(org.json.JSONObject object) {
        // A null row gives null here, while setPropertys just returns.
        if (object == null) {
            return null;
        }
        // optLong and optString convert where they can. A JSON null gives the default, a number
        // under a text key becomes its text, and a numeric string under a number key is parsed.
        // This path therefore accepts shapes that make setPropertys throw.
        ItemDoctorList item = new ItemDoctorList();
        item.doctorIdx = object.optLong("doctorIdx", 0);
        item.score = object.optString("score", "");
        item.doctorPrice = object.optString("doctorPrice", "");
        item.doctorHospital = object.optString("doctorHospital", "");
        item.doctorPlace = object.optLong("doctorPlace", 0);
        item.serviceCount = object.optLong("serviceCount", 0);
        item.doctorDepartmentInSkin = object.optString("doctorDepartmentInSkin", "");
        item.onlineStatus = object.optLong("onlineStatus", 0);
        item.doctorName = object.optString("doctorName", "");
        item.doctorProfile = object.optString("doctorProfile", "");
        item.doctorDepartment = object.optString("doctorDepartment", "");
        item.title = object.optString("title", "");
        item.desc = object.optString("desc", "");
        item.serviceIdx = object.optLong("serviceIdx", 0);
        item.conclusion = object.optString("conclusion", "");
        item.status = object.optLong("status", 0);
        item.orderSn = object.optString("orderSn", "");
        item.isEvaluate = object.optLong("isEvaluate", 0);
        item.goodAt = object.optString("goodAt", "");
        item.doctorGoodAt = object.optString("doctorGoodAt", "");
        item.doctorPlaceDesc = object.optString("doctorPlaceDesc", "");
        return item;
    }

    /**
     * Codes 1 and 2 both give the online text. Code 0 and any other value, such as 3 or -1, keep
     * the offline text set at the start. The three checks are separate ifs, and at most one of
     * them can match.
     */
    public String getOnlineStatuString() {
        String onlie = "离线";
        if(this.onlineStatus == 0){
            onlie = "离线";
        }
        if(this.onlineStatus == 1){
            onlie = "在线";
        }
        if(this.onlineStatus == 2){
            onlie = "在线";
        }
        return onlie;
    }

    public String getDoctorDepartmentInSkin() {
        return doctorDepartmentInSkin;
    }

    /**
     * Returns the count as text, so 12 gives "12"; no getter hands out the raw long.
     */
    public String getServiceCount() {
        return String.valueOf(serviceCount);
    }

    /**
     * Returns the raw rank code boxed as a Long; getDoctorPlaceString gives its label.
     */
    public Long getDoctorPlace() {
        return doctorPlace;
    }

    public String getDoctorHospital() {
        return doctorHospital;
    }

    public String getDoctorPrice() {
        return doctorPrice;
    }

    public long getDoctorIdx() {
        return doctorIdx;
    }

    /**
     * Adds the unit suffix to the stored text, so "4.8" gives "4.8分". An empty score, or one that
     * is only the suffix, is shown as "5分".
     */
    public String getScore() {
        if("".equals(this.score)||"分".equals(this.score)){
            return  "5分";
        }else
        return this.score + "分";
    }

    @Override
    public String toString() {
        // Prints the raw field values rather than the formatted getters, so score appears without
        // its suffix and doctorPlace as its numeric code. servicePrescriptions prints through the
        // list's own toString.
        return "ItemDoctorList{" +
                "doctorName='" + doctorName + '\'' +
                ", doctorProfile='" + doctorProfile + '\'' +
                ", onlineStatus=" + onlineStatus +
                ", doctorDepartmentInSkin='" + doctorDepartmentInSkin + '\'' +
                ", servicePrescriptions=" + servicePrescriptions +
                ", serviceCount=" + serviceCount +
                ", doctorPlace=" + doctorPlace +
                ", doctorHospital='" + doctorHospital + '\'' +
                ", doctorPrice='" + doctorPrice + '\'' +
                ", doctorIdx=" + doctorIdx +
                ", score='" + score + '\'' +
                ", doctorDepartment='" + doctorDepartment + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", serviceIdx=" + serviceIdx +
                ", conclusion='" + conclusion + '\'' +
                ", goodAt='" + goodAt + '\'' +
                ", status=" + status +
                ", orderSn='" + orderSn + '\'' +
                ", isEvaluate=" + isEvaluate +
                '}';
    }
}
