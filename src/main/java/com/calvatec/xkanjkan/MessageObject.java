package com.calvatec.xkanjkan;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

/**
 * A server reply handed to a screen as msg.obj (the parsed JSON body): its result code
 * ("status") and its list ("data").
 */
public class MessageObject {

	private String resultCode = "";
	private JSONArray resultArray = null;

	private MessageObject(JSONObject obj) {
		resultCode = obj.optString("status", "");
		resultArray = obj.optJSONArray("data");
	}

	/**
	 * The reply carried by msg, or null (after telling the user) when the request failed.
	 */
	public static MessageObject getMessage(Context context, Message msg) {
		if (msg == null || !(msg.obj instanceof JSONObject)) {
			if (context != null) {
				Toast.makeText(context, "网络出错了需要被抢救", Toast.LENGTH_SHORT).show();
			}
			return null;
		}
		return new MessageObject((JSONObject) msg.obj);
	}

	public String getResultCode() {
		return resultCode;
	}

	public JSONArray getResultArray() {
		return resultArray;
	}
}
