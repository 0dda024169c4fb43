/*
 * Routes the reply to one MyHttpConnection request in the same way as the type-aware handler, but
 * with no type treated specially, so the type is only passed on to access$200 and access$300. A
 * success body goes to access$100 with code 1000, and an unsuccessful or failed reply goes to
 * access$200. Any exception reports code 1001, logs and shows a long toast.
 */
package com.selrivo;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

class MyHttpConnection$2 extends AsyncHttpResponseHandler {

    final /* synthetic */ MyHttpConnection this$0;

    final /* synthetic */ int val$type;

    MyHttpConnection$2(final MyHttpConnection this$0, final int val$type) {
        this.this$0 = this$0;
        this.val$type = val$type;
    }

    public void onSuccess(final String str) {
        super.onSuccess(str);
        try {
            final JSONObject jsContentObj = (JSONObject) JSONValue.parse(str);
            // Unboxing throws if "success" is missing or the body is not a JSON object, which
            // sends the reply to the catch.
            if ((boolean) jsContentObj.get("success")) {
                MyHttpConnection.access$100(this.this$0, 1000, MyHttpConnection.access$000(this.this$0, str));
            } else {
                MyHttpConnection.access$200(this.this$0, jsContentObj, this.val$type);
            }
        } catch (Exception e) {
            // Code 1001 with an empty string tells the connection that no usable reply arrived.
            MyHttpConnection.access$100(this.this$0, 1001, "");
            Log.e("json_onFailure_error" + MyHttpConnection.access$300(this.this$0, this.val$type), "Error");
            Toast.makeText(MyHttpConnection.access$400(this.this$0), "\u7f51\u7edc\u51fa\u9519\u4e86\u9700\u8981\u88ab\u62a2\u6551", 1).show();
        }
    }

    public void onFailure(final Throwable t, final String str) {
        super.onFailure(t, str);
        try {
            // A failure body that parses to something other than a JSON object makes this cast
            // throw and takes the 1001 path.
            MyHttpConnection.access$200(this.this$0, (JSONObject) JSONValue.parse(str), this.val$type);
            Log.e("json_error", "Error");
        } catch (Exception e) {
            MyHttpConnection.access$100(this.this$0, 1001, "");
            Log.e("json_onFailure_error" + MyHttpConnection.access$300(this.this$0, this.val$type), "Error");
            Toast.makeText(MyHttpConnection.access$400(this.this$0), "\u7f51\u7edc\u51fa\u9519\u4e86\u9700\u8981\u88ab\u62a2\u6551", 1).show();
        }
    }

    public void onFinish() {
        // Removes the handler from the shared inFlight collection once either callback has run.
        MyHttpConnection.inFlight.remove(this);
    }
}
