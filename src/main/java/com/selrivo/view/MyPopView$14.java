/*
 * Click listener that passes its MyPopView and one fixed name string to MyPopView.access$000 when
 * the view is clicked. When the static IncrementalChange hook is non-null, the public constructor
 * and onClick forward to it through _access$dispatch with descriptor strings. The extra
 * constructor and access$super let the hook create instances and invoke Object's methods on them.
 * Each entry point reads $change once, so the check and its use see one value.
 */
package com.selrivo.view;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class MyPopView$14 implements View.OnClickListener {

    /**
     * <pre>
     *     incremental change header
     *     id: [com.selrivo.view.MyPopView$14]
     * </pre>
     */
    public static transient volatile IncrementalChange $change;

    public static final long serialVersionUID = 0L;

    /**
     * <pre>
     *     Constructor with an additional [InstantReloadException] parameter. The hashcode of the
     *     descriptor in args[1] selects the constructor being invoked.
     * </pre>
     */
    MyPopView$14(Object[] args, InstantReloadException $ir) {
        // Null for one descriptor case; the other takes the outer view from args[2].
        MyPopView outer = null;
        try {
            String descriptor = (String) args[1];
            switch (descriptor.hashCode()) {
                case -1968665286:
                    break;
                case 773685095:
                    outer = (MyPopView) args[2];
                    break;
                default:
                    // No matching descriptor hash: the exception thrown here is rethrown unchanged
                    // by the catch.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            new Object[]{descriptor, Integer.valueOf(descriptor.hashCode()), "com/selrivo/view/MyPopView$14"}));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
        // Outside the try so the final field has a single assignment.
        this.this$0 = outer;
    }

    public final MyPopView this$0;

    public MyPopView$14(MyPopView this$0) {
        IncrementalChange change = $change;
        // Written before dispatch so the outer reference is ready for the hook's constructor code.
        this.this$0 = this$0;
        if (change != null) {
            // Phase one passes null for the instance and returns, at index 0, the argument array
            // used for phase two.
            Object[] initArgs = (Object[]) change._access$dispatch("init$args.([Lcom/selrivo/view/MyPopView$14;Lcom/selrivo/view/MyPopView;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, this$0, new Object[0]});
            Object[] bodyArgs = (Object[]) initArgs[0];
            // Phase two receives the real instance in place of that null.
            bodyArgs[0] = this;
            change._access$dispatch("init$body.(Lcom/selrivo/view/MyPopView$14;Lcom/selrivo/view/MyPopView;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void onClick(View v) {
        IncrementalChange change = $change;
        // When a hook is present it handles the click alone; access$000 is not called here.
        if (change != null) {
            change._access$dispatch("onClick.(Landroid/view/View;)V", new Object[]{this, v});
        } else {
            MyPopView.access$000(this$0, "SinaWeibo");
        }
    }

    /**
     * Resolves the method by the hashCode of s only; void methods yield null and equals yields a
     * boxed Boolean.
     */
    public static Object access$super(MyPopView$14 o, String s, Object... os) {
        try {
            Object result;
            switch (s.hashCode()) {
                case -2128160755:
                    result = o.super$toString();
                    break;
                case -1554832987:
                    o.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // Any Number works, e.g. a Long 1000 or an Integer 1000 both give a 1000 ms
                    // wait.
                    o.super$wait(((Number) os[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    o.super$wait();
                    result = null;
                    break;
                case 1814730534: {
                    boolean equals = o.super$equals(os[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = o.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            new Object[]{s, Integer.valueOf(s.hashCode()), "com/selrivo/view/MyPopView$14"}));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Throws the Throwable without a checked declaration; the RuntimeException return type lets
     * callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These give the static access$super a path to Object's own methods on o.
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
