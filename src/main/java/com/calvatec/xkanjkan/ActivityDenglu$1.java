/*
 * Keeps the login button in step with a text field. A non-empty field gets the pressed background
 * and passes true to ActivityDenglu.access$002, and an empty one gets the normal background and
 * passes false. Every method first reads the static $change. When it is set, the call goes through
 * _access$dispatch with its signature string and boxed arguments, and the local body is skipped.
 * access$super and the private super$ wrappers let such a patch reach the Object methods of an
 * instance.
 */
package com.calvatec.xkanjkan;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityDenglu$1 implements TextWatcher {

    /**
     * When non-null, each method here hands its call to this object instead of running its own
     * body; volatile so a patch set on another thread is seen by the next call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Outer activity whose views and state the watcher changes; assigned once, in the constructor.
     */
    public final ActivityDenglu this$0;

    public ActivityDenglu$1(final ActivityDenglu this$0) {

              // Read once into a local so the null check and the dispatch below use the same patch
              // even if $change is replaced meanwhile.
              final IncrementalChange instantChange =
                ActivityDenglu$1.$change;

              Object[] init$args;

              // Assigned before any dispatch, so the field is set even when a patch runs the
              // constructor body.
              this.this$0 = this$0;

        // A hot-swapped patch takes over the constructor body.
        if (instantChange != null) {
            init$args =
                (Object[]) instantChange.
                    _access$dispatch(
                        "init$args.([Lcom/calvatec/xkanjkan/ActivityDenglu" +
                            "$1;Lcom/calvatec/xkanjkan/ActivityDenglu;" +
                            "[Ljava/lang/Object;)Ljava/lang/Object;",
                        null, this$0,
                        new Object[] {}
                    );

            final Object[] init$body$args = (Object[]) init$args[0];

            // The first dispatch returns an array whose element 0 holds the body arguments; slot 0
            // of those is replaced by this new instance so the patched body works on it.
            init$body$args[0] = this;

            instantChange._access$dispatch(
                "init$body.(Lcom/calvatec/xkanjkan/ActivityDenglu$1;" +
                    "Lcom/calvatec/xkanjkan/ActivityDenglu;" + "[Ljava/lang/Object;)V",
                init$body$args
            );
        }
    }

    @Override
    public void beforeTextChanged(
            final CharSequence s,
            final int start,
            final int count,
            final int after
    ) {
              final IncrementalChange instantChange =
                ActivityDenglu$1.$change;


        if (instantChange != null) {
            // The int arguments are boxed because the dispatch only takes Object arguments.
            instantChange._access$dispatch(
                "beforeTextChanged.(Ljava/lang/CharSequence;III)V", this, s,
                new Integer(start), new Integer(count),
                new Integer(after));
        }
    }

    /**
     * Only the new length of s decides the outcome; start, before and count are ignored. Typing a
     * first character gives length 1, so the pressed drawable and true are applied; deleting the
     * last one gives length 0, so the normal drawable and false are applied.
     */
    @Override
    public void onTextChanged(
            final CharSequence s,
            final int start,
            final int before,
            final int count
    ) {
              final IncrementalChange instantChange =
                ActivityDenglu$1.$change;


        if (instantChange != null) {
            instantChange._access$dispatch(
                "onTextChanged.(Ljava/lang/CharSequence;III)V", this, s,
                new Integer(start), new Integer(before),
                new Integer(count));
        }
        else if (0 != s.length()) {
            // The button is looked up again on each change, and each branch sets the drawable and
            // the access$002 flag together so they always match.
            this.
                this$0.
                findViewById(R.id.btn_login).
                setBackgroundResource(R.drawable.login_btn_press);

            ActivityDenglu.
                access$002(this.this$0, true);
        }
        else {
            this.
                this$0.
                findViewById(R.id.btn_login).
                setBackgroundResource(R.drawable.login_btn_normal);

            ActivityDenglu.
                access$002(this.this$0, false);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
              final IncrementalChange instantChange =
                ActivityDenglu$1.$change;

        if (instantChange != null) {
            instantChange._access$dispatch(
                "afterTextChanged.(Landroid/text/Editable;)V", this, s
            );
        }
    }

    // Calls the superclass method picked by the hash of its signature.
    public static Object access$super(
            final ActivityDenglu$1 instance,
            final String signature,
            final Object... args
    ) {
        try {
            Object result;
            // Six signature hashes are handled; any other signature ends in an
            // InstantReloadException naming the signature, its hash and this class.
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
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityDenglu$1"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Checked exceptions from finalize, wait or clone pass through rethrow$ unchanged
            // rather than being wrapped.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape without a throws clause; the method
        // never returns, and its RuntimeException return type only lets callers write throw
        // rethrow$(...).
        throw (T) thrown;
    }

    /**
     * The static access$super cannot use super itself, so each super$ wrapper calls the Object
     * implementation on this instance for it.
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
