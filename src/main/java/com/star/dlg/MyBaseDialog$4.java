/*
 * Turns any touch on its view into a dismissal of the enclosing MyBaseDialog: onTouch calls
 * dismiss() on this$0 and returns false. The constructor and onTouch each look at the static
 * $change first. When $change is set, they hand the call to that IncrementalChange, with a
 * signature string and boxed arguments, and skip their own bodies. access$super serves calls
 * coming back, running Object's methods via the private super$ helpers, while rethrow$ lets any
 * throwable propagate without a throws clause.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Dismisses the dialog on touch.
 */
public class MyBaseDialog$4 implements View.OnTouchListener {
    /**
     * The field is static and volatile, so setting it once affects every instance. Methods copy it
     * to a local so the null test and the dispatch see one value.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final MyBaseDialog this$0;

    public MyBaseDialog$4(MyBaseDialog myBaseDialog) {
        // Storing the dialog before the $change check keeps this$0 set on the early-return path
        // too.
        this.this$0 = myBaseDialog;
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] objArr = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/star/dlg/MyBaseDialog$4;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)Ljava/lang/Object;", null, myBaseDialog, new Object[0]);
            // Element 0 of the init$args result is the argument array, whose own slot 0 is set to
            // this before init$body runs.
            Object[] objArr2 = (Object[]) objArr[0];
            objArr2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/star/dlg/MyBaseDialog$4;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)V", objArr2);
            return;
        }

    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // The result comes back boxed and is unboxed with booleanValue before being returned.
            return ((Boolean) incrementalChange._access$dispatch("onTouch.(Landroid/view/View;Landroid/view/MotionEvent;)Z", new Object[]{this, view, motionEvent})).booleanValue();
        }
        // There is no filter on the event action, so each event delivered to this listener closes
        // the dialog again.
        this.this$0.dismiss();
        // Returning false lets the view's own onTouchEvent handle the event as well.
        return false;
    }

    /**
     * Forwards calls from reloaded code to the methods inherited from Object.
     */
    public static Object access$super(MyBaseDialog$4 self, String signature, Object... args) {
        try {
            Object result;
            // Only the hash of the signature selects a case. A hash matching none of the six
            // throws InstantReloadException listing the signature, its hash and this class.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // Any Number is accepted for the timeout and converted with longValue.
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
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$4"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // This catch also receives the default branch's InstantReloadException, which leaves
            // unchanged.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The throwable is rethrown through an unchecked cast, so checked exceptions need no
        // declaration. The return type just makes throw rethrow$(...) a legal ending statement.
        throw (T) thrown;
    }

    /**
     * The static access$super cannot use super, so each private helper exposes one Object method
     * for it.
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
        // which this class does not declare.
        return super.clone();
    }
}
