/*
 * Feeds a ViewPager with pages taken from a caller-supplied list of ready-made Views, one page per
 * element. The pager asks getCount for the page total and calls instantiateItem to attach the View
 * at a position, keeping that View as the page's key. isViewFromObject matches keys to views by
 * identity, and destroyItem detaches the View again. Every public method first reads the static
 * $change; when an Instant Run patch is installed there, the call goes to _access$dispatch with a
 * method-signature string and its arguments, and the local body is skipped. init, initDispatch and
 * access$super serve that same patch path.
 */
package com.star.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    // Instant Run hook: when set, calls are redirected to the patched implementation.
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

    /**
     * Holds the caller's list itself, not a copy, so later edits to that list change what getCount
     * and the item methods see; it may be null.
     */
    private ArrayList<View> data;

    /**
     * Goes through init rather than assigning data directly, so an installed patch can replace the
     * constructor body.
     */
    public ViewPagerAdapter(ArrayList<View> list) {
        init(list);
    }

    public int getCount() {
        IncrementalChange change = $change;
        if (change != null) {
            return ((Number) change._access$dispatch("getCount.()I", new Object[]{this}))
                    .intValue();
        }
        // A null list counts as zero pages instead of throwing; a list holding three views gives
        // 3.
        int i = 0;
        if (data != null)
            i = data.size();
        return i;
    }

    public boolean isViewFromObject(View view, Object object) {
        IncrementalChange change = $change;
        if (change != null) {
            return ((Boolean) change._access$dispatch(
                    "isViewFromObject.(Landroid/view/View;Ljava/lang/Object;)Z", new Object[]{this, view, object}))
                    .booleanValue();
        }
        // instantiateItem returns the page View itself as the key, so reference equality is enough
        // to pair a key with its view.
        return view == object;
    }

    /**
     * The container must be a ViewPager, since it is cast to one, and position must index into
     * data; a null list or an out-of-range position throws. Adding at child index 0 puts the new
     * page first among the pager's children.
     */
    public Object instantiateItem(View view, int position) {
        IncrementalChange change = $change;
        if (change != null) {
            return change._access$dispatch(
                    "instantiateItem.(Landroid/view/View;I)Ljava/lang/Object;", new Object[]{this, view, Integer.valueOf(position)});
        }
        ((ViewPager) view).addView(data.get(position), 0);
        // This same View is the key later handed to isViewFromObject and destroyItem.
        return data.get(position);
    }

    /**
     * Removes the View found at position in data rather than the passed object, so the list must
     * still hold the same View at that position as when the page was instantiated.
     */
    public void destroyItem(View view, int position, Object object) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch(
                    "destroyItem.(Landroid/view/View;ILjava/lang/Object;)V",
                    this, view, position, object);
            return;
        }
        ((ViewPager) view).removeView(data.get(position));
    }

    // Used by Instant Run to re-run the constructor chosen by a patched class.
    ViewPagerAdapter(Object[] args, InstantReloadException exception) {
        // initDispatch reads the constructor name from args[1] and any constructor arguments from
        // args[2] onward.
        initDispatch(args, exception);
    }

    /**
     * With a patch installed, the constructor body runs in dispatched steps. init$args returns an
     * array naming which constructor to run, and that choice is replayed through initDispatch.
     * init$body then runs the patched body on this instance. Without a patch it just stores the
     * list.
     */
    private void init(ArrayList<View> list) {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] initArgs = (Object[]) change
                    ._access$dispatch(
                            "init$args.([Lcom/star/adapter/ViewPagerAdapter;Ljava/util/ArrayList;[Ljava/lang/Object;)Ljava/lang/Object;",
                            new Object[]{null, list, new Object[0]});
            // Element 0 of the returned array is the argument array that init$body will receive.
            Object[] bodyArgs = (Object[]) initArgs[0];
            initDispatch(initArgs, null);
            // Slot 0 gets this instance only after initDispatch has run, because the init$args
            // call was made with null in that slot.
            bodyArgs[0] = this;
            change
                    ._access$dispatch(
                            "init$body.(Lcom/star/adapter/ViewPagerAdapter;Ljava/util/ArrayList;[Ljava/lang/Object;)V",
                            bodyArgs);
            return;
        }
        data = list;
    }

    /**
     * Switches on the hash of the name string in args[1]. One branch re-runs init with args[2] as
     * the list, another does nothing, and any other name raises InstantReloadException carrying
     * the name, its hash and the class path.
     */
    @SuppressWarnings("unchecked")
    private void initDispatch(Object[] args, InstantReloadException exception) {
        try {
            String name = (String) args[1];
            switch (name.hashCode()) {
                case -205137341:
                    init((ArrayList<View>) args[2]);
                    break;
                case 1697321964:
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/star/adapter/ViewPagerAdapter"}));
            }
        } catch (Throwable undeclared$) {
            // Any Throwable, including the InstantReloadException from the default branch, is
            // rethrown unchanged and unwrapped by rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    // Lets a patched class reach the superclass implementations of this class's methods.
    public static Object access$super(ViewPagerAdapter adapter, String name, Object... args) {
        try {
            Object result;
            switch (name.hashCode()) {
                case -2128160755:
                    result = adapter.super$toString();
                    break;
                case -2093417530:
                    adapter.super$setPrimaryItem((ViewGroup) args[0], ((Number) args[1]).intValue(), args[2]);
                    result = null;
                    break;
                case -1554832987:
                    adapter.super$finalize();
                    result = null;
                    break;
                case -1242386338:
                    result = adapter.super$saveState();
                    break;
                case -1021472056:
                    adapter.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case -993198239:
                    adapter.super$restoreState((Parcelable) args[0], (ClassLoader) args[1]);
                    result = null;
                    break;
                case -930493631:
                    adapter.super$destroyItem((View) args[0], ((Number) args[1]).intValue(), args[2]);
                    result = null;
                    break;
                case -286677780:
                    adapter.super$notifyDataSetChanged();
                    result = null;
                    break;
                case 50642664:
                    result = Integer.valueOf(adapter.super$getItemPosition(args[0]));
                    break;
                case 190603819:
                    result = Float.valueOf(adapter.super$getPageWidth(((Number) args[0]).intValue()));
                    break;
                case 244142972:
                    adapter.super$wait();
                    result = null;
                    break;
                case 263033090:
                    adapter.super$finishUpdate((ViewGroup) args[0]);
                    result = null;
                    break;
                case 272159538:
                    result = adapter.super$instantiateItem((ViewGroup) args[0], ((Number) args[1]).intValue());
                    break;
                case 446347441:
                    result = adapter.super$getPageTitle(((Number) args[0]).intValue());
                    break;
                case 705961164:
                    adapter.super$destroyItem((ViewGroup) args[0], ((Number) args[1]).intValue(), args[2]);
                    result = null;
                    break;
                case 943716359:
                    adapter.super$setPrimaryItem((View) args[0], ((Number) args[1]).intValue(), args[2]);
                    result = null;
                    break;
                case 981509679:
                    adapter.super$finishUpdate((View) args[0]);
                    result = null;
                    break;
                case 1013191953:
                    adapter.super$startUpdate((ViewGroup) args[0]);
                    result = null;
                    break;
                case 1209898176:
                    adapter.super$startUpdate((View) args[0]);
                    result = null;
                    break;
                case 1412292157:
                    result = adapter.super$instantiateItem((View) args[0], ((Number) args[1]).intValue());
                    break;
                case 1668291879:
                    adapter.super$registerDataSetObserver((DataSetObserver) args[0]);
                    result = null;
                    break;
                case 1725662510:
                    adapter.super$unregisterDataSetObserver((DataSetObserver) args[0]);
                    result = null;
                    break;
                case 1814730534:
                    result = Boolean.valueOf(adapter.super$equals(args[0]));
                    break;
                case 2025021518:
                    result = adapter.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/star/adapter/ViewPagerAdapter"}));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each super$ method wraps one superclass call, because super can only be used from inside
     * this class; access$super reaches them through the instance it is given.
     */
    private String super$toString() {
        return super.toString();
    }

    private void super$setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private Parcelable super$saveState() {
        return super.saveState();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private void super$restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    private void super$destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    private void super$notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private int super$getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    private float super$getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private void super$finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    private Object super$instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    private CharSequence super$getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    private void super$destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    private void super$setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    private void super$finishUpdate(View container) {
        super.finishUpdate(container);
    }

    private void super$startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    private void super$startUpdate(View container) {
        super.startUpdate(container);
    }

    private Object super$instantiateItem(View container, int position) {
        return super.instantiateItem(container, position);
    }

    private void super$registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    private void super$unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    private boolean super$equals(Object object) {
        return super.equals(object);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
