/*
 * Dismisses the activity's waitDlg when run, reaching the activity through the enclosing
 * ActivityIllImporC$4 object's this$0. Nothing happens if waitDlg is null. As with the other
 * classes, a non-null $change routes the constructor and run to the loaded patch. access$super
 * reaches the Object methods through private super$ wrappers.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityIllImporC$4$1 implements Runnable {
    /**
     * Patch hook, read once into a local per call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Enclosing ActivityIllImporC$4 object; its this$0 is the activity that owns waitDlg.
     */
    public final ActivityIllImporC$4 this$1;

    public ActivityIllImporC$4$1(ActivityIllImporC$4 outer) {
        IncrementalChange incrementalChange = $change;
        this.this$1 = outer;
        if (incrementalChange != null) {
            Object emptyArgs = new Object[0];
            // init$args receives a null placeholder, the outer object and an empty array. Element
            // 0 of its result, with slot 0 set to this, is passed to init$body.
            Object[] initArgs = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityIllImporC$4$1;Lcom/calvatec/xkanjkan/ActivityIllImporC$4;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, outer, emptyArgs});
            Object[] bodyArgs = (Object[]) initArgs[0];
            bodyArgs[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityIllImporC$4$1;Lcom/calvatec/xkanjkan/ActivityIllImporC$4;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void run() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // When patched, the local null check and dismiss are not run.
            incrementalChange._access$dispatch("run.()V", new Object[]{this});
        }
        else if (this.this$1.this$0.waitDlg != null) {
            // Reached only when waitDlg is non-null, so a run before any dialog is assigned does
            // nothing.
            this.this$1.this$0.waitDlg.dismiss();
        }
    }

    // Instant Run hook for invoking the Object methods of this instance.
    public static Object access$super(ActivityIllImporC$4$1 instance, String method, Object... args) {
        try {
            Object result;
            // Selects the super$ call by the method string's hash; void calls give null.
            switch (method.hashCode()) {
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
                    // An unrecognised method string fails with an InstantReloadException naming
                    // it, its hash and this class.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            method, Integer.valueOf(method.hashCode()), "com/calvatec/xkanjkan/ActivityIllImporC$4$1"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Lets any Throwable leave unchecked; the method itself never completes normally.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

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

    /**
     * Like the other wrappers, this calls Object's own clone for access$super.
     */
    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
