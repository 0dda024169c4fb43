/*
 * Bridges a RadioGroup's checked-change callback to the enclosing MyBaseDialog: onCheckedChanged
 * hands the new checked id, together with the dialog kept in this$0, to MyBaseDialog.access$202.
 * Each entry point first reads the static $change field. When that field holds an
 * IncrementalChange, the call goes there as a signature string plus boxed arguments, and the local
 * body is skipped. access$super is the route back in, reaching Object's own methods through the
 * private super$ helpers, and rethrow$ lets it pass any throwable out unchecked.
 */
package com.star.dlg;

import android.widget.RadioGroup;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Stores the id of the checked radio button in the dialog.
 */
public class MyBaseDialog$15 implements RadioGroup.OnCheckedChangeListener {
    /**
     * One value is shared by every instance. Each method copies it into a local once, so the null
     * test and the dispatch use the same value even if another thread swaps it meanwhile.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final MyBaseDialog this$0;

    public MyBaseDialog$15(MyBaseDialog myBaseDialog) {
        // This is assigned before the $change test, so the dialog reference is set on both
        // constructor paths.
        this.this$0 = myBaseDialog;
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // The first element of the init$args result is itself an argument array. Its slot 0 is
            // overwritten with this before init$body runs on it.
            Object[] objArr = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/star/dlg/MyBaseDialog$15;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)Ljava/lang/Object;", null, myBaseDialog, new Object[0]);
            Object[] objArr2 = (Object[]) objArr[0];
            objArr2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/star/dlg/MyBaseDialog$15;Lcom/star/dlg/MyBaseDialog;[Ljava/lang/Object;)V", objArr2);
            return;
        }

    }

    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onCheckedChanged.(Landroid/widget/RadioGroup;I)V", new Object[]{this, radioGroup, new Integer(i)});
        } else {
            // i is the id RadioGroup passes for the newly checked button. RadioGroup passes -1
            // when the selection is cleared.
            MyBaseDialog.access$202(this.this$0, i);
        }
    }

    /**
     * Forwards calls from reloaded code to the methods inherited from Object.
     */
    public static Object access$super(MyBaseDialog$15 self, String signature, Object... args) {
        try {
            Object result;
            // Dispatch compares only the hash of the signature string. A string whose hash matches
            // none of the six cases reaches the default and fails with InstantReloadException
            // naming the signature, its hash and this class.
            switch (signature.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // The timeout may arrive as any Number and is converted with longValue.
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
                            signature, Integer.valueOf(signature.hashCode()), "com/star/dlg/MyBaseDialog$15"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // The catch also covers the default branch, so InstantReloadException is rethrown
            // unchanged.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave a method that declares none. The
        // RuntimeException return type exists only so callers can write throw rethrow$(...) as a
        // statement that ends the method.
        throw (T) thrown;
    }

    /**
     * A static method cannot call super, so each of these private helpers exposes one Object
     * method of a given instance to access$super.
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
        // and Cloneable is not among the interfaces declared here.
        return super.clone();
    }
}
