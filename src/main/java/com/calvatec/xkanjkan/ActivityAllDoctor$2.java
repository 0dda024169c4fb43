/*
 * Answers both pull gestures on the doctor list by moving the enclosing activity's page counter
 * and reloading. Pull-down sets page to 1 and pull-up adds one; each then calls callApi and then
 * postRefreshComplete on lvList, in that order. The page field is shared with the activity, so its
 * new value is what callApi can see. Every method checks the static $change field first and, when
 * it is set, forwards the call through _access$dispatch and skips the local body.
 */
package com.calvatec.xkanjkan;

import android.widget.ListView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * OnRefreshListener2 gives a separate callback for each pull direction, which is what lets the two
 * gestures change page differently.
 */
public class ActivityAllDoctor$2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

    public final ActivityAllDoctor activity;

    public ActivityAllDoctor$2(ActivityAllDoctor activity) {
        IncrementalChange incrementalChange = $change;
        this.activity = activity;
        if (incrementalChange != null) {
            Object[] args = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityAllDoctor$2;Lcom/calvatec/xkanjkan/ActivityAllDoctor;[Ljava/lang/Object;)Ljava/lang/Object;", null, activity, new Object[0]);
            Object[] res = (Object[]) args[0];
            res[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityAllDoctor$2;Lcom/calvatec/xkanjkan/ActivityAllDoctor;[Ljava/lang/Object;)V", res);
        } else {
        }
    }

    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            // The explicit return keeps the local body from running after the forwarded call has
            // handled the event.
            incrementalChange._access$dispatch("onPullDownToRefresh.(Lcom/handmark/pulltorefresh/library/PullToRefreshBase;)V", new Object[]{this, refreshView});
            return;
        }
        // page is reset before callApi runs, so anything reading it during that call sees 1.
        activity.page = 1;
        activity.callApi();
        // The refresh indicator is finished right after callApi returns, on every pull-down,
        // whatever that call did.
        activity.postRefreshComplete(activity.lvList);
    }

    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onPullUpToRefresh.(Lcom/handmark/pulltorefresh/library/PullToRefreshBase;)V", new Object[]{this, refreshView});
            return;
        }
        // Incremented before callApi so the request made inside it sees the next page; from page
        // 3, a pull-up makes it 4. Nothing here caps the counter, so each pull-up adds one again.
        activity.page++;
        activity.callApi();
        activity.postRefreshComplete(activity.lvList);
    }

    // Instant Run constructor redirect: resolves the enclosing activity from the dispatch arguments
    ActivityAllDoctor$2(Object[] args, InstantReloadException e) {
        ActivityAllDoctor target = null;
        try {
            String signature = (String) args[1];
            // A hash of args[1] picks the case: one leaves target null, which leaves activity
            // null; one takes args[2] as the activity; an unknown hash throws
            // InstantReloadException.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1887383556:
                    target = (ActivityAllDoctor) args[2];
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityAllDoctor$2"));
            }
        } catch (Throwable undeclared) {
            // The exception thrown by the default case is caught too and passes through rethrow$
            // unchanged; the throw keyword is there only because rethrow$ never returns.
            throw rethrow$(undeclared);
        }
        this.activity = target;
    }

    /**
     * Lets forwarded code call Object's toString, finalize, both wait forms, equals and clone on
     * this instance, selected by the hash of methodName; a wait timeout is read from args[0] as
     * any Number and converted with longValue.
     */
    public static Object access$super(ActivityAllDoctor$2 instance, String methodName, Object... args) {
        try {
            Object result;
            switch (methodName.hashCode()) {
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
                case 1814730534: {
                    boolean equals = instance.super$equals(args[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = instance.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodName, Integer.valueOf(methodName.hashCode()), "com/calvatec/xkanjkan/ActivityAllDoctor$2"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // No check is made at run time for the cast, so the same throwable object is thrown,
        // checked exceptions included.
        throw (T) thrown;
    }

    /**
     * Private wrappers around the superclass calls, used only by access$super in this class.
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
