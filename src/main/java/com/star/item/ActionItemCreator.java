/*
 * Rebuilds ActionItem objects for Android's Parcelable machinery, and is the object
 * ActionItem.CREATOR holds. createFromParcel hands the parcel to ActionItem's public parcel
 * constructor, passing null for its creator argument. newArray allocates a typed array for the
 * caller to fill. As in ActionItem, each method and the constructor helper check $change first and
 * forward to _access$dispatch when an Instant Run patch is installed.
 */
package com.star.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class ActionItemCreator implements Parcelable.Creator {
    // Instant Run hook: when set, calls are redirected to the patched implementation.
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

    /**
     * The class has no instance fields, so the constructor's only effect comes from initDefault
     * when a patch is present.
     */
    public ActionItemCreator() {
        initDefault();
    }

    public ActionItem createFromParcel(Parcel parcel) {
        IncrementalChange change = $change;
        if (change != null) {
            return (ActionItem) change
                    ._access$dispatch(
                            "createFromParcel.(Landroid/os/Parcel;)Lcom/star/item/ActionItem;",
                            new Object[]{this, parcel});
        }
        // The parcel must be positioned at an Id int, a title string and a color int, the layout
        // writeToParcel produces.
        return new ActionItem(parcel, null);
    }

    public ActionItem[] newArray(int size) {
        IncrementalChange change = $change;
        if (change != null) {
            return (ActionItem[]) change._access$dispatch(
                    "newArray.(I)[Lcom/star/item/ActionItem;", new Object[]{this, Integer.valueOf(size)});
        }
        // Elements start as null; a negative size throws NegativeArraySizeException.
        return new ActionItem[size];
    }

    // Used by Instant Run to re-run the constructor chosen by a patched class.
    ActionItemCreator(Object[] args, InstantReloadException exception) {
        initDispatch(args, exception);
    }

    // Lets a patched class reach the superclass implementations of this class's methods.
    public static Object access$super(ActionItemCreator creator, String name, Object... args) {
        try {
            Object result;
            switch (name.hashCode()) {
                case -2128160755:
                    result = creator.super$toString();
                    break;
                case -1554832987:
                    creator.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    creator.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    creator.super$wait();
                    result = null;
                    break;
                case 1814730534:
                    result = Boolean.valueOf(creator.super$equals(args[0]));
                    break;
                case 2025021518:
                    result = creator.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/star/item/ActionItem$1"}));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * With no patch this does nothing. With one, it runs init$args, then initDispatch, then
     * init$body, setting slot 0 to this before the body step.
     */
    private void initDefault() {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] initArgs = (Object[]) change
                    ._access$dispatch(
                            "init$args.([Lcom/star/item/ActionItem$1;[Ljava/lang/Object;)Ljava/lang/Object;",
                            new Object[]{null, new Object[0]});
            Object[] bodyArgs = (Object[]) initArgs[0];
            initDispatch(initArgs, null);
            bodyArgs[0] = this;
            change
                    ._access$dispatch(
                            "init$body.(Lcom/star/item/ActionItem$1;[Ljava/lang/Object;)V",
                            bodyArgs);
        }
    }

    /**
     * One branch re-runs initDefault, one does nothing, and any other name in args[1] throws
     * InstantReloadException.
     */
    private void initDispatch(Object[] args, InstantReloadException exception) {
        try {
            String name = (String) args[1];
            switch (name.hashCode()) {
                case -1968665286:
                    break;
                case 286648106:
                    initDefault();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/star/item/ActionItem$1"}));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Throws its argument unchanged and never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Superclass call wrappers used by access$super.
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

    private boolean super$equals(Object object) {
        return super.equals(object);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
