/*
 * Handles the reply to one asynchronous HTTP request made by a MyHttpConnection, parsing the body
 * as a JSON object and reporting back to that connection according to the request type fixed at
 * construction. A body whose "success" field is true goes to access$100 with code 1000; other
 * replies go to access$200 along with the type. Any exception while parsing or dispatching reports
 * code 1001 with an empty string, logs a tag built by access$300 and shows a long toast. For type
 * 8, every path except success only calls hideFlagS. onFinish drops the handler from the shared
 * inFlight collection.
 */
package com.selrivo;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

class MyHttpConnection$1 extends AsyncHttpResponseHandler {

    final /* synthetic */ MyHttpConnection this$0;

    final /* synthetic */ int val$type;

    MyHttpConnection$1(final MyHttpConnection this$0, final int val$type) {
        this.this$0 = this$0;
        this.val$type = val$type;
    }

    public void onSuccess(final String str) {
        super.onSuccess(str);
        try {
            final JSONObject jsContentObj = (JSONObject) JSONValue.parse(str);
            // A body that does not parse to a JSON object, or lacks a boolean "success", throws
            // here and ends in the catch below.
            if ((boolean) jsContentObj.get("success")) {
                MyHttpConnection.access$100(this.this$0, 1000, MyHttpConnection.access$000(this.this$0, str));
            } else if (8 != this.val$type) {
                MyHttpConnection.access$200(this.this$0, jsContentObj, this.val$type);
            } else {
                this.this$0.hideFlagS();
            }
        } catch (Exception e) {
            // Type 8 gets no 1001 code, log or toast on a bad body.
            if (8 != this.val$type) {
                MyHttpConnection.access$100(this.this$0, 1001, "");
                Log.e("json_onSuccess_error" + MyHttpConnection.access$300(this.this$0, this.val$type), "Error");
                Toast.makeText(MyHttpConnection.access$400(this.this$0), "\u7f51\u7edc\u51fa\u9519\u4e86\u9700\u8981\u88ab\u62a2\u6551", 1).show();
            } else {
                this.this$0.hideFlagS();
            }
        }
    }

    public void onFailure(final Throwable t, final String str) {
        super.onFailure(t, str);
        try {
            // The error body is still read as JSON, so a failed request can carry the server's
            // error object to access$200.
            final JSONObject jsContentObj = (JSONObject) JSONValue.parse(str);
            if (8 != this.val$type) {
                MyHttpConnection.access$200(this.this$0, jsContentObj, this.val$type);
            } else {
                this.this$0.hideFlagS();
            }
            Log.e("json_error", "Error");
        } catch (Exception e) {
            if (8 != this.val$type) {
                MyHttpConnection.access$100(this.this$0, 1001, "");
                Log.e("json_onFailure_error" + MyHttpConnection.access$300(this.this$0, this.val$type), "Error");
                Toast.makeText(MyHttpConnection.access$400(this.this$0), "\u7f51\u7edc\u51fa\u9519\u4e86\u9700\u8981\u88ab\u62a2\u6551", 1).show();
            } else {
                this.this$0.hideFlagS();
            }
        }
    }

    public void onFinish() {
        // Runs after either callback, so the handler leaves inFlight whether the request succeeded
        // or failed.
        MyHttpConnection.inFlight.remove(this);
    }
}
