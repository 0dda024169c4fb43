/*
 * Carries payment details as four strings (subject, body, amount and content), loaded from a
 * JSONObject or copied from another instance. Every field starts as "" and goes back to "" on
 * recycle. The amount stays text and is never parsed.
 */
package com.star.item;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * 说明：支付信息实体项
 *
 */
public class ItemPayReult implements Serializable{
    public static final long serialVersionUID = -2459988334690601181L;

    private String subject;
    private String body;
    private String payMoney;
    private String content;

    public ItemPayReult() {
        super();
        subject = "";
        body = "";
        payMoney = "";
        content = "";
    }

    /**
     * A null argument is ignored. Each key is copied only when it is present and non-null, and
     * otherwise the field keeps its value. Values are cast to String, so a numeric payMoney such
     * as 12.5 in the JSON throws ClassCastException.
     */
    public void setPropertys(JSONObject jsonobj) {
        if (null != jsonobj) {
            if(null != jsonobj.get("subject"))
            {
                subject = jsonobj.get("subject")==null?"":(String)jsonobj.get("subject");
            }

            if(null != jsonobj.get("body"))
            {
                body = jsonobj.get("body")==null?"":(String)jsonobj.get("body");
            }

            if(null != jsonobj.get("payMoney"))
            {
                payMoney = jsonobj.get("payMoney")==null?"":(String)jsonobj.get("payMoney");
            }

            if(null != jsonobj.get("content"))
            {
                content = jsonobj.get("content")==null?"":(String)jsonobj.get("content");
            }

        }
    }


    public void copyData(ItemPayReult data)
    {
        // Clearing first means that if data is null, this object is already emptied when the next
        // line throws NullPointerException.
        recycle();
        this.setBody(data.getBody());
        this.setSubject(data.getSubject());
        this.setPayMoney(data.getPayMoney());
        this.setContent(data.getContent());
    }

    public void recycle(){
        body= "";
        subject = "";
        payMoney = "";
        content = "";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
