/*
 * Runs on the UI thread with the result and event codes taken from a verification-code callback,
 * and turns them into user feedback or a login request. An accepted code hides the keyboard, puts
 * the trimmed phone number and an install id into request parameters and the shared user object,
 * posts the request with a LoginHandler and shows the wait dialog. A failed result shows a toast,
 * then stops the countdown timer and resets the activity state. It reads and writes fields of the
 * enclosing ActivityDenglu, reached through this$1.this$0.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

public class ActivityDenglu$5$1 implements java.lang.Runnable {
public static final long serialVersionUID = 0L;
public static transient volatile com.android.tools.fd.runtime.IncrementalChange $change;
/**
 * Raw result code from the callback; -1 counts as success and any other value as failure.
 */
final public int result;
/**
 * Event code from the callback, compared against 2 and 3 below.
 */
final public int event;
final public com.calvatec.xkanjkan.ActivityDenglu$5 this$1;

public void run() {
// When a replacement implementation is set in $change, run is forwarded to it and the body below
// is skipped.
if ($change != null) {
$change._access$dispatch("run.()V", this);
} else {
{
// -1: the SMS request completed
if (result == -1) {
// 2: verification code sent
if (event == 2) {
Toast.makeText(this$1.this$0, "验证码发送成功", Toast.LENGTH_SHORT).show();
// 3: verification code submitted and accepted
} else if (event == 3) {
InputMethodManager imm = (InputMethodManager) this$1.this$0.getSystemService(Context.INPUT_METHOD_SERVICE);
imm.hideSoftInputFromWindow(this$1.this$0.getCurrentFocus().getWindowToken(), 0);
MyHttpConnection con = new MyHttpConnection();
RequestParams params = new RequestParams();
// The phone number is read and trimmed again here, so the value sent is what the field holds when
// the code is accepted.
this$1.this$0.phones = this$1.this$0.phone.getText().toString().trim();
//取手机号,取安装号
params.put("phone", this$1.this$0.phones);
// An empty install id on the user is filled from the saved "getuiCID" history entry before it is
// added to the parameters.
if ("".equals(((ActivityDenglu)this$1.this$0).myglobal.user.getInstallId())) {
((ActivityDenglu)this$1.this$0).myglobal.user.setInstallId(((ActivityDenglu)this$1.this$0).myglobal.readHistory("getuiCID"));
}
params.put(MyGlobal.INSTALLID, ((ActivityDenglu)this$1.this$0).myglobal.user.getInstallId());
//设置手机号
if (!"".equals(this$1.this$0.phones)) {
((ActivityDenglu)this$1.this$0).myglobal.user.setUserPhone(this$1.this$0.phones);
}
// The response is handled by a new LoginHandler bound to the activity; the wait dialog is shown
// after posting, and only if it exists.
con.post(this$1.this$0, 1, params, new LoginHandler(this$1.this$0));
if (this$1.this$0.waitDlgWait != null) {
this$1.this$0.waitDlgWait.show();
}

} else {
// A completed request whose event is neither 2 nor 3 ends here and shows the too-frequent-requests
// toast.
Toast.makeText(this$1.this$0, "亲，由于您发送的验证码次数过于频繁，您当前的操作暂时无法继续，请稍后再试", Toast.LENGTH_SHORT).show();
}
} else {
// A failed result with event 3 reports that the phone check failed and asks the user to check the
// code.
if (event == 3) {
Toast.makeText(this$1.this$0, "手机验证失败,请检查验证码", Toast.LENGTH_SHORT).show();
} else {
// For other failed events the message depends on the etSerial field: exactly 4 characters, for
// example 1234, gives the check-the-code toast, and any other length gives the too-frequent toast.
if (4 == ((EditText) this$1.this$0.findViewById(R.id.etSerial)).getText().toString().length()) {
Toast.makeText(this$1.this$0, "手机验证失败,请检查验证码", Toast.LENGTH_SHORT).show();
} else {
Toast.makeText(this$1.this$0.mContext, "亲，由于您发送的验证码次数过于频繁，您当前的操作暂时无法继续，请稍后再试", Toast.LENGTH_SHORT).show();
}
}
// Every failure path marks the code as timed out, cancels the timer and resets the state, in that
// order.
this$1.this$0.serialTimeOut = true;
this$1.this$0.timer.cancel();
this$1.this$0.resetState();
}
}
;
}
}

/**
 * Stores the outer handler and both codes first; if $change is set, its init$args and init$body
 * entries are then called with the same arguments.
 */
public ActivityDenglu$5$1(com.calvatec.xkanjkan.ActivityDenglu$5 this$1,int result,int event) {
IncrementalChange change = $change;
this.this$1 = this$1;
this.result = result;
this.event = event;
if (change != null) {
Object[] tmp$4 = (Object[]) change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu$5$1;Lcom/calvatec/xkanjkan/ActivityDenglu$5;II[Ljava/lang/Object;)Ljava/lang/Object;", null, this$1, new Integer(result), new Integer(event), new Object[0]);
Object[] initArgs = (Object[]) tmp$4[0];
initArgs[0] = this;
change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$5$1;Lcom/calvatec/xkanjkan/ActivityDenglu$5;II[Ljava/lang/Object;)V", initArgs);
}
}

/**
 * Lets a replacement implementation call superclass methods of this instance by name. The name's
 * hashCode selects one of the super$ helpers, arguments are unboxed from args, and void calls
 * return null. An unknown name throws InstantReloadException with the name, its hash and this
 * class.
 */
public static Object access$super(ActivityDenglu$5$1 instance, String name, Object... args) {
try {
Object ret;
switch (name.hashCode()) {
case -2128160755:
ret = instance.super$toString();
break;
case -1554832987:
instance.super$finalize();
ret = null;
break;
case -1021472056:
instance.super$wait(((Number) args[0]).longValue());
ret = null;
break;
case 244142972:
instance.super$wait();
ret = null;
break;
case 1814730534: {
boolean equals = instance.super$equals(args[0]);
ret = new Boolean(equals);
break;
}
case 2025021518:
ret = instance.super$clone();
break;
default:
throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", name, Integer.valueOf(name.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$5$1"));
}
return ret;
} catch (Throwable undeclared$) {
throw rethrow$(undeclared$);
}
}

// Rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
// Callers write throw rethrow$(...) so the catch block ends in a throw; the cast is unchecked, so
// the original throwable propagates unchanged and no value is ever returned.
throw (T) thrown;
}

private String super$toString() {
return super.toString();
}

private void super$finalize() throws Throwable {
super.finalize();
}

private void super$wait(long timeout) throws InterruptedException {
super.wait(timeout);
}

private void super$wait() throws InterruptedException {
super.wait();
}

private boolean super$equals(Object other) {
return super.equals(other);
}

private Object super$clone() throws CloneNotSupportedException {
return super.clone();
}
}
