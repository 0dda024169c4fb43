/*
 * A plain data holder for one department result, with four fields: a department name, a result
 * description, a skin result and a test index. It is filled either through its setters or in one
 * step from a json-simple object. The constructor and setPropertys replace absent values with ""
 * or 0, so a freshly built or filled instance holds no nulls.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemDepartment {

    // Fields
    private String department;
    private String resultDesc;
    private String skinResult;
    private long testIdx;


    /**
     * Copies the four keys from the parsed object, turning any missing or null key into "" or 0. A
     * null object leaves every field as it was. The string casts throw ClassCastException if a key
     * holds a non-string.
     */
    public void setPropertys(JSONObject object) {
        if (object != null) {
            this.department = object.get("department") == null ? "" : (String) object.get("department");
            this.resultDesc = object.get("resultDesc") == null ? "" : (String) object.get("resultDesc");
            this.skinResult = object.get("skinResult") == null ? "" : (String) object.get("skinResult");
            // The cast unboxes a Long, which is what json-simple produces for whole numbers, so
            // {"testIdx":7} gives 7. A value parsed as Double, such as 7.0, would throw
            // ClassCastException instead.
            this.testIdx = object.get("testIdx") == null ? 0 : (long) object.get("testIdx");
        }
    }

    // Constructor
    public ItemDepartment() {
        this.department = "";
        this.resultDesc = "";
        this.skinResult = "";
        this.testIdx = 0;
    }


    @Override
    public String toString() {
        return "ItemDepartment{" +
                "department='" + department + '\'' +
                ", resultDesc='" + resultDesc + '\'' +
                ", skinResult='" + skinResult + '\'' +
                ", testIdx=" + testIdx +
                '}';
    }

    // Property accessor methods
    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public String getSkinResult() {
        return skinResult;
    }

    public void setSkinResult(String skinResult) {
        this.skinResult = skinResult;
    }

    public long getTestIdx() {
        return testIdx;
    }

    public void setTestIdx(long testIdx) {
        this.testIdx = testIdx;
    }
}
