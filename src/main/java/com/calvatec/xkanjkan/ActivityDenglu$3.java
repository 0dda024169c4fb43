/*
 * Reacts to a view gaining focus by passing true to ActivityDenglu.access$202 for the outer
 * activity. Losing focus does nothing here, so this listener never passes false. A non-null static
 * $change takes over the constructor and onFocusChange through _access$dispatch, with the boolean
 * boxed. access$super and the super$ wrappers let such a patch reach the Object methods.
 */
package com.calvatec.xkanjkan;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityDenglu$3 implements View.OnFocusChangeListener {

    /**
     * Checked by both the constructor and onFocusChange; volatile so a newly set patch applies to
     * the next call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * The activity handed to access$202; assigned once, in the constructor.
     */
    public final ActivityDenglu this$0;

    public ActivityDenglu$3(final ActivityDenglu this$0) {

        // Held in a local so the check and the dispatch see one patch even if $change changes
        // meanwhile.
        final IncrementalChange instantChange =
                ActivityDenglu$3.$change;

        Object[] init$args;

        this.this$0 = this$0;

        // A hot-swapped patch takes over the constructor body.
        if (instantChange != null) {
            // Returns an array whose element 0 is the argument array for the body dispatch below.
            init$args =
                    (Object[]) instantChange.
                            _access$dispatch(
                                    "init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu" +
                                            "$3;Lcom/calvatec/xkanjkan/ActivityDenglu;" +
                                            "[Ljava/lang/Object;)Ljava/lang/Object;",
                                    null, this$0,
                                    new Object[] {}
                            );

            final Object[] init$body$args = (Object[]) init$args[0];

            // This instance is placed in slot 0 so the patched constructor body initialises it.
            init$body$args[0] = this;

            instantChange._access$dispatch(
                    "init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$3;" +
                            "Lcom/calvatec/xkanjkan/ActivityDenglu;" + "[Ljava/lang/Object;)V",
                    init$body$args
            );
        }
    }

    /**
     * Only the hasFocus flag is used; the view v is ignored unless a patch is set.
     */
    @Override
    public void onFocusChange(
            final View v,
            final boolean hasFocus
    ) {
        final IncrementalChange instantChange =
                ActivityDenglu$3.$change;


        if (instantChange != null) {
            instantChange._access$dispatch(
                    "onFocusChange.(Landroid/view/View;Z)V", this, v,
                    new Boolean(hasFocus));
        } else if (hasFocus) {
            // Only a gain of focus leads here, so repeated focus gains pass true again and a loss
            // of focus leaves the earlier value in place.
            ActivityDenglu.
                    access$202(this.this$0, true);
        }
    }

    // Calls the superclass method picked by the hash of its signature.
    public static Object access$super(
            final ActivityDenglu$3 instance,
            final String signature,
            final Object... args
    ) {
        try {
            Object result;
            // Six signature hashes are handled; void cases return null and equals returns a boxed
            // Boolean.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = instance.super$toString();
                    break;
                case -1554832987:
                    instance.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // The timeout comes in as a boxed Number and is narrowed to long.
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
                    // Any other signature ends here with its text, its hash and this class name in
                    // the message.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$3"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Checked and unchecked throwables alike leave through rethrow$ without wrapping.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared; the method never returns
        // normally.
        throw (T) thrown;
    }

    /**
     * These wrappers let the static access$super call Object's implementation on an instance,
     * since it cannot use super directly.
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
