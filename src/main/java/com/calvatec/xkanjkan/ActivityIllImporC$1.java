/*
 * Handles taps on the activity's file list. A tap on the position just past the last entry goes to
 * ActivityIllImporC.access$100. Any other tap dims the window, records the position and shows the
 * chosen file's image in a new MyPopView. The image source is a file URI when the path exists on
 * disk; otherwise it is the path behind MyBaseActivity.TREAT_BUCKET_IMG. That source is stored in
 * the static ActivityIllImporC.imgItem before the popup is built. The dismiss listener
 * ActivityIllImporC$1$1 restores full opacity. A non-null $change diverts the constructor and
 * onItemClick to the loaded patch.
 */
package com.calvatec.xkanjkan;

import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.star.item.FileInfo;
import com.selrivo.view.MyPopView;

import java.io.File;

public class ActivityIllImporC$1 implements AdapterView.OnItemClickListener {
    /**
     * Null unless a patch is loaded; read once into a local per call.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Owning activity; access$000 on it yields the list whose size and entries drive onItemClick.
     */
    public final ActivityIllImporC this$0;

    public ActivityIllImporC$1(ActivityIllImporC outer) {
        IncrementalChange incrementalChange = $change;
        this.this$0 = outer;
        if (incrementalChange != null) {
            Object emptyArgs = new Object[0];
            // The placeholder null, the outer activity and an empty array go to init$args; its
            // first returned element becomes the init$body argument array.
            Object[] initArgs = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityIllImporC$1;Lcom/calvatec/xkanjkan/ActivityIllImporC;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, outer, emptyArgs});
            Object[] bodyArgs = (Object[]) initArgs[0];
            bodyArgs[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityIllImporC$1;Lcom/calvatec/xkanjkan/ActivityIllImporC;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IncrementalChange incrementalChange = $change;
        WindowManager.LayoutParams params;
        if (incrementalChange != null) {
            // Position and id are boxed as Integer and Long to fit the Object array.
            incrementalChange._access$dispatch("onItemClick.(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", new Object[]{this, parent, view, new Integer(position), new Long(id)});
        }
        else if (position == ActivityIllImporC.access$000(this.this$0).size()) {
            // The item after the last file is the "add" entry.
            ActivityIllImporC.access$100(this.this$0);
        }
        else {
            // Only positions below the list size reach here. For example, with 3 files, positions
            // 0 to 2 open the popup and position 3 took the branch above. The window is dimmed to
            // 0.2 alpha for as long as the popup is shown.
            params = this.this$0.getWindow().getAttributes();
            params.alpha = 0.2f;
            this.this$0.getWindow().setAttributes(params);
            this.this$0.index = position;
            // A FileInfo path found on disk becomes a file URI string via Uri.fromFile. A path not
            // found is kept as plain text after the TREAT_BUCKET_IMG prefix.
            if (new File(((FileInfo) ActivityIllImporC.access$000(this.this$0).get(position)).getFilePath()).exists()) {
                // imgItem is static, so it holds the last tapped image for the class as a whole,
                // not per activity instance.
                ActivityIllImporC.imgItem = Uri.fromFile(new File(((FileInfo) ActivityIllImporC.access$000(this.this$0).get(position)).getFilePath())).toString();
            }
            else {
                ActivityIllImporC.imgItem = MyBaseActivity.TREAT_BUCKET_IMG + ((FileInfo) ActivityIllImporC.access$000(this.this$0).get(position)).getFilePath();
            }

            // Each tap creates a new MyPopView and overwrites whatever morePopWindow held before.
            this.this$0.morePopWindow = new MyPopView(this.this$0, false, R.layout.show_img, ActivityIllImporC.access$200(this.this$0), "show");
            this.this$0.morePopWindow.showPopupWindow(this.this$0.findViewById(R.id.ill_add), "", "", 17);
            // The listener receives this object so its onDismiss can reach the activity through
            // this$0 and undo the dim.
            this.this$0.morePopWindow.setOnDismissListener(new ActivityIllImporC$1$1(this));
        }
    }

    // Instant Run hook for invoking the Object methods of this instance.
    public static Object access$super(ActivityIllImporC$1 instance, String method, Object... args) {
        try {
            Object result;
            // Picks a branch by the hash of the method string and returns null for the void
            // methods.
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
                    // Unknown method strings fail here with the string, its hash and this class
                    // name.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            method, Integer.valueOf(method.hashCode()), "com/calvatec/xkanjkan/ActivityIllImporC$1"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Rethrows any Throwable unchecked; it never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These wrappers expose Object's implementations to access$super.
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
