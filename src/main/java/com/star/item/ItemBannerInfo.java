/*
 * Holds one banner or article card and fills it from a json-simple JSONObject in setPropertys,
 * duplicates it in copyData and resets it in recycle. IDs and counters are longs, while kind,
 * review state and two "0"/"1" flags are Strings. Most methods read the static $change first; when
 * it is set, they forward their signature string and arguments to it and return that result.
 * getLike and getCommentCount return decimal Strings, which copyData turns back into Long values.
 * The banner-named getters, getState, the flag accessors and setIsFavor read or write fields
 * directly and never check $change.
 */
package com.star.item;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemBannerInfo implements Serializable {

	public static final long serialVersionUID = 2040117940460524622L;
	public transient volatile static IncrementalChange $change;

	public ItemBannerInfo() {
		initFields();
	}

	/**
	 * A null p leaves the object unchanged. articleIdx and the counters are cast to Long, so a
	 * value that json-simple parsed as a Double, such as 3.0, throws ClassCastException after the
	 * earlier fields are already set.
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

		this.articleIdx = (p.get("articleIdx") == null) ? 0 : (Long) p.get("articleIdx");
		this.collection = (p.get("collection") == null) ? 0 : (Long) p.get("collection");
		this.linkUrl = (p.get("linkUrl") == null) ? "" : (String) p.get("linkUrl");
		this.image = (p.get("image") == null) ? "" : (String) p.get("image");
		this.title = (p.get("title") == null) ? "" : (String) p.get("title");
		this.desc = (p.get("desc") == null) ? "" : (String) p.get("desc");
		this.like = (p.get("like") == null) ? 0 : (Long) p.get("like");
		this.commentCount = (p.get("commentCount") == null) ? 0 : (Long) p.get("commentCount");
		this.shareTitle = (p.get("shareTitle") == null) ? "" : (String) p.get("shareTitle");
		// The JSON key is kind, stored in bannerKind. This field and the next three go through
		// String.valueOf, so a Long 1 becomes "1" and a Boolean true becomes "true". A missing
		// kind or state becomes "", while a missing isFavor or isSignUp becomes "0".
		this.bannerKind = (p.get("kind") == null) ? "" : String.valueOf(p.get("kind"));
		this.state = (p.get("state") == null) ? "" : String.valueOf(p.get("state"));
		this.isFavor = (p.get("isFavor") == null) ? "0" : String.valueOf(p.get("isFavor"));
		this.isSignUp = (p.get("isSignUp") == null) ? "0" : String.valueOf(p.get("isSignUp"));
	}

	private long articleIdx; // 作品idx
	private long collection; // 收藏数
	private String image; // 作品封面
	private String linkUrl; // 作品路由地址
	private String title; // 文章标题
	private String desc; // 文章描述，可用展示在摘要上，也可作为分享的描述
	private long like; // 点赞数
	private long commentCount; // 评论数
	private String shareTitle; // 分享标题
	private String bannerKind; // 栏目种类
	private String state; // 审核状态
	private String isFavor; // 是否已收藏 "0"/"1"
	private String isSignUp; // 是否已报名 "0"/"1"

	/**
	 * apiMiniNoteInfo must not be null. All thirteen fields are copied, and the Strings are shared
	 * because String is immutable.
	 */
	public static ItemBannerInfo copyData(ItemBannerInfo apiMiniNoteInfo) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (ItemBannerInfo) localIncrementalChange._access$dispatch("copyData.(Lcom/star/item/ItemBannerInfo;)Lcom/star/item/ItemBannerInfo;", new Object[] {apiMiniNoteInfo });
		}

		ItemBannerInfo info = new ItemBannerInfo();
		info.setImage(apiMiniNoteInfo.getImage());
		info.setArticleIdx(apiMiniNoteInfo.getArticleIdx());
		info.setDesc(apiMiniNoteInfo.getDesc());
		// getLike yields String.valueOf(like), which Long.decode parses back. For like = 42, the
		// value goes 42 → "42" → 42L, and a negative value such as "-7" decodes to -7 as well.
		info.setLike(Long.decode(apiMiniNoteInfo.getLike()));
		info.setTitle(apiMiniNoteInfo.getTitle());
		info.setShareTitle(apiMiniNoteInfo.getShareTitle());
		// commentCount takes the same String round trip as like, for example 3 → "3" → 3L.
		info.setCommentCount(Long.decode(apiMiniNoteInfo.getCommentCount()));
		info.setCollection(apiMiniNoteInfo.getCollection());
		info.setLinkUrl(apiMiniNoteInfo.getLinkUrl());
		// bannerKind and state have no setters and isSignUp has none either, so these four are
		// assigned directly; being inside the class, copyData can do this, and these writes skip
		// $change forwarding.
		info.bannerKind = apiMiniNoteInfo.bannerKind;
		info.state = apiMiniNoteInfo.state;
		info.isFavor = apiMiniNoteInfo.isFavor;
		info.isSignUp = apiMiniNoteInfo.isSignUp;
		return info;
	}

	/**
	 * Assigns exactly what initFields assigns, including "0" for both flags, so a recycled object
	 * reads like a new one.
	 */
	public void recycle(){
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("recycle.()V", new Object[] { this });
			return;
		}
		this.articleIdx = 0;
		this.collection = 0;
		this.image = "";
		this.linkUrl = "";
		this.title = "";
		this.desc = "";
		this.like = 0;
		this.commentCount = 0;
		this.shareTitle = "";
		this.bannerKind = "";
		this.state = "";
		this.isFavor = "0";
		this.isSignUp = "0";
	}
	@Override
	public String toString() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("toString.()Ljava/lang/String;", new Object[] { this});
		}
		return "ItemBannerInfo{" +
				"articleIdx=" + articleIdx +
				", collection=" + collection +
				", image='" + image + '\'' +
				", linkUrl='" + linkUrl + '\'' +
				", title='" + title + '\'' +
				", desc='" + desc + '\'' +
				", like='" + like + '\'' +
				", commentCount='" + commentCount + '\'' +
				", shareTitle='" + shareTitle + '\'' +
				'}';
	}

	public long getArticleIdx() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return ((Number) localIncrementalChange._access$dispatch("getArticleIdx.()J", new Object[] { this })).longValue();
		}
		return articleIdx;
	}

	public void setArticleIdx(long articleIdx) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			// The long is boxed because forwarded arguments are passed in an Object[].
			localIncrementalChange._access$dispatch("setArticleIdx.(J)V", new Object[] { this, new Long(articleIdx) });
			return;
		}
		this.articleIdx = articleIdx;
	}

	public long getCollection() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return ((Number) localIncrementalChange._access$dispatch("getCollection.()J", new Object[] { this })).longValue();
		}
		return collection;
	}

	public void setCollection(long collection) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			// Boxed for the same reason as in setArticleIdx.
			localIncrementalChange._access$dispatch("setCollection.(J)V", new Object[] { this, new Long(collection) });
			return;
		}
		this.collection = collection;
	}

	public String getImage() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getImage.()Ljava/lang/String;", new Object[] { this });
		}
		return image;
	}

	public void setImage(String image) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setImage.(Ljava/lang/String;)V", new Object[] { this, image });
			return;
		}
		this.image = image;
	}

	public String getLinkUrl() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getLinkUrl.()Ljava/lang/String;", new Object[] { this });
		}
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setLinkUrl.(Ljava/lang/String;)V", new Object[] { this, linkUrl });
			return;
		}
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getTitle.()Ljava/lang/String;", new Object[] { this });
		}
		return title;
	}

	public void setTitle(String title) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setTitle.(Ljava/lang/String;)V", new Object[] { this, title });
			return;
		}
		this.title = title;
	}

	public String getDesc() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getDesc.()Ljava/lang/String;", new Object[] { this });
		}
		return desc;
	}

	public void setDesc(String desc) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setDesc.(Ljava/lang/String;)V", new Object[] { this, desc });
			return;
		}
		this.desc = desc;
	}

	/**
	 * Returns the counter as a decimal String, not a long; for example, like = 1200 gives "1200".
	 * The forwarded path must also return a String, because its result is cast to one.
	 */
	public String getLike() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getLike.()Ljava/lang/String;", new Object[] { this });
		}
		return String.valueOf(like);
	}

	/**
	 * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setLike(Long like) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setLike.(Ljava/lang/Long;)V", new Object[] { this, like });
			return;
		}
		this.like = like;
	}

	/**
	 * Uses the same String form as getLike, and copyData relies on Long.decode being able to parse
	 * it.
	 */
	public String getCommentCount() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getCommentCount.()Ljava/lang/String;", new Object[] { this });
		}
		return String.valueOf(commentCount);
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed into the primitive field.
	 */
	public void setCommentCount(Long commentCount) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setCommentCount.(Ljava/lang/Long;)V", new Object[] { this, commentCount });
			return;
		}
		this.commentCount = commentCount;
	}

	public String getShareTitle() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			return (String) localIncrementalChange._access$dispatch("getShareTitle.()Ljava/lang/String;", new Object[] { this });
		}
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			localIncrementalChange._access$dispatch("setShareTitle.(Ljava/lang/String;)V", new Object[] { this, shareTitle });
			return;
		}
		this.shareTitle = shareTitle;
	}

	// The banner list screens name the fields as below.
	public String getBannerIdx() {
		// articleIdx also serves as the banner id, returned as a String; for example, 17 becomes
		// "17".
		return String.valueOf(articleIdx);
	}

	/**
	 * These getters return the same fields as getTitle, getDesc and getImage under banner names,
	 * so setTitle, setDesc and setImage change what they return.
	 */
	public String getBannerTitle() {
		return title;
	}

	public String getBannerContent() {
		return desc;
	}

	public String getBannerImage() {
		return image;
	}

	public String getBannerKind() {
		return bannerKind;
	}

	/**
	 * Holds whatever String.valueOf produced from the JSON state value, or "" when it was absent.
	 */
	public String getState() {
		return state;
	}

	public String getIsFavor() {
		return isFavor;
	}

	/**
	 * Any String is stored, not only "0" or "1", and the value is written without going through
	 * $change.
	 */
	public void setIsFavor(String isFavor) {
		this.isFavor = isFavor;
	}

	public String getIsSignUp() {
		return isSignUp;
	}

	/**
	 * Expects an argument array whose element 1 is a constructor signature; initDispatch uses its
	 * hash to decide whether initFields runs.
	 */
	ItemBannerInfo(Object[] args, InstantReloadException e) {
		initDispatch(args, e);
	}

	// Instant Run 按方法签名哈希分发到父类方法
	public static Object access$super(ItemBannerInfo info, String method, Object... args) {
		// Compares method.hashCode() with fixed labels and calls the matching super helper on
		// info. It gives null for the void helpers and a boxed Boolean for superEquals. An unknown
		// hash raises InstantReloadException that names the method and the class. Checked
		// exceptions from wait, finalize and clone escape through rethrow without being wrapped.
		try {
			Object result;
			switch (method.hashCode()) {
				case -2128160755:
					result = info.superToString();
					break;
				case -1554832987:
					info.superFinalize();
					result = null;
					break;
				case -1021472056:
					// args[0] must be a Number carrying the wait timeout.
					info.superWait(((Number) args[0]).longValue());
					result = null;
					break;
				case 244142972:
					info.superWait();
					result = null;
					break;
				case 1814730534:
				{
					boolean equals = info.superEquals(args[0]);
					result = new Boolean(equals);
					break;
				}
				case 2025021518:
					result = info.superClone();
					break;
				default:
					throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
							method, Integer.valueOf(method.hashCode()), "com/star/item/ItemBannerInfo"));
			}
			return result;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Without $change, this only assigns the defaults that recycle also uses. With $change set, it
	 * asks init$args for an array: element 0 is the argument list later handed to init$body, and
	 * element 1 is the constructor signature that initDispatch switches on.
	 */
	private void initFields() {
		IncrementalChange localIncrementalChange = $change;
		if (localIncrementalChange != null) {
			Object[] initArgs = (Object[]) localIncrementalChange._access$dispatch("init$args.([Lcom/star/item/ItemBannerInfo;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[] { null, new Object[0] });
			Object[] bodyArgs = (Object[]) initArgs[0];
			initDispatch(initArgs, null);
			// init$body takes bodyArgs as its entire argument list, with an ItemBannerInfo first,
			// so this instance must be stored at index 0 before the call.
			bodyArgs[0] = this;
			localIncrementalChange._access$dispatch("init$body.(Lcom/star/item/ItemBannerInfo;[Ljava/lang/Object;)V", bodyArgs);
			return;
		}

		articleIdx = 0;
		collection = 0;
		image = "";
		linkUrl = "";
		title = "";
		desc = "";
		like = 0;
		commentCount = 0;
		shareTitle = "";
		bannerKind = "";
		state = "";
		isFavor = "0";
		isSignUp = "0";
	}

	// 按构造签名哈希选择要执行的父类构造
	private void initDispatch(Object[] args, InstantReloadException e) {
		try {
			// args needs a String at index 1. A shorter array or a different type raises an
			// exception, which rethrow passes on unchanged.
			String signature = (String) args[1];
			switch (signature.hashCode()) {
				// This label reruns initFields, while the other label does nothing.
				case -1999275743:
					initFields();
					break;
				case -1968665286:
					break;
				default:
					throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
							signature, Integer.valueOf(signature.hashCode()), "com/star/item/ItemBannerInfo"));
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// 不声明受检异常直接抛出
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original Throwable is thrown unchanged. The
		// declared RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}

	/**
	 * These helpers let access$super reach Object's own toString, finalize, wait, equals and
	 * clone. ItemBannerInfo implements Serializable but not Cloneable, so superClone throws
	 * CloneNotSupportedException.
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
