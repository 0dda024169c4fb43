/*
 * Dismisses the enclosing MyBaseDialog whenever its view is touched: onTouch calls dismiss() on
 * this$0 and returns false. The constructor and onTouch test the static $change before anything
 * else. A non-null value receives the call as a signature string with boxed arguments, and the
 * local body is bypassed. For calls heading the other way, access$super picks one of Object's
 * methods by signature hash and runs it through a private super$ helper, and rethrow$ passes any
 * throwable on unchecked.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Dismisses the dialog on touch.
 */
public class MyBaseDialog$6 implements View.OnTouchListener {
    /**
     * Static and volatile, one value governs every instance. Each method takes a local copy so a
     * change by another thread cannot slip between the check and the call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final MyBaseDialog this$0;

    public MyBaseDialog$6(MyBaseDialog myBaseDialog) {
        // this$0 is filled in before the check, so it is set even when the constructor returns
        // early.
        this.this$0 = myBaseDialog;
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] objArr = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/star/dlg/MyBaseDialog$6;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)Ljava/lang/Object;", null, myBaseDialog, new Object[0]);
            // init$args returns an array whose element 0 is the argument array. Slot 0 of that
            // array is set to this and then handed to init$body.
            Object[] objArr2 = (Object[]) objArr[0];
            objArr2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/star/dlg/MyBaseDialog$6;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)V", objArr2);
            return;
        }

    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Boolean) incrementalChange._access$dispatch("onTouch.(Landroid/view/View;Landroid/view/MotionEvent;)Z", new Object[]{this, view, motionEvent})).booleanValue();
        }
        // No test of the event action is made, so every delivered event dismisses the dialog.
        this.this$0.dismiss();
        // false means the listener did not consume the event, so the view's own onTouchEvent still
        // runs.
        return false;
    }

    /**
     * Forwards calls from reloaded code to the methods inherited from Object.
     */
    public static Object access$super(MyBaseDialog$6 self, String signature, Object... args) {
        try {
            Object result;
            // Selection uses signature.hashCode() alone. A hash not among the six cases reaches
            // the default and throws InstantReloadException with the signature, hash and class
            // name.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // The timeout can be any Number, converted with longValue.
                    self.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    self.super$wait();
                    result = null;
                    break;
                case 1814730534:
                    {
                        boolean equals = self.super$equals(args[0]);
                        result = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    result = self.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$6"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // This catch also takes the InstantReloadException from the default branch and lets it
            // leave unchanged.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked, letting checked exceptions leave undeclared. The return type
        // only enables the throw rethrow$(...) statement.
        throw (T) thrown;
    }

    /**
     * These private helpers exist because the static access$super cannot call super directly.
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
        // Object.clone throws CloneNotSupportedException unless the class implements Cloneable,
        // and this class does not declare it.
        return super.clone();
    }
}
