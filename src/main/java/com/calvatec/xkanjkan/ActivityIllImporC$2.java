/*
 * Clears the hint of the widget returned by ActivityIllImporC.access$300 whenever focus changes on
 * the view this listener is registered with. Because hasFocus is never checked, this happens both
 * when focus is gained and when it is lost. As in the other listeners, a non-null $change diverts
 * the constructor and onFocusChange to the loaded patch. access$super exposes the Object methods
 * of this instance through private super$ wrappers.
 */
package com.calvatec.xkanjkan;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityIllImporC$2 implements View.OnFocusChangeListener {
    /**
     * Patch hook; null means the local method bodies run.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Owning activity, passed to access$300 to reach the widget whose hint is cleared.
     */
    public final ActivityIllImporC this$0;

    public ActivityIllImporC$2(ActivityIllImporC outer) {
        IncrementalChange incrementalChange = $change;
        this.this$0 = outer;
        if (incrementalChange != null) {
            Object emptyArgs = new Object[0];
            // init$args gets a null placeholder, the activity and an empty array. Element 0 of its
            // result becomes the argument array for init$body once slot 0 is set to this.
            Object[] initArgs = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityIllImporC$2;Lcom/calvatec/xkanjkan/ActivityIllImporC;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, outer, emptyArgs});
            Object[] bodyArgs = (Object[]) initArgs[0];
            bodyArgs[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityIllImporC$2;Lcom/calvatec/xkanjkan/ActivityIllImporC;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // hasFocus is boxed as a Boolean so it fits the Object array.
            incrementalChange._access$dispatch("onFocusChange.(Landroid/view/View;Z)V", new Object[]{this, view, new Boolean(hasFocus)});
        }
        else {
            // Runs on both focus gain and loss. The empty string leaves the widget with no hint
            // text afterward.
            ActivityIllImporC.access$300(this.this$0).setHint("");
        }
    }

    // Instant Run hook for invoking the Object methods of this instance.
    public static Object access$super(ActivityIllImporC$2 instance, String method, Object... args) {
        try {
            Object result;
            // The case chosen depends on the hash of the method string; void methods give a null
            // result.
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
                    // No matching hash means the method string is unknown to this class, and an
                    // InstantReloadException reports it.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            method, Integer.valueOf(method.hashCode()), "com/calvatec/xkanjkan/ActivityIllImporC$2"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * The generic cast lets checked exceptions propagate without being declared; nothing is ever
     * returned.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The private wrappers run Object's versions on behalf of the static access$super.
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
