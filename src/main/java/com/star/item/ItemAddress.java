/*
 * Holds one address record (a numeric ID, a main flag, address, detail address, name and phone),
 * fills it from a json-simple JSONObject in setPropertys, copies it field by field in copyData and
 * resets it in recycle. Every method except access$super and the private helpers from initDispatch
 * down first reads the static $change. When $change is non-null, the method passes its signature
 * string and arguments to it and returns that result instead of running its own body. The
 * constructor and recycle set each String to "" and each long to 0, so the fields are never null
 * unless a setter stores null.
 */
package com.star.item;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import org.json.simple.JSONObject;

public class ItemAddress {
	public static final long serialVersionUID = 0L;
	public transient volatile static IncrementalChange $change;

	public ItemAddress() {
		initFields();
	}

	/**
	 * A null p leaves every field unchanged. A missing key, or one that maps to null, resets its
	 * field to 0 or "". Numbers are cast to Long, so a value parsed as a Double or sent as a
	 * quoted string throws ClassCastException partway through, after the earlier fields have
	 * already been assigned.
	 */
	public void setPropertys(JSONObject p){
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setPropertys.(Lorg/json/simple/JSONObject;)V", new Object[] { this, p });
			return;
		}
		if(null == p){
			return;
		}
		// The JSON key logIdx, not ID, feeds this field.
		this.ID = (p.get("logIdx") == null) ? 0 : (Long) p.get("logIdx");
		this.isMain = (p.get("isMain") == null) ? 0 : (Long) p.get("isMain");
		this.address = (p.get("address") == null) ? "" : (String) p.get("address");
		this.detailAddress = (p.get("detailAddress") == null) ? "" : (String) p.get("detailAddress");
		this.name = (p.get("name") == null) ? "" : (String) p.get("name");
		this.phone = (p.get("phone") == null) ? "" : (String) p.get("phone");
	}


	private long ID; // 对应 logIdx
	/**
	 * Kept as whatever long the JSON supplies; no range is checked.
	 */
	private long isMain;
	private String address;
	private String detailAddress;
	private String name;
	private String phone;

	/**
	 * info must not be null, because its getters are called without a check. The copy goes through
	 * the setters, including the private setID and setIsMain, so while $change is set each
	 * assignment is forwarded too. The Strings are shared with the source rather than duplicated.
	 */
	public static ItemAddress copyData(ItemAddress info) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (ItemAddress) localIncrementalChange._access$dispatch("copyData.(Lcom/star/item/ItemAddress;)Lcom/star/item/ItemAddress;", new Object[] { info });
		}

		ItemAddress clone =new ItemAddress();
		clone.setAddress(info.getAddress());
		clone .setDetailAddress(info.getDetailAddress());
		clone .setID(info.getID());
		clone .setName(info.getName());
		clone .setPhone(info.getPhone());
		clone .setIsMain(info.getIsMain());
		return  clone ;
	}
	/**
	 * Assigns the same values as initFields, so a recycled object reads like a new one and can be
	 * filled again by setPropertys.
	 */
	public void recycle(){
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("recycle.()V", new Object[] { this });
			return;
		}
		this.ID = 0;
		this.isMain = 0;
		this.address = "";
		this.detailAddress = "";
		this.name = "";
		this.phone = "";
	}
	public long getID() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return ((Number) localIncrementalChange._access$dispatch("getID.()J", new Object[] { this })).longValue();
		}
		return ID;
	}

	public long getIsMain() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return ((Number) localIncrementalChange._access$dispatch("getIsMain.()J", new Object[] { this })).longValue();
		}
		return isMain;
	}

	/**
	 * copyData writes isMain through this setter, while setPropertys and recycle assign the field
	 * directly.
	 */
	private void setIsMain(long isMain) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			// The long is boxed because forwarded arguments travel in an Object[].
			localIncrementalChange._access$dispatch("setIsMain.(J)V", new Object[] { this, new Long(isMain) });
			return;
		}
		this.isMain = isMain;
	}

	public String getDetailAddress() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getDetailAddress.()Ljava/lang/String;", new Object[] { this });
		}
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setDetailAddress.(Ljava/lang/String;)V", new Object[] { this, detailAddress });
			return;
		}
		this.detailAddress = detailAddress;
	}

	private void setID(long id) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setID.(J)V", new Object[] { this, new Long(id) });
			return;
		}
		ID = id;
	}

	public String getAddress() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getAddress.()Ljava/lang/String;", new Object[] { this });
		}
		return address;
	}

	public void setAddress(String address) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setAddress.(Ljava/lang/String;)V", new Object[] { this, address });
			return;
		}
		this.address = address;
	}

	public String getName() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getName.()Ljava/lang/String;", new Object[] { this });
		}
		return name;
	}

	public void setName(String name) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setName.(Ljava/lang/String;)V", new Object[] { this, name });
			return;
		}
		this.name = name;
	}

	public String getPhone() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getPhone.()Ljava/lang/String;", new Object[] { this });
		}

		return phone;
	}

	public void setPhone(String phone) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setPhone.(Ljava/lang/String;)V", new Object[] { this, phone });
			return;
		}
		this.phone = phone;
	}

	/**
	 * Expects an argument array whose element 1 is a constructor signature string; initDispatch
	 * uses its hash to pick what to run.
	 */
	ItemAddress(Object[] args, InstantReloadException e) {
		initDispatch(args, e);
	}

	// Instant Run 按方法签名哈希分发到父类方法
	public static Object access$super(ItemAddress address, String method, Object... args) {
		// Compares method.hashCode() with fixed labels and runs the matching super helper. It
		// returns null for the void helpers and a boxed Boolean for superEquals. An unmatched hash
		// raises InstantReloadException that names the method and the class. Every Throwable,
		// including the checked ones from wait, finalize and clone, passes through rethrow
		// unchanged.
		try {
			Object result;
			switch (method.hashCode()) {
				case -2128160755:
					result = address.superToString();
					break;
				case -1554832987:
					address.superFinalize();
					result = null;
					break;
				case -1021472056:
					// args[0] must be a Number holding the wait timeout.
					address.superWait(((Number) args[0]).longValue());
					result = null;
					break;
				case 244142972:
					address.superWait();
					result = null;
					break;
				case 1814730534:
				{
					boolean equals = address.superEquals(args[0]);
					result = new Boolean(equals);
					break;
				}
				case 2025021518:
					result = address.superClone();
					break;
				default:
					throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
							method, Integer.valueOf(method.hashCode()), "com/star/item/ItemAddress"));
			}
			return result;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * With $change unset, this only assigns the defaults. With $change set, init$args is asked for
	 * an array: element 0 becomes the argument list for init$body, and element 1 is the signature
	 * that initDispatch switches on.
	 */
	private void initFields() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			Object[] initArgs = (Object[]) localIncrementalChange._access$dispatch("init$args.([Lcom/star/item/ItemAddress;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[] { null, new Object[0] });
			Object[] bodyArgs = (Object[]) initArgs[0];
			initDispatch(initArgs, null);
			// init$body receives bodyArgs as its whole argument list, and its signature names an
			// ItemAddress first, so this instance must fill slot 0 before the call.
			bodyArgs[0] = this;
			localIncrementalChange._access$dispatch("init$body.(Lcom/star/item/ItemAddress;[Ljava/lang/Object;)V", bodyArgs);
			return;
		}

		ID = 0;
		address = "";
		detailAddress = "";
		name = "";
		phone = "";
		isMain = 0;
	}

	// 按构造签名哈希选择要执行的父类构造
	private void initDispatch(Object[] args, InstantReloadException e) {
		try {
			// args needs at least two elements with a String at index 1. Otherwise the resulting
			// ClassCastException or ArrayIndexOutOfBoundsException is rethrown.
			String signature = (String) args[1];
			switch (signature.hashCode()) {
				// This label does nothing, while the other runs initFields.
				case -1968665286:
					break;
				case -173372709:
					initFields();
					break;
				default:
					throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
							signature, Integer.valueOf(signature.hashCode()), "com/star/item/ItemAddress"));
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// 不声明受检异常直接抛出
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown as is. The
		// RuntimeException return type lets callers write throw rethrow(t), so the compiler treats
		// that branch as ending.
		throw (T) thrown;
	}

	/**
	 * These private helpers expose Object's toString, finalize, wait, equals and clone so
	 * access$super can call them on a given instance. ItemAddress does not implement Cloneable, so
	 * superClone throws CloneNotSupportedException.
	 */
	private String superToString() {
		return super.toString();
	}

	private void superFinalize() throws Throwable {
		super.finalize();
	}

	private void superWait(long timeout) throws InterruptedException {
		super.wait(timeout);
	}

	private void superWait() throws InterruptedException {
		super.wait();
	}

	private boolean superEquals(Object other) {
		return super.equals(other);
	}

	private Object superClone() throws CloneNotSupportedException {
		return super.clone();
	}
}
