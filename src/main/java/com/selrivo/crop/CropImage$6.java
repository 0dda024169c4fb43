/*
 * Handles a click by getting the access$500 source to the access$400 target. When the two are
 * equal, it sends message what 1 to the access$600 Handler at once. Otherwise it sets the
 * access$700 flag and starts a CropImage$6$1 thread to do the copy. The flag makes later clicks
 * return without starting another thread. A non-null $change hook takes over the constructor and
 * onClick through _access$dispatch.
 */
package com.selrivo.crop;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class CropImage$6
implements View.OnClickListener {
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    public final CropImage this$0;

    public CropImage$6(CropImage cropImage) {
        IncrementalChange incrementalChange = CropImage$6.$change;
        this.this$0 = cropImage;
        if (incrementalChange != null) {
            // Index 0 of the result is an argument array. This instance is stored in its first
            // slot, then init$body runs with this$0 already assigned.
            Object[] objectArray = (Object[])incrementalChange._access$dispatch("init$args.([Lcom/selrivo/crop/CropImage$6;Lcom/selrivo/crop/CropImage;[Ljava/lang/Object;)Ljava/lang/Object;", null, cropImage, new Object[0]);
            Object[] objectArray2 = (Object[])objectArray[0];
            objectArray2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/selrivo/crop/CropImage$6;Lcom/selrivo/crop/CropImage;[Ljava/lang/Object;)V", objectArray2);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        IncrementalChange incrementalChange = CropImage$6.$change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onClick.(Landroid/view/View;)V", this, view);
            return;
        }
        // For equal values no copy runs. The same what 1 message the worker sends after a finished
        // copy is sent here on the click thread.
        if (CropImage.access$500(this.this$0).equals(CropImage.access$400(this.this$0))) {
            CropImage.access$600(this.this$0).sendEmptyMessage(1);
            return;
        }
        // Checked and set on the click thread before the worker starts, so a second click while
        // the first copy runs returns here. This class only ever sets the flag to true.
        if (CropImage.access$700(this.this$0)) return;
        CropImage.access$702(this.this$0, true);
        // The copy runs off the click thread, and the worker reports back only through the
        // access$600 Handler.
        Thread thread = new Thread(new CropImage$6$1(this));
        thread.start();
    }

    // Lets reloaded code call the superclass methods of this instance.
    public static Object access$super(CropImage$6 instance, String signature, Object... args) {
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
                            signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/CropImage$6"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * The unchecked cast lets any Throwable leave unwrapped. The RuntimeException return type just
     * lets callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These exist because the static access$super cannot call super; each forwards to Object's
     * method.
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
