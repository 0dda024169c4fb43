/*
 * Carries an id, a title and a color value as one Parcelable record. writeToParcel writes Id,
 * title and color in that order, and readParcel reads them back in the same order, so the two must
 * change together. Unmarshalling goes through CREATOR, whose createFromParcel calls the public
 * parcel constructor, which runs initFromParcel and then readParcel. Every constructor helper and
 * method first checks $change and, when an Instant Run patch is installed, hands the work to
 * _access$dispatch.
 */
package com.star.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActionItem implements Parcelable {
    // Instant Run hook: when set, calls are redirected to the patched implementation.
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Android's Parcel unmarshalling looks up a public static field with exactly this name to
     * rebuild ActionItem objects.
     */
    public static final Parcelable.Creator CREATOR = new com.star.item.ActionItemCreator();
    public int Id;
    public String title;
    public int color;

    /**
     * The creator argument is only passed on to initFromParcel; ActionItemCreator supplies null
     * here.
     */
    public ActionItem(Parcel parcel, com.star.item.ActionItemCreator creator) {
        initFromParcel(parcel, creator);
    }

    private ActionItem(Parcel parcel) {
        readParcel(parcel);
    }

    public ActionItem(int id, String title, int color) {
        initFields(id, title, color);
    }

    public int describeContents() {
        IncrementalChange change = $change;
        if (change != null) {
            return ((Number) change._access$dispatch(
                    "describeContents.()I", new Object[]{this}))
                    .intValue();
        }
        // Zero flags: the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch(
                    "writeToParcel.(Landroid/os/Parcel;I)V", this, parcel, Integer.valueOf(flags));
            return;
        }
        // Write order must equal the read order in readParcel. An item (7, "Edit", 3) becomes int
        // 7, string "Edit", int 3, and is read back as those same three values.
        parcel.writeInt(Id);
        parcel.writeString(title);
        parcel.writeInt(color);
    }

    // Used by Instant Run to re-run the constructor chosen by a patched class.
    ActionItem(Object[] args, InstantReloadException exception) {
        initDispatch(args, exception);
    }

    // Lets a patched class reach the superclass implementations of this class's methods.
    public static Object access$super(ActionItem item, String name, Object... args) {
        try {
            Object result;
            switch (name.hashCode()) {
                case -2128160755:
                    result = item.super$toString();
                    break;
                case -1554832987:
                    item.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    item.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    item.super$wait();
                    result = null;
                    break;
                case 1814730534:
                    result = Boolean.valueOf(item.super$equals(args[0]));
                    break;
                case 2025021518:
                    result = item.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/star/item/ActionItem"}));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Uses the same two-step patch protocol as the other init helpers, with the parcel and creator
     * as arguments. Without a patch it delegates to readParcel, which checks $change again before
     * reading.
     */
    private void initFromParcel(Parcel parcel, com.star.item.ActionItemCreator creator) {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] initArgs = (Object[]) change
                    ._access$dispatch(
                            "init$args.([Lcom/star/item/ActionItem;Landroid/os/Parcel;Lcom/star/item/ActionItem$1;[Ljava/lang/Object;)Ljava/lang/Object;",
                            new Object[]{null, parcel, creator, new Object[0]});
            Object[] bodyArgs = (Object[]) initArgs[0];
            initDispatch(initArgs, null);
            // Slot 0 is filled with this only after initDispatch, because init$args was called
            // with null there.
            bodyArgs[0] = this;
            change
                    ._access$dispatch(
                            "init$body.(Lcom/star/item/ActionItem;Landroid/os/Parcel;Lcom/star/item/ActionItem$1;[Ljava/lang/Object;)V",
                            bodyArgs);
            return;
        }
        readParcel(parcel);
    }

    private void readParcel(Parcel parcel) {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] initArgs = (Object[]) change
                    ._access$dispatch(
                            "init$args.([Lcom/star/item/ActionItem;Landroid/os/Parcel;[Ljava/lang/Object;)Ljava/lang/Object;",
                            new Object[]{null, parcel, new Object[0]});
            Object[] bodyArgs = (Object[]) initArgs[0];
            initDispatch(initArgs, null);
            bodyArgs[0] = this;
            change
                    ._access$dispatch(
                            "init$body.(Lcom/star/item/ActionItem;Landroid/os/Parcel;[Ljava/lang/Object;)V",
                            bodyArgs);
            return;
        }
        Id = parcel.readInt();
        title = parcel.readString();
        color = parcel.readInt();
    }

    /**
     * Backs the (id, title, color) constructor; the title reference is stored as given and may be
     * null.
     */
    private void initFields(int id, String title, int color) {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] initArgs = (Object[]) change
                    ._access$dispatch(
                            "init$args.([Lcom/star/item/ActionItem;ILjava/lang/String;I[Ljava/lang/Object;)Ljava/lang/Object;",
                            new Object[]{null, Integer.valueOf(id), title, Integer.valueOf(color), new Object[0]});
            Object[] bodyArgs = (Object[]) initArgs[0];
            initDispatch(initArgs, null);
            bodyArgs[0] = this;
            change
                    ._access$dispatch(
                            "init$body.(Lcom/star/item/ActionItem;ILjava/lang/String;I[Ljava/lang/Object;)V",
                            bodyArgs);
            return;
        }
        this.Id = id;
        this.title = title;
        this.color = color;
    }

    /**
     * Picks a helper by the hash of the name in args[1]. Three branches call readParcel,
     * initFields or initFromParcel with arguments unpacked from args[2] onward. One branch does
     * nothing, and any other name throws InstantReloadException.
     */
    private void initDispatch(Object[] args, InstantReloadException exception) {
        try {
            String name = (String) args[1];
            switch (name.hashCode()) {
                case -2141508048:
                    readParcel((Parcel) args[2]);
                    break;
                case -1968665286:
                    break;
                case 1092182195:
                    initFields(((Number) args[2]).intValue(), (String) args[3], ((Number) args[4]).intValue());
                    break;
                case 1989269852:
                    initFromParcel((Parcel) args[2], (com.star.item.ActionItemCreator) args[3]);
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/star/item/ActionItem"}));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rethrows any Throwable unchanged, checked or not; the return type only lets callers write
     * throw rethrow$(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These wrappers make superclass calls reachable from access$super, since super is only usable
     * inside the class.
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
