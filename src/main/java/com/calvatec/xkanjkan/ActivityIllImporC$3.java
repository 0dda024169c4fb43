/*
 * Restores the activity window's alpha to 1 when a popup this listener is registered on is
 * dismissed. This is the same reset ActivityIllImporC$1$1 performs, but here the activity is held
 * directly in this$0 rather than reached through an item-click listener. A non-null $change sends
 * the constructor and onDismiss to the loaded patch. access$super gives that code access to the
 * Object methods of this instance.
 */
package com.calvatec.xkanjkan;

import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityIllImporC$3 implements PopupWindow.OnDismissListener {
    /**
     * Patch hook, copied to a local at the start of each call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Owning activity whose window attributes onDismiss resets.
     */
    public final ActivityIllImporC this$0;

    public ActivityIllImporC$3(ActivityIllImporC outer) {
        IncrementalChange incrementalChange = $change;
        this.this$0 = outer;
        if (incrementalChange != null) {
            Object emptyArgs = new Object[0];
            // The null placeholder, the activity and an empty array go to init$args; the first
            // element of its result is the argument array for init$body.
            Object[] initArgs = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityIllImporC$3;Lcom/calvatec/xkanjkan/ActivityIllImporC;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, outer, emptyArgs});
            Object[] bodyArgs = (Object[]) initArgs[0];
            // The placeholder slot is replaced with the new instance before init$body runs.
            bodyArgs[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityIllImporC$3;Lcom/calvatec/xkanjkan/ActivityIllImporC;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void onDismiss() {
        IncrementalChange incrementalChange = $change;
        WindowManager.LayoutParams params;
        if (incrementalChange != null) {
            // With a patch loaded, the local reset below is skipped entirely.
            incrementalChange._access$dispatch("onDismiss.()V", new Object[]{this});
        }
        else {
            // The attributes are fetched, changed and written back; the window picks up the new
            // alpha through setAttributes.
            params = this.this$0.getWindow().getAttributes();
            // 1f is full opacity, so any earlier dim is cleared whatever its value was.
            params.alpha = 1f;
            this.this$0.getWindow().setAttributes(params);
        }
    }

    // Instant Run hook for invoking the Object methods of this instance.
    public static Object access$super(ActivityIllImporC$3 instance, String method, Object... args) {
        try {
            Object result;
            // Dispatches on the method string's hash; the wait, finalize and void cases return
            // null.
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
                    // A hash with no case ends in an InstantReloadException carrying the string,
                    // its hash and this class.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            method, Integer.valueOf(method.hashCode()), "com/calvatec/xkanjkan/ActivityIllImporC$3"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Throws the given Throwable as an unchecked T; the declared return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String super$toString() {
        return super.toString();
    }

    /**
     * Each super$ method calls the Object implementation directly.
     */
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
