/*
 * Dismisses the outer activity's waitDlgWait dialog when run, and does nothing if that field is
 * null. A non-null static $change takes over both the constructor and run through
 * _access$dispatch. access$super with its super$ wrappers exposes the Object methods of an
 * instance to such a patch.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityDenglu$10
        implements
            Runnable {

    /**
     * Checked on each call; volatile so a newly set patch is picked up by the next run.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Activity that owns the dialog; set once in the constructor and read on every run.
     */
    public final ActivityDenglu this$0;

    public ActivityDenglu$10(final ActivityDenglu this$0) {

        final IncrementalChange instantChange =
                ActivityDenglu$10.$change;

        Object[] init$args;

        // Set before the patch check so the patched constructor body finds the activity already
        // stored.
        this.this$0 = this$0;

        // A hot-swapped patch takes over the constructor body.
        if (instantChange != null) {
            // This call returns an array whose element 0 holds the arguments for the body dispatch
            // that follows.
            init$args =
                    (Object[]) instantChange.
                            _access$dispatch(
                                    "init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu" +
                                            "$10;Lcom/calvatec/xkanjkan/ActivityDenglu;" +
                                            "[Ljava/lang/Object;)Ljava/lang/Object;",
                                    null, this$0,
                                    new Object[] {}
                            );

            final Object[] init$body$args = (Object[]) init$args[0];

            // Replaced by this instance so the patched constructor body initialises this object.
            init$body$args[0] = this;

            instantChange._access$dispatch(
                    "init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$10;" +
                            "Lcom/calvatec/xkanjkan/ActivityDenglu;" + "[Ljava/lang/Object;)V",
                    init$body$args
            );
        }
    }

    @Override
    public void run() {
        final IncrementalChange instantChange =
                ActivityDenglu$10.$change;

        if (instantChange != null) {
            // With a patch present, the dialog is left to the patch and not dismissed here.
            instantChange._access$dispatch("run.()V", this);
        } else if (null != this.this$0.waitDlgWait) {
            this.this$0.
                    waitDlgWait.
                    dismiss();
        }
    }

    // Calls the superclass method picked by the hash of its signature.
    public static Object access$super(
            final ActivityDenglu$10 instance,
            final String signature,
            final Object... args
    ) {
        try {
            Object result;
            // For the equals case the result is boxed into a Boolean so it can be returned as
            // Object; the void cases return null.
            switch (signature.hashCode()) {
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
                // An unknown signature fails with a message giving the signature, its hash and
                // this class name.
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$10"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, is thrown on as-is through rethrow$.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        // The cast to T is unchecked, so nothing is wrapped; this method never returns normally.
        throw (T) thrown;
    }

    /**
     * Each super$ wrapper calls Object's version on this instance, which the static access$super
     * cannot do with super directly.
     */
    private String super$toString() {
        return super.toString();
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$wait(final long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private boolean super$equals(final Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
