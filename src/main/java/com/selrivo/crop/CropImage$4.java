/*
 * Rotates the CropImage's stored value by -90 degrees on each click. ImageUtil.rotateImage
 * produces the new value and access$102 stores it. A fresh RotateBitmap wraps it for
 * setImageRotateBitmapResetBase on the access$200 object, and the access$300 object is run last.
 * When the static $change hook is set, the constructor and onClick hand the call to it through
 * _access$dispatch and skip their own bodies.
 */
package com.selrivo.crop;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class CropImage$4
implements View.OnClickListener {
    /**
     * Each method reads this volatile field once into a local, so the null check and the dispatch
     * use the same hook even if another thread changes it in between.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    public final CropImage this$0;

    public CropImage$4(CropImage cropImage) {
        IncrementalChange incrementalChange = CropImage$4.$change;
        this.this$0 = cropImage;
        if (incrementalChange != null) {
            // Element 0 of the returned array is an argument array. This instance goes into its
            // slot 0 before the second dispatch runs the constructor body, and this$0 is already
            // set by then.
            Object[] objectArray = (Object[])incrementalChange._access$dispatch("init$args.([Lcom/selrivo/crop/CropImage$4;Lcom/selrivo/crop/CropImage;[Ljava/lang/Object;)Ljava/lang/Object;", null, cropImage, new Object[0]);
            Object[] objectArray2 = (Object[])objectArray[0];
            objectArray2[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/selrivo/crop/CropImage$4;Lcom/selrivo/crop/CropImage;[Ljava/lang/Object;)V", objectArray2);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        IncrementalChange incrementalChange = CropImage$4.$change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onClick.(Landroid/view/View;)V", this, view);
            return;
        }
        // The result is stored back rather than kept local, so rotations add up: four clicks give
        // -360 degrees from the starting value.
        CropImage.access$102(this.this$0, ImageUtil.rotateImage(CropImage.access$100(this.this$0), -90.0f));
        RotateBitmap rotateBitmap = new RotateBitmap(CropImage.access$100(this.this$0));
        CropImage.access$200(this.this$0).setImageRotateBitmapResetBase(rotateBitmap, true);
        // Called only after the new value has been stored and passed to
        // setImageRotateBitmapResetBase.
        CropImage.access$300(this.this$0).run();
    }

    // Lets reloaded code call the superclass methods of this instance.
    public static Object access$super(CropImage$4 instance, String signature, Object... args) {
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
                            signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/CropImage$4"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked ones included, leaves as
     * is. The RuntimeException return type only lets callers write throw rethrow$(...) to end the
     * path.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Needed because the static access$super cannot call super itself; each helper just calls
     * Object's version.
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
