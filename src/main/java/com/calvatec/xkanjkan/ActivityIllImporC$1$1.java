/*
 * Restores the activity window to full opacity when the image popup opened by ActivityIllImporC$1
 * is dismissed, undoing the 0.2 alpha dim applied there. The constructor and onDismiss first read
 * the static IncrementalChange $change. When it is non-null, the call is forwarded to it by a
 * method signature string instead of running the local body. access$super lets that forwarded code
 * reach the Object methods of this instance through private super$ wrappers.
 */
package com.calvatec.xkanjkan;

import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityIllImporC$1$1 implements PopupWindow.OnDismissListener {
    /**
     * Null unless a patch is loaded. Each call copies it once into a local, so a single call acts
     * on one consistent value even if the field changes meanwhile.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Outer item-click listener; onDismiss reaches the activity through its this$0.
     */
    public final ActivityIllImporC$1 this$1;

    public ActivityIllImporC$1$1(ActivityIllImporC$1 outer) {
        IncrementalChange incrementalChange = $change;
        this.this$1 = outer;
        if (incrementalChange != null) {
            Object emptyArgs = new Object[0];
            // init$args receives a null placeholder, the outer listener and an empty array.
            // Element 0 of the array it returns is the argument array handed on to init$body.
            Object[] initArgs = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityIllImporC$1$1;Lcom/calvatec/xkanjkan/ActivityIllImporC$1;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, outer, emptyArgs});
            Object[] bodyArgs = (Object[]) initArgs[0];
            // Slot 0 is filled with the instance just built, so init$body runs against it.
            bodyArgs[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityIllImporC$1$1;Lcom/calvatec/xkanjkan/ActivityIllImporC$1;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void onDismiss() {
        IncrementalChange incrementalChange = $change;
        WindowManager.LayoutParams params;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onDismiss.()V", new Object[]{this});
        }
        else {
            // Read, change and write back: the new alpha reaches the window through setAttributes.
            params = this.this$1.this$0.getWindow().getAttributes();
            // 1f is fully opaque, reversing the 0.2f set when the popup was opened.
            params.alpha = 1f;
            this.this$1.this$0.getWindow().setAttributes(params);
        }
    }

    // Instant Run hook for invoking the Object methods of this instance.
    public static Object access$super(ActivityIllImporC$1$1 instance, String method, Object... args) {
        try {
            Object result;
            // Branches on the hash of the method string. Each case forwards to a super$ wrapper,
            // and the void ones yield null.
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
                        // Boxed so the boolean fits the Object result.
                        result = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    result = instance.super$clone();
                    break;
                default:
                    // A string whose hash matches no case fails with an InstantReloadException
                    // naming the string, its hash and this class.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            method, Integer.valueOf(method.hashCode()), "com/calvatec/xkanjkan/ActivityIllImporC$1$1"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Throwables from the wrapped methods leave unchanged rather than wrapped.
            throw rethrow$(undeclared);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause. The method
     * never returns; its RuntimeException type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each super$ wrapper calls Object's own implementation, which the static access$super cannot
     * invoke through super itself.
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
