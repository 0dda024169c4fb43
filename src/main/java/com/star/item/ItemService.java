/*
 * Holds an order's status, service index and order serial number, which are filled from a parsed
 * JSON object, reset to defaults by recycle, or overwritten from another instance by copyData.
 */
package com.star.item;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemService  implements Serializable {

    public static final long serialVersionUID = 6321741547948737923L;
    private long status;

    /**
     * Only keys present with non-null values overwrite fields, and absent keys keep their current
     * value. Numbers must be Long, as json-simple produces for integers, or the cast throws
     * ClassCastException.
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

        if (data.get("orderSn") != null){
            orderSn = data.get("orderSn") == null ? "" : (String) data.get("orderSn");
        }
    }

    private String orderSn;
    private long serviceIdx;

    {
        // Sets the same defaults that recycle restores, so a new instance and a recycled one are
        // equal.
        orderSn = "";
        status = 0;
        serviceIdx = 0;
    }

    public void recycle(){
        status = 0;
        orderSn = "";
        serviceIdx = 0;
    }
    /**
     * Resets first, then copies every field, so nothing from the previous state remains.
     */
    public void copyData(ItemService itemService){
        recycle();

        setOrderSn(itemService.getOrderSn());
        setStatus(itemService.getStatus());
        setServiceIdx(itemService.getServiceIdx());
    }

    public long getServiceIdx() {
        return serviceIdx;
    }

    public void setServiceIdx(long serviceIdx) {
        this.serviceIdx = serviceIdx;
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
}
