/*
 * Listens for verification codes read from incoming SMS and reacts on the UI thread.
 * onReadVerifyCode creates an ActivityDenglu$6$1 bound to this listener and posts it through the
 * activity's runOnUiThread. The verifyCode string is neither stored nor passed to the runnable. As
 * in the other classes, $change may take over any method, and access$super lets it reach the
 * Object methods of the superclass.
 */
package com.calvatec.xkanjkan;

import cn.smssdk.SMSSDK;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * 读取短信验证码
 */
public class ActivityDenglu$6 implements SMSSDK.VerifyCodeReadListener {
public static final long serialVersionUID = 0L;
public static transient volatile com.android.tools.fd.runtime.IncrementalChange $change;
/**
 * Activity used to post work to its UI thread.
 */
final public com.calvatec.xkanjkan.ActivityDenglu this$0; /* synthetic field */

/**
 * May be called off the UI thread, which is why the work is posted rather than done here.
 */
public void onReadVerifyCode(java.lang.String verifyCode) {
if ($change != null) {
$change._access$dispatch("onReadVerifyCode.(Ljava/lang/String;)V", this, verifyCode);
} else {


// Only this listener is captured, so the runnable can reach the activity through this$0 but not
// the code that was read.
this$0.runOnUiThread(new ActivityDenglu$6$1(this));
}
}
/**
 * Stores the activity first; when $change is set, its init$args and init$body entries run
 * afterwards with the same activity.
 */
public ActivityDenglu$6(com.calvatec.xkanjkan.ActivityDenglu this$0) {
IncrementalChange change = $change;
this.this$0 = this$0;
if (change != null) {
Object[] tmp$3 = (Object[]) change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu$6;Lcom/calvatec/xkanjkan/ActivityDenglu;[Ljava/lang/Object;)Ljava/lang/Object;", null, this$0, new Object[0]);
Object[] initArgs = (Object[]) tmp$3[0];
initArgs[0] = this;
change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$6;Lcom/calvatec/xkanjkan/ActivityDenglu;[Ljava/lang/Object;)V", initArgs);
}
}

/**
 * An unmatched name hash throws InstantReloadException with the name, its hash and this class
 * path.
 */
public static Object access$super(ActivityDenglu$6 instance, String name, Object... args) {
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
throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", name, Integer.valueOf(name.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$6"));
}
return ret;
} catch (Throwable undeclared$) {
throw rethrow$(undeclared$);
}
}

// Rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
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
