/*
 * On a focus gain, passes true to ActivityDenglu.access$202 for the outer activity. On a focus
 * loss it does nothing, so false is never passed from here. When the static $change is set, the
 * constructor and onFocusChange forward to it through _access$dispatch instead of running their
 * own code. access$super with the super$ wrappers lets a patch call the Object methods of an
 * instance.
 */
package com.calvatec.xkanjkan;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityDenglu$4 implements View.OnFocusChangeListener {

    /**
     * Read at the start of each method; volatile so a patch set elsewhere is seen by the next
     * call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Outer activity given to access$202; fixed when the listener is built.
     */
    public final ActivityDenglu this$0;

    public ActivityDenglu$4(final ActivityDenglu this$0) {

              final IncrementalChange instantChange =
                ActivityDenglu$4.$change;

              Object[] init$args;

              // Stored before the patch check, so the patched constructor finds the field already
              // set.
              this.this$0 = this$0;

        // A hot-swapped patch takes over the constructor body.
        if (instantChange != null) {
            // The outer activity and an empty array go in; element 0 of the returned array holds
            // the body arguments.
            init$args =
                (Object[]) instantChange.
                    _access$dispatch(
                        "init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu" +
                            "$4;Lcom/calvatec/xkanjkan/ActivityDenglu;" +
                            "[Ljava/lang/Object;)Ljava/lang/Object;",
                        null, this$0,
                        new Object[] {}
                    );

            final Object[] init$body$args = (Object[]) init$args[0];

            // Slot 0 gets this instance so the patched body runs against the new object.
            init$body$args[0] = this;

            instantChange._access$dispatch(
                "init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$4;" +
                    "Lcom/calvatec/xkanjkan/ActivityDenglu;" + "[Ljava/lang/Object;)V",
                init$body$args
            );
        }
    }

    /**
     * Decides on hasFocus alone; the view v only matters to a patch.
     */
    @Override
    public void onFocusChange(
            final View v,
            final boolean hasFocus
    ) {
              final IncrementalChange instantChange =
                ActivityDenglu$4.$change;


        if (instantChange != null) {
            instantChange._access$dispatch(
                "onFocusChange.(Landroid/view/View;Z)V", this, v,
                new Boolean(hasFocus));
        }
        else if (hasFocus) {
            // Reached only on a focus gain without a patch; a loss of focus leaves whatever value
            // access$202 was last given.
            ActivityDenglu.
                access$202(this.this$0, true);
        }
    }

    // Calls the superclass method picked by the hash of its signature.
    public static Object access$super(
            final ActivityDenglu$4 instance,
            final String signature,
            final Object... args
    ) {
        try {
            Object result;
            // Six hashes are known; void methods give null, and equals is boxed into a Boolean.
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
                    // Unmatched signatures raise an InstantReloadException that reports the
                    // signature, its hash and this class.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$4"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Any throwable, including InterruptedException or CloneNotSupportedException, is
            // thrown on through rethrow$ unchanged.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape undeclared; there is never a return
        // value.
        throw (T) thrown;
    }

    /**
     * Because the static access$super cannot use super, each wrapper calls Object's implementation
     * for it on this instance.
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
