/*
 * Keeps a MyBaseDialog informed of a text field's content. On each change it calls
 * MyBaseDialog.access$102, unlike the two watchers above, with the dialog and the full text
 * converted to a String. Each of the three TextWatcher callbacks checks the static $change first.
 * When it is set, the call goes to _access$dispatch with this and the boxed arguments, and the
 * local code does not run. access$super selects a private super$ wrapper by the signature's hash
 * so patched code can invoke Object behaviour on this instance.
 */
package com.star.dlg;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class MyBaseDialog$9 implements TextWatcher {
    // Set by the hot-swap runtime; when present, calls are routed to the patched code.
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    /**
     * Dialog that receives the text; set once and never reassigned.
     */
    public final MyBaseDialog this$0;

    public MyBaseDialog$9(MyBaseDialog myBaseDialog) {
        this.this$0 = myBaseDialog;
    }

    public void afterTextChanged(Editable s) {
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
        // A single read of the volatile field means a concurrent swap cannot split the null check
        // from the call.
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onTextChanged.(Ljava/lang/CharSequence;III)V", new Object[]{this, s, new Integer(start), new Integer(before), new Integer(count)});
        } else {
            // start, before and count are ignored; the String copy of s cannot change afterwards,
            // and a null s would throw NullPointerException.
            MyBaseDialog.access$102(this.this$0, s.toString());
        }
    }

    // Lets patched code reach the Object implementations, selected by signature hash.
    public static Object access$super(MyBaseDialog$9 instance, String signature, Object... args) {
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
                    // Number covers whichever numeric box the caller packed for the timeout.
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
                    // Unknown signatures fail loudly with the signature, its hash and this class
                    // path.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$9"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The erased cast throws the argument unchanged, checked or not; the RuntimeException
        // return type exists only so callers can write throw rethrow$(...).
        throw (T) thrown;
    }

    /**
     * Private forwarding is needed because only code inside this class can make a super call.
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
