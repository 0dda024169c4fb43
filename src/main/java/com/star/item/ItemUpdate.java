/*
 * Carries one update record (an id, a version string, an install package path, a release date held
 * as a long, and change text). setPropertys fills it from a json-simple JSONObject, recycle resets
 * it to empty values and copyData duplicates it. Every public method first reads the static
 * $change hook. When the hook is set, the method forwards the call to _access$dispatch with a
 * signature string and its arguments instead of running the local body.
 */
package com.star.item;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemUpdate implements Serializable {

	// Instant Run hook: when set, calls are dispatched to the patched code
	public static transient volatile IncrementalChange $change;
	/**
	 * Fixed so serialized instances stay readable as the class changes; $change is static and so
	 * is never written.
	 */
	public static final long serialVersionUID = 1518109914181716714L;

	/**
	 * Zero when the JSON key is missing or after recycle.
	 */
	private long idx; 
    private String version;//版本号
    private String path;//安装包路包
    private long verDate;// 发布日期
    private String content;//更新内容

	public ItemUpdate() {
		initInstance();
	}

	/**
	 * A null jobj changes nothing. A missing or null key gives 0 or an empty string. Other values
	 * are cast, so numbers must be Long, as json-simple parses integers, or a ClassCastException
	 * follows. Example: {"idx":5,"version":"1.2"} yields idx 5, verDate 0, version "1.2", path ""
	 * and content "".
	 */
	public void setPropertys(JSONObject jobj) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setPropertys.(Lorg/json/simple/JSONObject;)V", new Object[]{this, jobj});
		} else if(jobj != null) {
			this.idx = jobj.get("idx") == null?0L:((Long)jobj.get("idx")).longValue();
			this.verDate = jobj.get("verDate") == null?0L:((Long)jobj.get("verDate")).longValue();
			this.version = jobj.get("version") == null?"":(String)jobj.get("version");
			this.path = jobj.get("path") == null?"":(String)jobj.get("path");
			this.content = jobj.get("content") == null?"":(String)jobj.get("content");
		}
	}

	/**
	 * Leaves the same empty strings and zeros that setPropertys gives for an empty JSONObject, not
	 * nulls.
	 */
	public void recycle() {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("recycle.()V", new Object[]{this});
		} else {
			this.path = "";
			this.version = "";
			this.idx = 0L;
			this.verDate = 0L;
			this.content = "";
		}
	}

	/**
	 * The local body reads only info, never this, and returns a fresh instance; a null info fails
	 * on the first getter.
	 */
	public ItemUpdate copyData(ItemUpdate info) {
		IncrementalChange change = $change;
		if(change != null) {
			return (ItemUpdate)change._access$dispatch("copyData.(Lcom/star/item/ItemUpdate;)Lcom/star/item/ItemUpdate;", new Object[]{this, info});
		} else {
			ItemUpdate updaInfo = new ItemUpdate();
			updaInfo.setContent(info.getContent());
			updaInfo.setIdx(info.getIdx());
			updaInfo.setPath(info.getPath());
			updaInfo.setVerDate(info.getVerDate());
			updaInfo.setVersion(info.getVersion());
			return updaInfo;
		}
	}

	/**
	 * Example: idx 5 and version "1.2" with the rest empty print as ItemUpdate{idx=5,
	 * version='1.2', path='', verDate=0, content=''}.
	 */
	@Override
	public String toString() {
		IncrementalChange change = $change;
		return change != null?(String)change._access$dispatch("toString.()Ljava/lang/String;", new Object[]{this}):"ItemUpdate{idx=" + this.idx + ", version=\'" + this.version + '\'' + ", path=\'" + this.path + '\'' + ", verDate=" + this.verDate + ", content=\'" + this.content + '\'' + '}';
	}

	public Long getIdx() {
		IncrementalChange change = $change;
		return change != null?(Long)change._access$dispatch("getIdx.()Ljava/lang/Long;", new Object[]{this}):Long.valueOf(this.idx);
	}

	/**
	 * Unboxes into the primitive field, so a null argument throws NullPointerException.
	 */
	public void setIdx(Long idx) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setIdx.(Ljava/lang/Long;)V", new Object[]{this, idx});
		} else {
			this.idx = idx.longValue();
		}
	}

	public String getVersion() {
		IncrementalChange change = $change;
		return change != null?(String)change._access$dispatch("getVersion.()Ljava/lang/String;", new Object[]{this}):this.version;
	}

	public void setVersion(String version) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setVersion.(Ljava/lang/String;)V", new Object[]{this, version});
		} else {
			this.version = version;
		}
	}

	public String getPath() {
		IncrementalChange change = $change;
		return change != null?(String)change._access$dispatch("getPath.()Ljava/lang/String;", new Object[]{this}):this.path;
	}

	public void setPath(String path) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setPath.(Ljava/lang/String;)V", new Object[]{this, path});
		} else {
			this.path = path;
		}
	}

	/**
	 * The dispatch returns an Object, so the result is read as a Number and narrowed with
	 * longValue; setVerDate likewise boxes its argument into the dispatch array.
	 */
	public long getVerDate() {
		IncrementalChange change = $change;
		return change != null?((Number)change._access$dispatch("getVerDate.()J", new Object[]{this})).longValue():this.verDate;
	}

	public void setVerDate(long verDate) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setVerDate.(J)V", new Object[]{this, new Long(verDate)});
		} else {
			this.verDate = verDate;
		}
	}

	public String getContent() {
		IncrementalChange change = $change;
		return change != null?(String)change._access$dispatch("getContent.()Ljava/lang/String;", new Object[]{this}):this.content;
	}

	public void setContent(String content) {
		IncrementalChange change = $change;
		if(change != null) {
			change._access$dispatch("setContent.(Ljava/lang/String;)V", new Object[]{this, content});
		} else {
			this.content = content;
		}
	}

	/**
	 * Skips initInstance and only validates the constructor name in args[1] through initFromArgs.
	 */
	ItemUpdate(Object[] args, InstantReloadException e) {
		initFromArgs(args, e);
	}

	// Lets patched code call the superclass implementations
	public static Object access$super(ItemUpdate update, String methodName, Object... args) {
		try {
			Object result;
			// The helper is chosen by the hash code of methodName. Void helpers yield null and
			// equals is boxed. An unknown hash throws InstantReloadException naming the method,
			// the hash and the class.
			switch(methodName.hashCode()) {
			case -2128160755:
				result = update.super$toString();
				break;
			case -1554832987:
				update.super$finalize();
				result = null;
				break;
			case -1021472056:
				update.super$wait(((Number)args[0]).longValue());
				result = null;
				break;
			case 244142972:
				update.super$wait();
				result = null;
				break;
			case 1814730534: {
				boolean equals = update.super$equals(args[0]);
				result = new Boolean(equals);
				break;
			}
			case 2025021518:
				result = update.super$clone();
				break;
			default:
				throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{methodName, Integer.valueOf(methodName.hashCode()), "com/star/item/ItemUpdate"}));
			}
			return result;
		} catch(Throwable thrown) {
			// Checked exceptions from wait, clone or finalize leave unwrapped through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Does nothing when $change is null. Otherwise init$args returns an array whose slot 0 holds
	 * the init$body arguments and whose slot 1 holds a constructor name. initFromArgs checks that
	 * name, then this goes into slot 0 and init$body runs.
	 */
	private void initInstance() {
		IncrementalChange change = $change;
		if(change != null) {
			Object[] args = (Object[])change._access$dispatch("init$args.([Lcom/star/item/ItemUpdate;[Ljava/lang/Object;)Ljava/lang/Object;", null, new Object[0]);
			Object[] bodyArgs = (Object[])args[0];
			initFromArgs(args, null);
			bodyArgs[0] = this;
			change._access$dispatch("init$body.(Lcom/star/item/ItemUpdate;[Ljava/lang/Object;)V", bodyArgs);
		}
	}

	/**
	 * One known name hash needs no work, the other re-enters initInstance, and any other throws
	 * InstantReloadException. Every failure, including a ClassCastException on args[1], leaves
	 * through rethrow$.
	 */
	private void initFromArgs(Object[] args, InstantReloadException e) {
		try {
			String constructorName = (String)args[1];
			switch(constructorName.hashCode()) {
			case -1968665286:
				break;
			case 295936112:
				initInstance();
				break;
			default:
				throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{constructorName, Integer.valueOf(constructorName.hashCode()), "com/star/item/ItemUpdate"}));
			}
		} catch(Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast to T lets any Throwable be thrown without a throws clause; the
		// RuntimeException return type only lets callers write throw rethrow$(...).
		throw (T)thrown;
	}

	/**
	 * These helpers run Object's own implementations, so super$toString ignores the override
	 * above.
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
