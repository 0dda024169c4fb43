/*
 * Rotates the CropImage's stored value by +90 degrees per click, the mirror of the -90 listener.
 * The rotated value from ImageUtil.rotateImage is stored via access$102 and then wrapped in a new
 * RotateBitmap. That RotateBitmap goes to setImageRotateBitmapResetBase on the access$200 object,
 * and the access$300 object's run follows. A non-null $change hook takes over the constructor and
 * onClick through _access$dispatch.
 */
package com.selrivo.crop;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class CropImage$5
implements View.OnClickListener {
    /**
     * Copied to a local at the start of each method so one consistent hook value decides between
     * forwarding and running the body.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    public final CropImage this$0;

    public CropImage$5(CropImage cropImage) {
        IncrementalChange incrementalChange = CropImage$5.$change;
        this.this$0 = cropImage;
        if (incrementalChange != null) {
            // The hook returns an array holding an argument array at index 0. This instance is
            // written into that array's first slot, then init$body runs with it; this$0 was
            // assigned beforehand.
            Object[] objectArray = (Object[])incrementalChange._access$dispatch("init$args.([Lcom/selrivo/crop/CropImage$5;Lcom/selrivo/crop/CropImage;[Ljava/lang/Object;)Ljava/lang/Object;", null, cropImage, new Object[0]);
            Object[] objectArray2 = (Object[])objectArray[0];
            objectArray2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/selrivo/crop/CropImage$5;Lcom/selrivo/crop/CropImage;[Ljava/lang/Object;)V", objectArray2);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        IncrementalChange incrementalChange = CropImage$5.$change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onClick.(Landroid/view/View;)V", this, view);
            return;
        }
        // Each click rotates the already rotated value. A 90 click followed by a -90 click from
        // the other listener therefore nets 0 degrees.
        CropImage.access$102(this.this$0, ImageUtil.rotateImage(CropImage.access$100(this.this$0), 90.0f));
        RotateBitmap rotateBitmap = new RotateBitmap(CropImage.access$100(this.this$0));
        CropImage.access$200(this.this$0).setImageRotateBitmapResetBase(rotateBitmap, true);
        // Runs after both the store and the setImageRotateBitmapResetBase call.
        CropImage.access$300(this.this$0).run();
    }

    // Lets reloaded code call the superclass methods of this instance.
    public static Object access$super(CropImage$5 instance, String signature, Object... args) {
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
                            signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/CropImage$5"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause. The
     * declared RuntimeException return is never produced and exists only for throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Bridges for access$super, which as a static method cannot use super on an instance.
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
