/*
 * Closes the enclosing MyBaseDialog whenever the view it listens to is touched: onTouch calls
 * dismiss() on the dialog in this$0 and returns false. Every entry point first reads the static
 * $change. When $change holds an IncrementalChange, the call is sent there as a signature string
 * with boxed arguments, and the local body is skipped. access$super is the way back in, reaching
 * Object's own methods through the private super$ helpers, with rethrow$ carrying any throwable
 * out without a throws clause.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Dismisses the dialog on touch.
 */
public class MyBaseDialog$2 implements View.OnTouchListener {
    /**
     * There is one value for the whole class. Methods read it into a local once, so the test and
     * the dispatch agree even if it is replaced concurrently.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final MyBaseDialog this$0;

    public MyBaseDialog$2(MyBaseDialog myBaseDialog) {
        // This is set ahead of the $change test, so this$0 is filled in whether or not
        // construction is redirected.
        this.this$0 = myBaseDialog;
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] objArr = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/star/dlg/MyBaseDialog$2;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)Ljava/lang/Object;", null, myBaseDialog, new Object[0]);
            // The init$args result holds the argument array at index 0. That array's first slot
            // becomes this before init$body receives it.
            Object[] objArr2 = (Object[]) objArr[0];
            objArr2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/star/dlg/MyBaseDialog$2;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)V", objArr2);
            return;
        }

    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // The replacement's Boolean is unboxed and returned in place of the dismiss() path.
            return ((Boolean) incrementalChange._access$dispatch("onTouch.(Landroid/view/View;Landroid/view/MotionEvent;)Z", new Object[]{this, view, motionEvent})).booleanValue();
        }
        // The event action is never checked, so every event of a gesture that reaches this
        // listener calls dismiss().
        this.this$0.dismiss();
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs.
        return false;
    }

    /**
     * Forwards calls from reloaded code to the methods inherited from Object.
     */
    public static Object access$super(MyBaseDialog$2 self, String signature, Object... args) {
        try {
            Object result;
            // Only the signature's hashCode is compared. Anything outside the six cases ends in
            // InstantReloadException carrying the signature, its hash and this class name.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1021472056:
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
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$2"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // InstantReloadException from the default branch is caught here too and leaves
            // unchanged.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked, so checked exceptions escape as they are. The return type
        // only lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

    /**
     * A static method cannot call super, so each private helper like this one exposes one Object
     * method for access$super.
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
        // which is not among the interfaces declared here.
        return super.clone();
    }
}
