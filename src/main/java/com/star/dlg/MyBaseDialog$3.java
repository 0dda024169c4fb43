/*
 * Dismisses the enclosing MyBaseDialog from a touch listener: onTouch calls dismiss() on the
 * dialog stored in this$0 and reports the event as not consumed. The constructor and onTouch check
 * the static $change first. If $change is non-null, they forward to that IncrementalChange using a
 * method signature string and boxed arguments instead of their own bodies. In the other direction,
 * access$super selects one of Object's methods by the signature's hash and runs it through a
 * private super$ helper, and rethrow$ lets any failure leave unchecked.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Dismisses the dialog on touch.
 */
public class MyBaseDialog$3 implements View.OnTouchListener {
    /**
     * This field is static and volatile, so one assignment redirects every instance. Each method
     * reads it once into a local so a concurrent change cannot split the test from the call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final MyBaseDialog this$0;

    public MyBaseDialog$3(MyBaseDialog myBaseDialog) {
        // The outer dialog is stored first, so the field is valid even when the constructor
        // returns early below.
        this.this$0 = myBaseDialog;
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] objArr = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/star/dlg/MyBaseDialog$3;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)Ljava/lang/Object;", null, myBaseDialog, new Object[0]);
            // init$args hands back an array whose element 0 is the argument array. That array's
            // slot 0 is replaced with this and passed to init$body.
            Object[] objArr2 = (Object[]) objArr[0];
            objArr2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/star/dlg/MyBaseDialog$3;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)V", objArr2);
            return;
        }

    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Boolean) incrementalChange._access$dispatch("onTouch.(Landroid/view/View;Landroid/view/MotionEvent;)Z", new Object[]{this, view, motionEvent})).booleanValue();
        }
        // This runs for any MotionEvent action, so a gesture can call dismiss() more than once.
        this.this$0.dismiss();
        // Because false is returned, the touch is not consumed here and the view's onTouchEvent
        // still gets it.
        return false;
    }

    /**
     * Forwards calls from reloaded code to the methods inherited from Object.
     */
    public static Object access$super(MyBaseDialog$3 self, String signature, Object... args) {
        try {
            Object result;
            // The switch keys on signature.hashCode() alone. An unmatched hash falls to the
            // default, which throws InstantReloadException with the signature, the hash and this
            // class's name.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // args[0] may be any Number, and longValue turns it into the timeout.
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
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$3"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // The InstantReloadException thrown by the default branch passes through this catch as
            // well, unchanged.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The generic cast is unchecked, so the throwable, checked or not, is thrown as is. The
        // RuntimeException return type only serves the throw rethrow$(...) form.
        throw (T) thrown;
    }

    /**
     * super cannot be used from the static access$super, so these private helpers each expose one
     * Object method on an instance.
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
        // and Cloneable is not declared here.
        return super.clone();
    }
}
