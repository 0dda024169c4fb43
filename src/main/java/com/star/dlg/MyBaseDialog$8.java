/*
 * Forwards each edit of a watched field to its MyBaseDialog by calling MyBaseDialog.access$002
 * with the dialog and the field's full text as a String. Every callback checks $change first. A
 * non-null value takes the call, with its arguments packed into an Object array, and bypasses the
 * local code. With no value set, only onTextChanged does anything. The static access$super routes
 * to private wrappers so dispatched code can run the Object methods on this instance.
 */
package com.star.dlg;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class MyBaseDialog$8 implements TextWatcher {
    // Set by the hot-swap runtime; when present, calls are routed to the patched code.
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    /**
     * Owning dialog, assigned once in the constructor and handed to access$002 on each change.
     */
    public final MyBaseDialog this$0;

    public MyBaseDialog$8(MyBaseDialog myBaseDialog) {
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
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // The ints are boxed because dispatch takes Objects, and this leads the array so the
            // patched code receives the instance.
            incrementalChange._access$dispatch("onTextChanged.(Ljava/lang/CharSequence;III)V", new Object[]{this, s, new Integer(start), new Integer(before), new Integer(count)});
        } else {
            // toString yields an immutable String whatever the Editable does later; the range
            // arguments are ignored here.
            MyBaseDialog.access$002(this.this$0, s.toString());
        }
    }

    // Lets patched code reach the Object implementations, selected by signature hash.
    public static Object access$super(MyBaseDialog$8 instance, String signature, Object... args) {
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
                    // A call without an argument would throw ArrayIndexOutOfBoundsException, which
                    // the catch below passes on.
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
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$8"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Catching Throwable lets checked exceptions such as InterruptedException leave
            // unchanged through rethrow$ instead of being wrapped.
            throw rethrow$(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so this throws any Throwable unchecked; it never
        // returns.
        throw (T) thrown;
    }

    /**
     * Each wrapper makes one Object method reachable from access$super, since super calls cannot
     * be made from outside this class.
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
