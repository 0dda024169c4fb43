/*
 * Runnable that dismisses the wait dialog of the ActivityAllDoctor reached through its parent
 * listener's activity field, and does nothing when that dialog is null. Its constructor and run
 * first read the static $change field and, when it is set, send the call through _access$dispatch
 * instead of running here. access$super reaches Object's methods for that forwarded code.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityAllDoctor$3$1 implements Runnable {
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

    /**
     * The object this runnable was created with; run only touches the waitDlg of its activity
     * field.
     */
    public final ActivityAllDoctor$3 parent;

    public ActivityAllDoctor$3$1(ActivityAllDoctor$3 parent) {
        // $change is copied to a local once so the null test and the dispatch see the same value;
        // parent is assigned before any forwarding.
        IncrementalChange incrementalChange = $change;
        this.parent = parent;
        if (incrementalChange != null) {
            Object[] args = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityAllDoctor$3$1;Lcom/calvatec/xkanjkan/ActivityAllDoctor$3;[Ljava/lang/Object;)Ljava/lang/Object;", null, parent, new Object[0]);
            Object[] res = (Object[]) args[0];
            res[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityAllDoctor$3$1;Lcom/calvatec/xkanjkan/ActivityAllDoctor$3;[Ljava/lang/Object;)V", res);
        } else {
        }
    }

    public void run() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("run.()V", new Object[]{this});
        } else if (parent.activity.waitDlg != null) {
            parent.activity.waitDlg.dismiss();
        }
    }

    // Instant Run constructor redirect: resolves the enclosing listener from the dispatch arguments
    ActivityAllDoctor$3$1(Object[] args, InstantReloadException e) {
        ActivityAllDoctor$3 target = null;
        try {
            String signature = (String) args[1];
            // The hash of the signature in args[1] selects the case: one leaves parent null; one
            // casts args[2] to ActivityAllDoctor$3; any other hash throws InstantReloadException
            // naming the signature, hash and class.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1739746439:
                    target = (ActivityAllDoctor$3) args[2];
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityAllDoctor$3$1"));
            }
        } catch (Throwable undeclared) {
            // Catches the exception from the default case as well and throws it again unchanged.
            throw rethrow$(undeclared);
        }
        this.parent = target;
    }

    /**
     * Routes a method name, by its hash, to Object's toString, finalize, wait with or without a
     * timeout, equals or clone; void calls give null and the equals result comes back boxed.
     */
    public static Object access$super(ActivityAllDoctor$3$1 instance, String methodName, Object... args) {
        try {
            Object result;
            switch (methodName.hashCode()) {
                case -2128160755:
                    result = instance.super$toString();
                    break;
                case -1554832987:
                    instance.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    instance.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    instance.super$wait();
                    result = null;
                    break;
                case 1814730534: {
                    boolean equals = instance.super$equals(args[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = instance.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodName, Integer.valueOf(methodName.hashCode()), "com/calvatec/xkanjkan/ActivityAllDoctor$3$1"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Unchecked cast that has no effect at run time, so the caller sees the original
        // throwable.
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
