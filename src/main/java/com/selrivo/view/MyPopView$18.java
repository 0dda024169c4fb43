/*
 * Share-result listener for the share SDK. While $change is null, onComplete, onError and onCancel
 * each show a different short toast, using the Context from MyPopView.access$100. When $change
 * holds an IncrementalChange, every callback and the constructor are forwarded to it by signature
 * string, with the int argument boxed, instead of showing a toast. The private constructor
 * resolves this$0 through delegateOuter and then runs init$body. access$super reaches Object
 * methods for forwarded code, and rethrow$ passes any failure on unchanged.
 */
package com.selrivo.view;

import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.util.HashMap;

public class MyPopView$18 implements PlatformActionListener {
    public static transient volatile IncrementalChange $change;

    public static final long serialVersionUID = 0L;
    /**
     * Source of the Context for every toast. It is set once during construction and never
     * reassigned.
     */
    public final MyPopView this$0;

    public MyPopView$18(MyPopView this$0) {
        this(initArgs(this$0), this$0);
    }

    // Runs the constructor picked by a swapped-in init$args, then its init$body
    private MyPopView$18(Object[] os, MyPopView this$0) {
        // A null os, the case when $change is unset, skips both delegateOuter and init$body.
        this.this$0 = os != null ? delegateOuter(os, this$0) : this$0;
        if (os != null) {
            Object[] os1 = (Object[]) os[0];
            os1[0] = this;
            // Reads $change again rather than a local copy, so it must still be set when init$body
            // is dispatched.
            $change._access$dispatch("init$body.(Lcom/selrivo/view/MyPopView$18;Lcom/selrivo/view/MyPopView;[Ljava/lang/Object;)V",
                    os1);
        }
    }

    /**
     * Reports a finished share. The platform and HashMap are passed on only when forwarding; the
     * local body ignores them.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        IncrementalChange change = $change;
        if (change != null) {
            // _access$dispatch takes Object arguments, so the int i is boxed into an Integer
            // before forwarding.
            change._access$dispatch("onComplete.(Lcn/sharesdk/framework/Platform;ILjava/util/HashMap;)V", this, platform, new Integer(i), hashMap);
        } else {
            Toast.makeText(MyPopView.access$100(this$0), "分享成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        IncrementalChange change = $change;
        if (change != null) {
            // The Throwable is only forwarded. The local body shows a fixed toast and neither logs
            // nor rethrows it.
            change._access$dispatch("onError.(Lcn/sharesdk/framework/Platform;ILjava/lang/Throwable;)V", this, platform, new Integer(i), throwable);
        } else {
            Toast.makeText(MyPopView.access$100(this$0), "分享错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        IncrementalChange change = $change;
        if (change != null) {
            // Only two values follow the receiver here, matching the two-argument callback.
            change._access$dispatch("onCancel.(Lcn/sharesdk/framework/Platform;I)V", this, platform, new Integer(i));
        } else {
            // Cancellation gets its own toast text, distinct from the success and error ones.
            Toast.makeText(MyPopView.access$100(this$0), "取消分享", Toast.LENGTH_SHORT).show();
        }
    }

    MyPopView$18(Object[] os, InstantReloadException e) {
        // Example: a request whose hash is the second case sets this$0 to os[2]; one matching the
        // first case stores the null passed here.
        this.this$0 = delegateOuter(os, null);
    }

    private static Object[] initArgs(MyPopView this$0) {
        IncrementalChange change = $change;
        if (change == null) {
            return null;
        }
        return (Object[]) change._access$dispatch("init$args.([Lcom/selrivo/view/MyPopView$18;Lcom/selrivo/view/MyPopView;[Ljava/lang/Object;)Ljava/lang/Object;",
                null, this$0, new Object[0]);
    }

    // Resolves the constructor requested by init$args; only the outer reference differs between them
    private static MyPopView delegateOuter(Object[] os, MyPopView this$0) {
        try {
            String s = (String) os[1];
            // Lookup is by hashCode only, so the two cases accept any string with those hashes.
            switch (s.hashCode()) {
                case -1968665286:
                    return this$0;
                case 628911979:
                    return (MyPopView) os[2];
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            s, Integer.valueOf(s.hashCode()), "com/selrivo/view/MyPopView$18"));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static Object access$super(MyPopView$18 o, String s, Object... os) {
        try {
            Object o1;
            // Dispatches to Object's methods by signature hash. wait with a timeout unboxes os[0]
            // through Number.longValue, so any numeric box is accepted.
            switch (s.hashCode()) {
                case -2128160755:
                    o1 = o.super$toString();
                    break;
                case -1554832987:
                    o.super$finalize();
                    o1 = null;
                    break;
                case -1021472056:
                    o.super$wait(((Number) os[0]).longValue());
                    o1 = null;
                    break;
                case 244142972:
                    o.super$wait();
                    o1 = null;
                    break;
                case 1814730534:
                    {
                        boolean equals = o.super$equals(os[0]);
                        o1 = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    o1 = o.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            s, Integer.valueOf(s.hashCode()), "com/selrivo/view/MyPopView$18"));
            }
            return o1;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Never returns normally. The declared return type exists only so callers can write this
        // call after throw.
        throw (T) thrown;
    }

    private String super$toString() {
        return super.toString();
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$wait(long p0) throws InterruptedException {
        super.wait(p0);
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private boolean super$equals(Object p0) {
        return super.equals(p0);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
