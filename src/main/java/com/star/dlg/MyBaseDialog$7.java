/*
 * Watches a text field for a MyBaseDialog and, on every text change, passes the field's whole
 * current text with the owning dialog to MyBaseDialog.access$002. Each TextWatcher callback first
 * reads the static $change. If it is set, the call and its arguments go to _access$dispatch and
 * the local body is skipped. access$super, rethrow$ and the private super$ wrappers let dispatched
 * code reach this instance's Object implementations.
 */
package com.star.dlg;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class MyBaseDialog$7 implements TextWatcher {
    // Set by the hot-swap runtime; when present, calls are routed to the patched code.
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final MyBaseDialog this$0;

    public MyBaseDialog$7(MyBaseDialog myBaseDialog) {
        this.this$0 = myBaseDialog;
    }

    public void afterTextChanged(Editable s) {
        // Reading the volatile field once keeps the null check and the dispatch on the same value
        // if the runtime replaces it meanwhile.
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("afterTextChanged.(Landroid/text/Editable;)V", new Object[]{this, s});
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("beforeTextChanged.(Ljava/lang/CharSequence;III)V", new Object[]{this, s, new Integer(start), new Integer(count), new Integer(after)});
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onTextChanged.(Ljava/lang/CharSequence;III)V", new Object[]{this, s, new Integer(start), new Integer(before), new Integer(count)});
        } else {
            // String is immutable, so the dialog keeps the text as it was at this change; start,
            // before and count go unused, and a null s would throw NullPointerException.
            MyBaseDialog.access$002(this.this$0, s.toString());
        }
    }

    // Lets patched code reach the Object implementations, selected by signature hash.
    public static Object access$super(MyBaseDialog$7 instance, String signature, Object... args) {
        try {
            Object result;
            switch (signature.hashCode()) {
                case -2128160755:
                    result = instance.super$toString();
                    break;
                case -1554832987:
                    instance.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // Unboxing through Number accepts any numeric box for the timeout.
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
                    // An unmatched signature fails with its hash and this class named rather than
                    // returning null.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$7"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased, so the argument is thrown as is without being declared; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }

    /**
     * Wrappers are needed because a super call can only be written inside this class; static
     * access$super may call them as it is in the same class.
     */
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
