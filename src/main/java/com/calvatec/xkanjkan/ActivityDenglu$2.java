/*
 * Watches a second text field. Only while ActivityDenglu.access$100 returns true for the outer
 * activity, it switches the background of the tvSerialLayout view: sms_tv_bg when the field holds
 * text, denglu_button when it is empty. While access$100 returns false, the background is left as
 * it was. Every callback reads the static $change first and, when it is set, forwards the call
 * with boxed arguments through _access$dispatch instead of running its body. access$super gives
 * such a patch access to the Object methods.
 */
package com.calvatec.xkanjkan;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityDenglu$2 implements TextWatcher {

    /**
     * A non-null value diverts every method of this class to a patch; volatile so the change is
     * seen across threads.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Activity that supplies the layout view and the access$100 check; set once in the
     * constructor.
     */
    public final ActivityDenglu this$0;

    public ActivityDenglu$2(final ActivityDenglu this$0) {

        // Taken into a local once, so the null test and the dispatch refer to the same patch.
        final IncrementalChange instantChange =
                ActivityDenglu$2.$change;

        Object[] init$args;

        // Stored before dispatch so the outer reference exists even when the constructor body is
        // patched.
        this.this$0 = this$0;

        // A hot-swapped patch takes over the constructor body.
        if (instantChange != null) {
            // The first dispatch yields an array whose element 0 is the argument array for the
            // body dispatch.
            init$args =
                    (Object[]) instantChange.
                            _access$dispatch(
                                    "init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu" +
                                            "$2;Lcom/calvatec/xkanjkan/ActivityDenglu;" +
                                            "[Ljava/lang/Object;)Ljava/lang/Object;",
                                    null, this$0,
                                    new Object[] {}
                            );

            final Object[] init$body$args = (Object[]) init$args[0];

            // This new instance fills slot 0 so the patched body acts on it.
            init$body$args[0] = this;

            instantChange._access$dispatch(
                    "init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$2;" +
                            "Lcom/calvatec/xkanjkan/ActivityDenglu;" + "[Ljava/lang/Object;)V",
                    init$body$args
            );
        }
    }

    /**
     * No local work; only a patch can act before the text changes.
     */
    @Override
    public void beforeTextChanged(
            final CharSequence s,
            final int start,
            final int count,
            final int after
    ) {
        final IncrementalChange instantChange =
                ActivityDenglu$2.$change;


        if (instantChange != null) {
            // The ints are boxed into Integer objects because the dispatch takes Object arguments.
            instantChange._access$dispatch(
                    "beforeTextChanged.(Ljava/lang/CharSequence;III)V", this, s,
                    new Integer(start), new Integer(count),
                    new Integer(after));
        }
    }

    /**
     * Only the length of s matters here, and only when access$100 is true; start, before and count
     * are ignored.
     */
    @Override
    public void onTextChanged(
            final CharSequence s,
            final int start,
            final int before,
            final int count
    ) {
        final IncrementalChange instantChange =
                ActivityDenglu$2.$change;


        if (instantChange != null) {
            instantChange._access$dispatch(
                    "onTextChanged.(Ljava/lang/CharSequence;III)V", this, s,
                    new Integer(start), new Integer(before),
                    new Integer(count));
        } else if (ActivityDenglu.access$100(this.this$0)) {
            // Reached when no patch is set and access$100 returned true. For example, one typed
            // character gives length 1 and the sms_tv_bg background, and clearing the field gives
            // length 0 and denglu_button.
            if (0 != s.length()) {
                // The view is looked up again on every change instead of being kept in a field.
                this.
                        this$0.
                        findViewById(R.id.tvSerialLayout).
                        setBackgroundResource(R.drawable.sms_tv_bg);
            } else {
                this.
                        this$0.
                        findViewById(R.id.tvSerialLayout).
                        setBackgroundResource(R.drawable.denglu_button);
            }
        }
    }

    /**
     * Does nothing unless a patch is set.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        final IncrementalChange instantChange =
                ActivityDenglu$2.$change;

        if (instantChange != null) {
            instantChange._access$dispatch(
                    "afterTextChanged.(Landroid/text/Editable;)V", this, s
            );
        }
    }

    // Calls the superclass method picked by the hash of its signature.
    public static Object access$super(
            final ActivityDenglu$2 instance,
            final String signature,
            final Object... args
    ) {
        try {
            Object result;
            // Six hashes are recognised; equals is boxed into a Boolean and the void cases yield
            // null.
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
                    // An unmatched signature fails with its text, its hash and this class name in
                    // the message.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$2"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Checked throwables from the super$ calls pass through rethrow$ without wrapping.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        // The cast is unchecked, so any throwable escapes as-is; the RuntimeException return type
        // just lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

    /**
     * The static access$super has no super of its own, so these wrappers call Object's
     * implementation on the given instance.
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
