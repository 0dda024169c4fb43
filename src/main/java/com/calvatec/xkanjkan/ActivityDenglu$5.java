/*
 * Receives SMS SDK event callbacks for sending and submitting verification codes and hands each
 * one to the UI thread. afterEvent packs the result and event codes into an ActivityDenglu$5$1
 * runnable and posts it with runOnUiThread, so all toasts and view changes happen there rather
 * than on the callback thread. The data argument is not passed on. The remaining members route
 * superclass calls for a replacement implementation held in $change.
 */
package com.calvatec.xkanjkan;

import cn.smssdk.EventHandler;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/*注册一个事件回调，用于处理发送验证码和提交验证码的结果*/
public class ActivityDenglu$5 extends EventHandler {
public static final long serialVersionUID = 0L;
public static transient volatile com.android.tools.fd.runtime.IncrementalChange $change;
/**
 * Activity whose views, timer and user data the posted runnable reads and changes.
 */
final public com.calvatec.xkanjkan.ActivityDenglu this$0; /* synthetic field */

/**
 * 此方法在成功请求获取验证码后，获取结果后，会回调此方法
 */
public void afterEvent(int event,int result,java.lang.Object data) {
// With $change set, the call is forwarded with boxed codes and the runnable is not posted.
if ($change != null) {
$change._access$dispatch("afterEvent.(IILjava/lang/Object;)V", this, new Integer(event),new Integer(result),data);
} else {


// The argument order swaps here: afterEvent receives event then result, while the runnable
// constructor takes result then event.
this$0.runOnUiThread(new ActivityDenglu$5$1(this, result, event));
}
}
/**
 * Keeps the activity before any dispatch, so a replacement constructor body sees this$0 already
 * set.
 */
public ActivityDenglu$5(com.calvatec.xkanjkan.ActivityDenglu this$0) {
IncrementalChange change = $change;
this.this$0 = this$0;
if (change != null) {
Object[] tmp$3 = (Object[]) change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu$5;Lcom/calvatec/xkanjkan/ActivityDenglu;[Ljava/lang/Object;)Ljava/lang/Object;", null, this$0, new Object[0]);
Object[] initArgs = (Object[]) tmp$3[0];
initArgs[0] = this;
change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$5;Lcom/calvatec/xkanjkan/ActivityDenglu;[Ljava/lang/Object;)V", initArgs);
}

}

/**
 * The same name-hash dispatch as in the runnable, extended with the EventHandler hooks onRegister,
 * afterEvent, beforeEvent and onUnregister, whose int arguments are unboxed from Number.
 */
public static Object access$super(ActivityDenglu$5 instance, String name, Object... args) {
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
case 258356521:
instance.super$onRegister();
ret = null;
break;
case 971816801:
instance.super$afterEvent(((Number) args[0]).intValue(), ((Number) args[1]).intValue(), args[2]);
ret = null;
break;
case 1553547133:
instance.super$beforeEvent(((Number) args[0]).intValue(), args[1]);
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
case 2140881538:
instance.super$onUnregister();
ret = null;
break;
default:
throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", name, Integer.valueOf(name.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$5"));
}
return ret;
} catch (Throwable undeclared$) {
throw rethrow$(undeclared$);
}
}

// Rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
// Lets a checked throwable caught in access$super leave unchanged without a throws clause.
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

private void super$onRegister() {
super.onRegister();
}

private void super$afterEvent(int event, int result, Object data) {
super.afterEvent(event, result, data);
}

private void super$beforeEvent(int event, Object data) {
super.beforeEvent(event, data);
}

private boolean super$equals(Object other) {
return super.equals(other);
}

private Object super$clone() throws CloneNotSupportedException {
return super.clone();
}

private void super$onUnregister() {
super.onUnregister();
}
}
