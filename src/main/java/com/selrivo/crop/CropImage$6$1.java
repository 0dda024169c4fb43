/*
 * Copies data from the CropImage's access$500 source to its access$400 target with
 * ImageUtil.copyToFile, then reports through the access$600 Handler. The Handler gets message what
 * 1 after the copy returns, or what 0 after an IOException. The CropImage$6 click listener starts
 * this task on a new Thread and reaches the CropImage through this$1.this$0. A set $change hook
 * replaces the constructor and run bodies.
 */
package com.selrivo.crop;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.FileInputStream;
import java.io.IOException;

public class CropImage$6$1
implements Runnable {
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * The enclosing listener; its this$0 is the CropImage whose values are read here.
     */
    public final CropImage$6 this$1;

    public CropImage$6$1(CropImage$6 cropImage$6) {
        IncrementalChange incrementalChange = CropImage$6$1.$change;
        this.this$1 = cropImage$6;
        if (incrementalChange != null) {
            // The returned array holds an argument array at index 0. This instance fills its first
            // slot before init$body is dispatched, with this$1 already set.
            Object[] objectArray = (Object[])incrementalChange._access$dispatch("init$args.([Lcom/selrivo/crop/CropImage$6$1;Lcom/selrivo/crop/CropImage$6;[Ljava/lang/Object;)Ljava/lang/Object;", null, cropImage$6, new Object[0]);
            Object[] objectArray2 = (Object[])objectArray[0];
            objectArray2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/selrivo/crop/CropImage$6$1;Lcom/selrivo/crop/CropImage$6;[Ljava/lang/Object;)V", objectArray2);
            return;
        }
    }

    @Override
    public void run() {
        IncrementalChange incrementalChange = CropImage$6$1.$change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("run.()V", this);
            return;
        }
        try {
            // An IOException from opening the stream or from copyToFile jumps to the catch. A run
            // ending in either return therefore sends exactly one of the two messages.
            FileInputStream fileInputStream = new FileInputStream(CropImage.access$500(this.this$1.this$0));
            ImageUtil.copyToFile(fileInputStream, CropImage.access$400(this.this$1.this$0));
            // Sent from this worker thread. Handler delivers the message on its own looper thread,
            // so the receiving code runs there and not here.
            CropImage.access$600(this.this$1.this$0).sendEmptyMessage(1);
            return;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            // 0 is the value sent on this path. The stack trace goes to standard error and the
            // copy is not retried.
            CropImage.access$600(this.this$1.this$0).sendEmptyMessage(0);
            return;
        }
    }

    // Lets reloaded code call the superclass methods of this instance.
    public static Object access$super(CropImage$6$1 instance, String signature, Object... args) {
        try {
            Object result;
            switch (signature.hashCode()) {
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
                    result = new Boolean(instance.super$equals(args[0]));
                    break;
                case 2025021518:
                    result = instance.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/CropImage$6$1"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * The unchecked, erased cast to T lets any Throwable, checked ones included, propagate
     * unwrapped. The RuntimeException return type only allows throw rethrow$(...) at the call
     * site.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * access$super is static and cannot call super, so each of these helpers calls Object's
     * version for it.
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
