package com.star.item;

import org.json.simple.JSONObject;

public class ItemDoctorEvaluateInfo {

    // Fields
    private String content;             //内容服务总体评价
    private String prescription;        //处方
    private String service;             //服务
    private String userName;            //用户昵称

    /**
     * Missing or JSON-null keys become "", so a loaded object never holds null. A non-string value
     * throws ClassCastException. A null object changes nothing.
     */
    public void setPropertys(JSONObject object) {
        if (object != null) {
            this.content = object.get("content") == null ? "" : (String) object.get("content");
            this.prescription = object.get("prescription") == null ? "" : (String) object.get("prescription");
            this.service = object.get("service") == null ? "" : (String) object.get("service");
            this.userName = object.get("userName") == null ? "" : (String) object.get("userName");
        }
    }

    // Constructor
    public ItemDoctorEvaluateInfo() {
        this.content = "";
        this.prescription = "";
        this.service = "";
        this.userName = "";
    }

    /**
     * Returns the object to its constructed state so it can be reused. Keep this in step with the
     * constructor when fields are added.
     */
    public void recycle() {
        this.content = "";
        this.prescription = "";
        this.service = "";
        this.userName = "";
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
}
