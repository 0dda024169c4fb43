/*
 * Holds a status and a service index, which are filled from a parsed JSON object, reset to zero by
 * recycle, or overwritten from another instance by copyData.
 */
package com.star.item;

import org.json.simple.JSONObject;

public class ItemServiceForDoctor {

    public static final long serialVersionUID = 0L;
    private long status;

    /**
     * Only present non-null keys overwrite fields, and absent keys are kept. Values must be Long,
     * or the cast throws ClassCastException.
     */
    public void setPropertys(JSONObject data){

        if (data == null){
            return;
        }

        if (data.get("status") != null){
            status = data.get("status") == null ? 0 : (long)data.get("status");
        }

        if (data.get("serviceIdx") != null){
            serviceIdx = data.get("serviceIdx") == null ? 0 : (long)data.get("serviceIdx");
        }
    }

    private long serviceIdx;

    {
        status = 0;
        serviceIdx = 0;
    }

    public void copyData(ItemServiceForDoctor itemService){
        recycle();

        setStatus(itemService.getStatus());
        setServiceIdx(itemService.getServiceIdx());
    }

    public void recycle(){
        status = 0;
        serviceIdx = 0;
    }


    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getServiceIdx() {
        return serviceIdx;
    }

    /**
     * The Long argument is unboxed on assignment, so passing null throws NullPointerException;
     * setStatus behaves the same way.
     */
    public void setServiceIdx(Long serviceIdx) {
        this.serviceIdx = serviceIdx;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }
}
