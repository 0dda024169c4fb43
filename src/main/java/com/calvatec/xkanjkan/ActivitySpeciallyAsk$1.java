/*
 * Shows the enclosing ActivitySpeciallyAsk's searchClick view when a watched view gains focus.
 * Each entry point first reads the static $change. When it is set, the call goes to
 * IncrementalChange._access$dispatch as a signature string with boxed arguments, and the local
 * body is skipped. The second constructor, access$super and the private super$ helpers let
 * dispatched code rebuild an instance and call Object's own methods, and rethrow$ passes failures
 * out unchanged.
 */
package com.calvatec.xkanjkan;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivitySpeciallyAsk$1 implements View.OnFocusChangeListener {
    /**
     * Null means the bodies below run as written; non-null routes the public constructor and
     * onFocusChange through it. It is volatile, and each method reads it once into a local, so a
     * single call never mixes both paths.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    public final ActivitySpeciallyAsk this$0;

    public ActivitySpeciallyAsk$1(ActivitySpeciallyAsk activitySpeciallyAsk) {
        IncrementalChange change = $change;
        // This is assigned before the $change check, so this$0 is set on both paths.
        this.this$0 = activitySpeciallyAsk;
        if (change != null) {
            // Hand construction over to the hot-swapped class
            Object[] initArgs = (Object[]) change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivitySpeciallyAsk$1;Lcom/calvatec/xkanjkan/ActivitySpeciallyAsk;[Ljava/lang/Object;)Ljava/lang/Object;", (Object[])null, activitySpeciallyAsk, new Object[0]);
            // Element 0 of what init$args returns becomes the argument array for init$body, and
            // its slot 0 is replaced with this instance.
            Object[] bodyArgs = (Object[]) initArgs[0];
            bodyArgs[0] = this;
            change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivitySpeciallyAsk$1;Lcom/calvatec/xkanjkan/ActivitySpeciallyAsk;[Ljava/lang/Object;)V", bodyArgs);
        } else {
        }
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        IncrementalChange change = $change;
        if (change != null) {
            // The focus flag is boxed into a Boolean because dispatch takes only Object arguments.
            change._access$dispatch("onFocusChange.(Landroid/view/View;Z)V", this, view, new Boolean(focus));
        } else {
            // Only gaining focus shows searchClick. Losing focus leaves its
            // visibility as it was.
            if (focus) {
                this.this$0.findViewById(R.id.searchClick).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Picks a constructor body from the hash of the signature string in args[1]. One case leaves
     * this$0 null, and the other takes it from args[2]. Any other hash throws
     * InstantReloadException, naming the string, its hash and this class.
     */
    ActivitySpeciallyAsk$1(Object[] args, InstantReloadException e) {
        try {
            switch (((String)args[1]).hashCode()) {
                case -1968665286:
                    this.this$0 = null;
                    break;
                case -1797368669:
                    this.this$0 = (ActivitySpeciallyAsk)args[2];
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", args[1], Integer.valueOf(((String)args[1]).hashCode()), "com/calvatec/xkanjkan/ActivitySpeciallyAsk$1"));
            }
        } catch (Throwable undeclared) {
            // The declared RuntimeException return type only lets this be written as a throw
            // statement; rethrow$ actually throws the caught Throwable itself.
            throw rethrow$(undeclared);
        }
    }

    // Lets hot-swapped code reach Object's methods on this instance
    public static Object access$super(ActivitySpeciallyAsk$1 target, String name, Object... args) {
        try {
            Object result;
            // Chooses the Object method from the hash of name. A boolean result is boxed, and void
            // calls yield null.
            switch (name.hashCode()) {
                case -2128160755:
                    result = target.super$toString();
                    break;
                case -1554832987:
                    target.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    target.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    target.super$wait();
                    result = null;
                    break;
                case 1814730534: {
                    boolean equals = target.super$equals(args[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = target.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", name, Integer.valueOf(name.hashCode()), "com/calvatec/xkanjkan/ActivitySpeciallyAsk$1"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each super$ helper is private and calls Object's version directly, bypassing any override.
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
