/*
 * Declares a Serializable type with no fields of its own. Its members only route construction and
 * Object's methods through the static $change hook, via initInstance, initFromArgs and
 * access$super, in the same way as the other item classes here.
 */
package com.star.item;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.Serializable;

public class ItemservicePrescriptions implements Serializable {

	// Instant Run hook: when set, calls are dispatched to the patched code
	public static transient volatile IncrementalChange $change;
	/**
	 * A fixed UID keeps serialized instances compatible even though the class holds no data.
	 */
	public static final long serialVersionUID = 3032278724729980912L;

	/**
	 * With $change null, the constructor does no work beyond Object's.
	 */
	public ItemservicePrescriptions() {
		initInstance();
	}

	ItemservicePrescriptions(Object[] args, InstantReloadException e) {
		initFromArgs(args, e);
	}

	// Lets patched code call the superclass implementations
	public static Object access$super(ItemservicePrescriptions prescriptions, String methodName, Object... args) {
		try {
			Object result;
			// Switches on the hash code of methodName only, so a name with a matching hash is
			// accepted without the string itself being compared.
			switch(methodName.hashCode()) {
			case -2128160755:
				result = prescriptions.super$toString();
				break;
			case -1554832987:
				prescriptions.super$finalize();
				result = null;
				break;
			case -1021472056:
				prescriptions.super$wait(((Number)args[0]).longValue());
				result = null;
				break;
			case 244142972:
				prescriptions.super$wait();
				result = null;
				break;
			case 1814730534: {
				boolean equals = prescriptions.super$equals(args[0]);
				result = new Boolean(equals);
				break;
			}
			case 2025021518:
				result = prescriptions.super$clone();
				break;
			default:
				throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{methodName, Integer.valueOf(methodName.hashCode()), "com/star/item/ItemservicePrescriptions"}));
			}
			return result;
		} catch(Throwable thrown) {
			// rethrow$ passes on the original throwable, checked or not, rather than wrapping it.
			throw rethrow$(thrown);
		}
	}

	/**
	 * The init$args result must be an Object array with the init$body argument array in slot 0 and
	 * a String in slot 1. Slot 0 of the inner array is overwritten with this just before init$body
	 * is dispatched.
	 */
	private void initInstance() {
		IncrementalChange change = $change;
		if(change != null) {
			Object[] args = (Object[])change._access$dispatch("init$args.([Lcom/star/item/ItemservicePrescriptions;[Ljava/lang/Object;)Ljava/lang/Object;", null, new Object[0]);
			Object[] bodyArgs = (Object[])args[0];
			initFromArgs(args, null);
			bodyArgs[0] = this;
			change._access$dispatch("init$body.(Lcom/star/item/ItemservicePrescriptions;[Ljava/lang/Object;)V", bodyArgs);
		}
	}

	private void initFromArgs(Object[] args, InstantReloadException e) {
		try {
			String constructorName = (String)args[1];
			// Of the two accepted hashes, one returns at once and the other calls initInstance
			// again.
			switch(constructorName.hashCode()) {
			case -1968665286:
				break;
			case -1838646037:
				initInstance();
				break;
			default:
				throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{constructorName, Integer.valueOf(constructorName.hashCode()), "com/star/item/ItemservicePrescriptions"}));
			}
		} catch(Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T)thrown;
	}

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
