/*
 * Closes the enclosing MyBaseDialog from a touch listener: onTouch calls dismiss() on the dialog
 * in this$0 and leaves the event unconsumed. Before doing their own work, the constructor and
 * onTouch read the static $change. If $change is present, the call goes to that IncrementalChange
 * with its signature string and boxed arguments instead. access$super lets such code reach
 * Object's own methods on an instance through the private super$ helpers, and rethrow$ rethrows
 * any failure without declaring it.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Dismisses the dialog on touch.
 */
public class MyBaseDialog$5 implements View.OnTouchListener {
    /**
     * A single static volatile slot serves all instances. Reading it once per call keeps the check
     * and the dispatch consistent under a concurrent change.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final MyBaseDialog this$0;

    public MyBaseDialog$5(MyBaseDialog myBaseDialog) {
        // This is assigned before the redirect test, so the enclosing dialog is recorded on both
        // paths.
        this.this$0 = myBaseDialog;
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] objArr = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/star/dlg/MyBaseDialog$5;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)Ljava/lang/Object;", null, myBaseDialog, new Object[0]);
            // The array at index 0 of the init$args result carries the arguments. Its first slot
            // is set to this before init$body is called with it.
            Object[] objArr2 = (Object[]) objArr[0];
            objArr2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/star/dlg/MyBaseDialog$5;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)V", objArr2);
            return;
        }

    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // When redirected, the returned Boolean replaces the local result, and dismiss() is
            // not called here.
            return ((Boolean) incrementalChange._access$dispatch("onTouch.(Landroid/view/View;Landroid/view/MotionEvent;)Z", new Object[]{this, view, motionEvent})).booleanValue();
        }
        // Every touch event reaching this listener, whatever its action, calls dismiss().
        this.this$0.dismiss();
        // The event is reported as unconsumed, so the view's onTouchEvent still processes it.
        return false;
    }

    /**
     * Forwards calls from reloaded code to the methods inherited from Object.
     */
    public static Object access$super(MyBaseDialog$5 self, String signature, Object... args) {
        try {
            Object result;
            // Cases are matched by the signature's hash only. A hash outside the six cases throws
            // InstantReloadException naming the signature, the hash and this class.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // The timeout arrives boxed as any Number and is read through longValue.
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
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$5"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // The default branch's InstantReloadException is also caught here and goes out
            // unchanged.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // An unchecked cast to T lets checked throwables escape undeclared. The RuntimeException
        // return type only allows the throw rethrow$(...) form.
        throw (T) thrown;
    }

    /**
     * Because access$super is static and cannot use super, private helpers like this expose each
     * Object method.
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
        // which is absent from this class's interfaces.
        return super.clone();
    }
}
