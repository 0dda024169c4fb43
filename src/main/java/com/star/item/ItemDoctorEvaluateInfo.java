/*
 * Holds one user evaluation of a doctor: an overall content comment, a prescription rating, a
 * service value, and the user's nickname and phone. An instance can be filled from a json-simple
 * object through setPropertys, or built from an org.json row through the second constructor. In
 * both cases missing keys become "". copyData makes an independent instance, and recycle clears an
 * instance back to the no-argument state so it can be reused. getEvalMark reads the service text
 * as a number for display.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemDoctorEvaluateInfo {

    // Fields
    private String content;             //内容服务总体评价
    private String prescription;        //处方
    private String service;             //服务
    private String userName;            //用户昵称
    private String userPhone;           //用户手机号

    /**
     * A null object leaves the fields unchanged. Present keys must hold strings, otherwise the
     * cast throws ClassCastException.
     */
    public void setPropertys(JSONObject object) {
        if (object != null) {
            this.content = object.get("content") == null ? "" : (String) object.get("content");
            this.prescription = object.get("prescription") == null ? "" : (String) object.get("prescription");
            this.service = object.get("service") == null ? "" : (String) object.get("service");
            this.userName = object.get("userName") == null ? "" : (String) object.get("userName");
            this.userPhone = object.get("userPhone") == null ? "" : (String) object.get("userPhone");
        }
    }

    // Constructor
    public ItemDoctorEvaluateInfo() {
        this.content = "";
        this.prescription = "";
        this.service = "";
        this.userName = "";
        this.userPhone = "";
    }

    /**
     * One comment of a doctor's comment list (org.json row); missing keys become "".
     */
    public ItemDoctorEvaluateInfo(org.json.JSONObject object) {
        this.content = object.optString("content", "");
        this.prescription = object.optString("prescription", "");
        this.service = object.optString("service", "");
        this.userName = object.optString("userName", "");
        this.userPhone = object.optString("userPhone", "");
    }

    /**
     * Builds a new instance field by field, so later setters on either object do not affect the
     * other. The argument is read directly and must not be null.
     */
    public static ItemDoctorEvaluateInfo copyData(ItemDoctorEvaluateInfo info) {
        ItemDoctorEvaluateInfo item = new ItemDoctorEvaluateInfo();
        item.content = info.content;
        item.prescription = info.prescription;
        item.service = info.service;
        item.userName = info.userName;
        item.userPhone = info.userPhone;
        return item;
    }

    /**
     * Resets to exactly the values the no-argument constructor sets, so a pooled instance shows no
     * leftover data from its previous row.
     */
    public void recycle() {
        this.content = "";
        this.prescription = "";
        this.service = "";
        this.userName = "";
        this.userPhone = "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrescription(String prescription) {
        this.prescription = prescription;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getPrescription() {
        return prescription;
    }

    public String getService() {
        return service;
    }

    // The doctor page shows the newest comment with these names.
    public String getEvalUserPhone() {
        return userPhone;
    }

    /**
     * Returns the same field as getContent, under the name the doctor page uses.
     */
    public String getEvalContent() {
        return content;
    }

    /**
     * The service mark (the "service" field read as a number); 0 when there is none.
     */
    public double getEvalMark() {
        // Null, empty and whitespace-only values all give 0 before any parsing is attempted.
        if (service == null || service.trim().equals("")) return 0;
        try {
            // Surrounding spaces are trimmed first, so " 4.5 " gives 4.5. Text that is not a
            // number, such as "good", falls to the catch and gives 0.
            return Double.parseDouble(service.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
