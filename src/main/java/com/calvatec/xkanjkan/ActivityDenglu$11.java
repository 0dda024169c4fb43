/*
 * When run, closes the outer activity's waitDlgWait dialog if that field holds one. A non-null
 * static $change redirects the constructor and run to a patch through _access$dispatch.
 * access$super, backed by the private super$ wrappers, gives that patch the Object methods of an
 * instance.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityDenglu$11
        implements
            Runnable {

    /**
     * Read at the start of the constructor and of run; volatile so a patch set on another thread
     * is visible to the next call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * The activity whose waitDlgWait field run reads; fixed at construction.
     */
    public final ActivityDenglu this$0;

    public ActivityDenglu$11(final ActivityDenglu this$0) {

              // Copied to a local so one patch reference serves both the check and the dispatch.
              final IncrementalChange instantChange =
                ActivityDenglu$11.$change;

              Object[] init$args;

              this.this$0 = this$0;

        // A hot-swapped patch takes over the constructor body.
        if (instantChange != null) {
            // Dispatched with a null first argument, the outer activity and an empty array; the
            // returned array's element 0 carries the arguments for the body call.
            init$args =
                (Object[]) instantChange.
                    _access$dispatch(
                        "init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu" +
                            "$11;Lcom/calvatec/xkanjkan/ActivityDenglu;" + "[Ljava/lang/Object;)Ljava/lang/Object;",
                        null, this$0,
                        new Object[] {}
                    );

            final Object[] init$body$args = (Object[]) init$args[0];

            // The new instance goes into slot 0 so the patched body initialises this object rather
            // than another.
            init$body$args[0] = this;

            instantChange._access$dispatch(
                "init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$11;Lcom/calvatec/xkanjkan/ActivityDenglu;[Ljava/lang/Object;)V",
                init$body$args
            );
        }
    }

    @Override
    public void run() {
              final IncrementalChange instantChange =
                ActivityDenglu$11.$change;

        if (instantChange != null) {
            // The patch replaces run entirely; nothing below executes in that case.
            instantChange._access$dispatch("run.()V", this);
        }
        else if (null != this.this$0.waitDlgWait) {
            // Guarded by the null check so that running this before any dialog is set leaves the
            // activity unchanged.
            this.this$0.
                waitDlgWait.
                dismiss();
        }
    }

    // Calls the superclass method picked by the hash of its signature.
    public static Object access$super(
            final ActivityDenglu$11 instance,
            final String signature,
            final Object... args
    ) {
        try {
            Object result;
            // Six hashes map to Object methods; the single-argument wait reads its timeout from a
            // boxed Number.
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
                default:
                    // Any other signature fails here, and the message names the signature, its
                    // hash and this class.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$11"));
            }
            return result;
        } catch (Throwable undeclared) {
            // InterruptedException, CloneNotSupportedException and any other throwable leave
            // unchanged through rethrow$.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable be thrown without a throws clause; no value
        // is ever returned.
        throw (T) thrown;
    }

    /**
     * The super$ methods exist so the static access$super can reach Object's implementations on a
     * given instance.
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
