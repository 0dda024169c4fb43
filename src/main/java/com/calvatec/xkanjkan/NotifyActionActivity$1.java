/*
 * Defines a task that, when run with no Instant Run patch loaded, opens ActivityGeneralDetail for
 * a banner built from the held NotifyActionActivity. The banner's link URL comes from that
 * activity through the static access$000 helper and its title through access$100. The activity is
 * fixed at construction and supplies both the Intent's context (mContext) and the startActivity
 * call. When $change is set, construction and run are routed to the patch, and access$super with
 * rethrow$ gives it Object's methods.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.star.item.ItemBannerInfo;

public class NotifyActionActivity$1 implements Runnable {

    /**
     * Instant Run hook; when set, calls are handed to the patched class.
     */
    public static transient volatile IncrementalChange $change;

    public static final long serialVersionUID = 0L;

    public final NotifyActionActivity activity;

    public NotifyActionActivity$1(NotifyActionActivity activity) {
        IncrementalChange change = $change;
        // The final field is assigned before any dispatch, so the instance handed to a patched
        // init$body already holds the activity.
        this.activity = activity;
        if (change != null) {
            Object[] os = (Object[]) change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/NotifyActionActivity$1;Lcom/calvatec/xkanjkan/NotifyActionActivity;[Ljava/lang/Object;)Ljava/lang/Object;",
                    null, activity, new Object[0]);
            Object[] os1 = (Object[]) os[0];
            os1[0] = this;
            change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/NotifyActionActivity$1;Lcom/calvatec/xkanjkan/NotifyActionActivity;[Ljava/lang/Object;)V",
                    os1);
        }
    }

    @Override
    public void run() {
        IncrementalChange change = $change;
        if (change != null) {

             // The patched run receives this, so it can read the same activity field.
             change._access$dispatch("run.()V", this);

        } else {

            // A new banner is built on every run, so each run starts a screen with the activity's
            // values as read at that moment.
            ItemBannerInfo itemBanner = new ItemBannerInfo();
            itemBanner.setLinkUrl(NotifyActionActivity.access$000(activity));
            itemBanner.setTitle(NotifyActionActivity.access$100(activity));
            Intent intent1 = new Intent(activity.mContext, ActivityGeneralDetail.class);
            // putExtra accepting the banner means ItemBannerInfo is Parcelable or Serializable.
            // The started screen has to use the same "data" and "type" keys, with type as an int,
            // to read these back.
            intent1.putExtra("data", itemBanner);
            intent1.putExtra("type", 1);
            // Starting from the activity itself, not from mContext, keeps the new screen in the
            // activity's own task stack.
            activity.startActivity(intent1);

        }
    }

    /**
     * Lets a patched class call the superclass methods of this runnable.
     */
    public static Object access$super(NotifyActionActivity$1 o, String s, Object... os) {
        try {
            Object o1;
            // Only Object's methods are listed, six cases, because a Runnable has no superclass
            // besides Object. Any other signature throws InstantReloadException.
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
                            s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/NotifyActionActivity$1"));
            }
            return o1;
        } catch (Throwable undeclared$) {
            // Checked exceptions from finalize, wait or clone leave here with their original type.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The unchecked cast to T is erased, so any Throwable is thrown unchanged. The return type
     * only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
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
