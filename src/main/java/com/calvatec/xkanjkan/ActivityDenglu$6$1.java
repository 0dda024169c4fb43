/*
 * Runnable posted to the UI thread when an SMS verification code has been read. Its run method
 * does nothing unless a replacement implementation is set in $change, and then the call is
 * forwarded there. It holds the ActivityDenglu$6 listener that created it, which gives access to
 * the activity through that listener's this$0.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityDenglu$6$1 implements java.lang.Runnable {
public static final long serialVersionUID = 0L;
public static transient volatile com.android.tools.fd.runtime.IncrementalChange $change;
/**
 * Listener that created this runnable.
 */
final public com.calvatec.xkanjkan.ActivityDenglu$6 this$1;

public void run() {
// Without a value in $change, run returns with no effect.
if ($change != null) {
$change._access$dispatch("run.()V", this);
}
}

/**
 * Sets this$1 before dispatching, so a replacement constructor body can use it.
 */
public ActivityDenglu$6$1(com.calvatec.xkanjkan.ActivityDenglu$6 this$1) {
IncrementalChange change = $change;
this.this$1 = this$1;
if (change != null) {
Object[] tmp$3 = (Object[]) change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu$6$1;Lcom/calvatec/xkanjkan/ActivityDenglu$6;[Ljava/lang/Object;)Ljava/lang/Object;", null, this$1, new Object[0]);
Object[] initArgs = (Object[]) tmp$3[0];
initArgs[0] = this;
change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$6$1;Lcom/calvatec/xkanjkan/ActivityDenglu$6;[Ljava/lang/Object;)V", initArgs);
}
}

/**
 * Routes calls by name hash to the Object methods of the superclass; an unmatched name throws
 * InstantReloadException naming this class.
 */
public static Object access$super(ActivityDenglu$6$1 instance, String name, Object... args) {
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
throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", name, Integer.valueOf(name.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$6$1"));
}
return ret;
} catch (Throwable undeclared$) {
throw rethrow$(undeclared$);
}
}

// Rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
// The unchecked cast rethrows the original throwable as-is; nothing is ever returned.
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
