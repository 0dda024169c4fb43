/*
 * Click listener whose default action is to call dismisss() on the MyPopView passed to its
 * constructor. A non-null static $change diverts both construction and onClick into
 * _access$dispatch, with the method named by a signature string. Each method copies $change to a
 * local before testing it, so one call follows one path throughout. access$super runs Object's own
 * toString, finalize, wait, equals and clone on an instance, chosen by the signature's hash, and
 * rethrows whatever they throw.
 */
package com.selrivo.view;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class MyPopView$6 implements View.OnClickListener {
    /**
     * Null by default. While it stays null, every call runs the local code below.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    public final MyPopView myPopView;

    public MyPopView$6(MyPopView myPopView) {
        IncrementalChange incrementalChange = $change;
        // Stored first, so myPopView is filled in even on the path where dispatch supplies the
        // constructor body.
        this.myPopView = myPopView;
        if (incrementalChange != null) {
            // Instant Run: let the patched class supply the constructor body
            Object[] initArgs = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/selrivo/view/MyPopView$6;Lcom/selrivo/view/MyPopView;[Ljava/lang/Object;)Ljava/lang/Object;", null, myPopView, new Object[0]);
            // init$args yields an array whose first element holds the arguments for init$body.
            // Slot 0 is overwritten with the new instance before that second call.
            Object[] bodyArgs = (Object[]) initArgs[0];
            bodyArgs[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/selrivo/view/MyPopView$6;Lcom/selrivo/view/MyPopView;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void onClick(View v) {
        IncrementalChange incrementalChange = $change;
        // With $change unset the listener only calls myPopView.dismisss(); the clicked View is
        // unused on this path.
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onClick.(Landroid/view/View;)V", this, v);
        } else {
            myPopView.dismisss();
        }
    }

    // Lets the Instant Run runtime call Object's methods on an instance, keyed by signature hash
    public static Object access$super(MyPopView$6 instance, String methodSignature, Object... args) {
        try {
            Object result;
            // Labels are signature hashes. An unmatched one falls to default, whose message names
            // the signature, its hash and this class.
            switch (methodSignature.hashCode()) {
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
                case 1814730534:
                    {
                        boolean equals = instance.super$equals(args[0]);
                        result = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    result = instance.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/selrivo/view/MyPopView$6"));
            }
            return result;
        } catch (Throwable throwable) {
            // rethrow$ never returns normally. Writing its call as a throw lets the method end
            // here without a return value.
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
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
