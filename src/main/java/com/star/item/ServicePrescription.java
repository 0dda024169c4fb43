/*
 * Holds a prescription's name, type and remark, which setPropertys fills from a json-simple
 * JSONObject and recycle empties, together with a list of ItemDrug entries that only the setter or
 * holders of the getter's result change. Each public method forwards to the static $change hook
 * when it is set and otherwise runs its own body. On the local path, initInstance creates the
 * empty list.
 */
package com.star.item;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

public class ServicePrescription implements Serializable {

	// Instant Run hook: when set, calls are dispatched to the patched code
	public static transient volatile IncrementalChange $change;
	public static final long serialVersionUID = -5756120043662287609L;

	private String name;
	private String type;
	private String remark;
	/**
	 * Starts as an empty ArrayList on the local construction path. setPrescriptionItems replaces
	 * the reference, so the list can be shared with the caller.
	 */
	private List<ItemDrug> prescriptionItems;

	public ServicePrescription() {
		initInstance();
	}

	/**
	 * A null jobj changes nothing. Missing or null keys become empty strings, and other values are
	 * cast to String. prescriptionItems is never touched, so drugs must be added separately.
	 * Example: {"name":"A"} gives name "A", type "" and remark "".
	 */
	public void setPropertys(JSONObject jobj) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setPropertys.(Lorg/json/simple/JSONObject;)V", new Object[]{this, jobj});
		} else if(jobj != null) {
			this.name = jobj.get("name") == null?"":(String)jobj.get("name");
			this.type = jobj.get("type") == null?"":(String)jobj.get("type");
			this.remark = jobj.get("remark") == null?"":(String)jobj.get("remark");
		}
	}

	/**
	 * Empties the list in place rather than replacing it, so anyone holding the list from
	 * getPrescriptionItems sees it cleared. This needs the field to be non-null.
	 */
	public void recycle() {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("recycle.()V", new Object[]{this});
		} else {
			this.name = "";
			this.type = "";
			this.remark = "";
			this.prescriptionItems.clear();
		}
	}

	public String getName() {
		IncrementalChange change = $change;
		return change != null?(String)change._access$dispatch("getName.()Ljava/lang/String;", new Object[]{this}):this.name;
	}

	public void setName(String name) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setName.(Ljava/lang/String;)V", new Object[]{this, name});
		} else {
			this.name = name;
		}
	}

	public String getType() {
		IncrementalChange change = $change;
		return change != null?(String)change._access$dispatch("getType.()Ljava/lang/String;", new Object[]{this}):this.type;
	}

	public void setType(String type) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setType.(Ljava/lang/String;)V", new Object[]{this, type});
		} else {
			this.type = type;
		}
	}

	/**
	 * The unchecked suppression covers the raw List cast of the dispatched result; the local path
	 * returns the live list, not a copy.
	 */
	@SuppressWarnings("unchecked")
	public List<ItemDrug> getPrescriptionItems() {
		IncrementalChange change = $change;
		return change != null?(List)change._access$dispatch("getPrescriptionItems.()Ljava/util/List;", new Object[]{this}):this.prescriptionItems;
	}

	/**
	 * Stores the given reference as is, so later recycle calls clear that same list.
	 */
	public void setPrescriptionItems(List<ItemDrug> prescriptionItems) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setPrescriptionItems.(Ljava/util/List;)V", new Object[]{this, prescriptionItems});
		} else {
			this.prescriptionItems = prescriptionItems;
		}
	}

	public String getRemark() {
		IncrementalChange change = $change;
		return change != null?(String)change._access$dispatch("getRemark.()Ljava/lang/String;", new Object[]{this}):this.remark;
	}

	public void setRemark(String remark) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setRemark.(Ljava/lang/String;)V", new Object[]{this, remark});
		} else {
			this.remark = remark;
		}
	}

	/**
	 * Goes straight to initFromArgs; the list exists afterwards only if that path reaches
	 * initInstance with $change null.
	 */
	ServicePrescription(Object[] args, InstantReloadException e) {
		initFromArgs(args, e);
	}

	// Lets patched code call the superclass implementations
	public static Object access$super(ServicePrescription prescription, String methodName, Object... args) {
		try {
			Object result;
			// Matches methodName by hash; wait(long) takes its timeout from args[0] as any Number.
			switch(methodName.hashCode()) {
			case -2128160755:
				result = prescription.super$toString();
				break;
			case -1554832987:
				prescription.super$finalize();
				result = null;
				break;
			case -1021472056:
				prescription.super$wait(((Number)args[0]).longValue());
				result = null;
				break;
			case 244142972:
				prescription.super$wait();
				result = null;
				break;
			case 1814730534: {
				boolean equals = prescription.super$equals(args[0]);
				result = new Boolean(equals);
				break;
			}
			case 2025021518:
				result = prescription.super$clone();
				break;
			default:
				throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{methodName, Integer.valueOf(methodName.hashCode()), "com/star/item/ServicePrescription"}));
			}
			return result;
		} catch(Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * On the local path only the list is created, and the strings stay null until set. With
	 * $change set, the list is left to the dispatched init$body. init$body receives this in slot 0
	 * of the array from init$args after initFromArgs has checked slot 1.
	 */
	private void initInstance() {
		IncrementalChange change = $change;
		if(change != null) {
			Object[] args = (Object[])change._access$dispatch("init$args.([Lcom/star/item/ServicePrescription;[Ljava/lang/Object;)Ljava/lang/Object;", null, new Object[0]);
			Object[] bodyArgs = (Object[])args[0];
			initFromArgs(args, null);
			bodyArgs[0] = this;
			change._access$dispatch("init$body.(Lcom/star/item/ServicePrescription;[Ljava/lang/Object;)V", bodyArgs);
		} else {
			this.prescriptionItems = new ArrayList<>();
		}
	}

	/**
	 * An unrecognised constructor name hash throws InstantReloadException, which rethrow$ passes
	 * on unchanged.
	 */
	private void initFromArgs(Object[] args, InstantReloadException e) {
		try {
			String constructorName = (String)args[1];
			switch(constructorName.hashCode()) {
			case -1968665286:
				break;
			case 1831623401:
				initInstance();
				break;
			default:
				throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{constructorName, Integer.valueOf(constructorName.hashCode()), "com/star/item/ServicePrescription"}));
			}
		} catch(Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The erased cast lets a checked Throwable escape a method that declares none.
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

	/**
	 * super$equals gives identity comparison, as this class does not override equals.
	 */
	private boolean super$equals(Object other) {
		return super.equals(other);
	}

	private Object super$clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
