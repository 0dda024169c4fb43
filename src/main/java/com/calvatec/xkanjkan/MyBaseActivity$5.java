/*
 * Defines a broadcast receiver that, when no Instant Run patch is loaded, ignores both its context
 * and its intent and calls the static MyBaseActivity.access$100(). When the static $change hook is
 * set, the constructor and onReceive pass their work to the patch instead. access$super lets that
 * patch reach the BroadcastReceiver and Object superclass methods, which another class cannot call
 * through super. Exceptions from those calls are rethrown unchanged through rethrow$.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class MyBaseActivity$5                    extends BroadcastReceiver {
	/**
	 * Instant Run hook; when set, calls are handed to the patched class.
	 */
	public static transient volatile IncrementalChange $change;

	public static final long serialVersionUID = 0L;

	public MyBaseActivity$5() {
		// $change is read once into a local, so a patch that is set or cleared during the call
		// cannot make the null check and the dispatch see different hooks.
		IncrementalChange change = $change;
		if (change != null) {
			// The patch's init$args step returns an array whose first element is the argument
			// array for init$body. Slot 0 of that array is filled with this, so the body runs
			// against the instance being built.
			Object[] os = (Object[]) change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/MyBaseActivity$5;[Ljava/lang/Object;)Ljava/lang/Object;",
					null, new Object[0]);
			Object[] os1 = (Object[]) os[0];
			os1[0] = this;
			change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/MyBaseActivity$5;[Ljava/lang/Object;)V", os1);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		IncrementalChange change = $change;
		if (change != null) {

			 // The receiver passes itself first so the patched onReceive acts on this instance,
			 // followed by the original context and intent.
			 change._access$dispatch("onReceive.(Landroid/content/Context;Landroid/content/Intent;)V", this, context, intent );

		} else {
			// Context and intent are both unused, so every broadcast this receiver gets leads to
			// the same static call, whatever its action or extras.
			MyBaseActivity.access$100();

		}
	}

	/**
	 * Lets a patched class call the superclass methods of this receiver.
	 */
	public static Object access$super(MyBaseActivity$5 o, String s, Object... os) {
		try {
			Object o1;
			// Each case constant is the hashCode of the signature string naming the superclass
			// method in its branch. Arguments arrive boxed in os, so numbers are unwrapped through
			// Number, and primitive results such as booleans and ints are boxed before they are
			// returned.
			switch (s.hashCode()) {
				case -2128160755:
					o1 = o.super$toString();
					break;
				case -1866448526:
					{
						boolean abortBroadcast = o.super$getAbortBroadcast();
						o1 = new Boolean(abortBroadcast);
						break;
					}
				case -1750265552:
					// Casting through Number accepts any boxed numeric type in os[0] before
					// intValue() narrows it.
					o.super$setResultCode(((Number) os[0]).intValue());
					// Void methods yield null, so each branch leaves o1 assigned for the single
					// return below the switch.
					o1 = null;
					break;
				case -1708376663:
					{
						boolean orderedBroadcast = o.super$isOrderedBroadcast();
						o1 = new Boolean(orderedBroadcast);
						break;
					}
				case -1554832987:
					o.super$finalize();
					o1 = null;
					break;
				case -1370181318:
					o.super$setResultData((String) os[0]);
					o1 = null;
					break;
				case -1354024795:
					o.super$clearAbortBroadcast();
					o1 = null;
					break;
				case -1021472056:
					o.super$wait(((Number) os[0]).longValue());
					o1 = null;
					break;
				case -676630455:
					{
						boolean initialStickyBroadcast = o.super$isInitialStickyBroadcast();
						o1 = new Boolean(initialStickyBroadcast);
						break;
					}
				case -600167525:
					o.super$setOrderedHint((Boolean) os[0]);
					o1 = null;
					break;
				case -44124851:
					o.super$setResult(((Number) os[0]).intValue(), (String) os[1], (Bundle) os[2]);
					o1 = null;
					break;
				case -16892261:
					o1 = o.super$getResultExtras((Boolean) os[0]);
					break;
				case 86865995:
					o.super$setResultExtras((Bundle) os[0]);
					o1 = null;
					break;
				case 244142972:
					o.super$wait();
					o1 = null;
					break;
				case 745144346:
					{
						int resultCode = o.super$getResultCode();
						o1 = new Integer(resultCode);
						break;
					}
				case 875801888:
					o.super$setDebugUnregister((Boolean) os[0]);
					o1 = null;
					break;
				case 1450842402:
					o1 = o.super$goAsync();
					break;
				case 1779869689:
					o1 = o.super$peekService((Context) os[0], (Intent) os[1]);
					break;
				case 1814730534:
					{
						boolean equals = o.super$equals(os[0]);
						o1 = new Boolean(equals);
						break;
					}
				case 1901710532:
					{
						boolean debugUnregister = o.super$getDebugUnregister();
						o1 = new Boolean(debugUnregister);
						break;
					}
				case 1969655228:
					o1 = o.super$getResultData();
					break;
				case 2025021518:
					o1 = o.super$clone();
					break;
				case 2103697272:
					o.super$abortBroadcast();
					o1 = null;
					break;
				// A signature whose hash matches no case fails with InstantReloadException, which
				// names the string, its hash and this class, instead of returning null.
				default:
					throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
							s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/MyBaseActivity$5"));
			}
			return o1;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Erasure makes the cast to T a no-op, so the throw passes any Throwable on without a throws
	 * clause for checked types. The RuntimeException return type only lets callers write throw
	 * rethrow$(...), because the method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Each super$ helper is a private bridge that runs the superclass implementation directly,
	 * skipping any override in this class. access$super reaches them by signature.
	 */
	private String super$toString() {
		return super.toString();
	}

	private boolean super$getAbortBroadcast() {
		return super.getAbortBroadcast();
	}

	private void super$setResultCode(int p0) {
		super.setResultCode(p0);
	}

	private boolean super$isOrderedBroadcast() {
		return super.isOrderedBroadcast();
	}

	/**
	 * finalize, wait and clone keep their checked throws clauses, and access$super passes those
	 * exceptions on as thrown.
	 */
	private void super$finalize() throws Throwable {
		super.finalize();
	}

	private void super$setResultData(String p0) {
		super.setResultData(p0);
	}

	private void super$clearAbortBroadcast() {
		super.clearAbortBroadcast();
	}

	private void super$wait(long p0) throws InterruptedException {
		super.wait(p0);
	}

	private boolean super$isInitialStickyBroadcast() {
		return super.isInitialStickyBroadcast();
	}

	private void super$setOrderedHint(boolean p0) {
		super.setOrderedHint(p0);
	}

	private void super$setResult(int p0, String p1, Bundle p2) {
		super.setResult(p0, p1, p2);
	}

	private Bundle super$getResultExtras(boolean p0) {
		return super.getResultExtras(p0);
	}

	private void super$setResultExtras(Bundle p0) {
		super.setResultExtras(p0);
	}

	private void super$wait() throws InterruptedException {
		super.wait();
	}

	private int super$getResultCode() {
		return super.getResultCode();
	}

	private void super$setDebugUnregister(boolean p0) {
		super.setDebugUnregister(p0);
	}

	private BroadcastReceiver.PendingResult super$goAsync() {
		return super.goAsync();
	}

	private IBinder super$peekService(Context p0, Intent p1) {
		return super.peekService(p0, p1);
	}

	private boolean super$equals(Object p0) {
		return super.equals(p0);
	}

	private boolean super$getDebugUnregister() {
		return super.getDebugUnregister();
	}

	private String super$getResultData() {
		return super.getResultData();
	}

	private Object super$clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private void super$abortBroadcast() {
		super.abortBroadcast();
	}
}
