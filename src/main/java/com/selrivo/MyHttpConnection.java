/*
 * Sends app requests through a loopj AsyncHttpClient to an API name chosen from a numeric request
 * type, then writes the JSON reply into fields of the shared MyGlobal application object and
 * notifies the caller's Handler. request() stores the context, type, handler, HTTP method and
 * parameter keys on the instance, and getApiName() turns that type and those keys into the
 * endpoint name. The response handler created there reaches parse(), gotoHandler() and
 * onFailReply() through the static access methods at the end. parse() sets a status field and
 * fills lists or items in MyGlobal, and gotoHandler() sends a Message carrying a Bundle, with
 * what/arg/obj also set for some screens by shapeNewMessage(). Per-request state lives on the
 * instance and is read again when the reply arrives, so each instance should carry one request at
 * a time.
 */
package com.selrivo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.calvatec.shequ.items.GroupInfoItem;
import com.calvatec.shequ.items.ItemDoctorPaper;
import com.calvatec.shequ.items.ItemFenzu;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.shequ.items.ItemFriendMessage;
import com.calvatec.shequ.items.ItemGongZhongMessage;
import com.calvatec.shequ.items.ItemNews;
import com.calvatec.shequ.items.ItemNewsEvaluateInfo;
import com.calvatec.shequ.items.ItemQun;
import com.calvatec.shequ.items.ItemXiaoxi;
import com.calvatec.shequ.items.PinglunItem;
import com.calvatec.xkanjkan.ActivityServiceIntro;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.star.item.GuanzuDoctorTalkItem;
import com.star.item.ItemAddress;
import com.star.item.ItemBannerInfo;
import com.star.item.ItemComment;
import com.star.item.ItemCommentReply;
import com.star.item.ItemDepartment;
import com.star.item.ItemDoctorEvaluateInfo;
import com.star.item.ItemDoctorList;
import com.star.item.ItemDoctorResult;
import com.star.item.ItemDoctorSimpleInfo;
import com.star.item.ItemDrugStore;
import com.star.item.ItemDrugStoreEvaluation;
import com.star.item.ItemDuiHuan;
import com.star.item.ItemEvaluateInfo;
import com.star.item.ItemFamilyMember;
import com.star.item.ItemGijung;
import com.star.item.ItemGongyiBaoming;
import com.star.item.ItemGradeInfo;
import com.star.item.ItemMessage;
import com.star.item.ItemMyElectronicMR;
import com.star.item.ItemOrderSheet;
import com.star.item.ItemPYQComment;
import com.star.item.ItemPayReult;
import com.star.item.ItemRecipe;
import com.star.item.ItemService;
import com.star.item.ItemServiceForDoctor;
import com.star.item.ItemServiceInfo;
import com.star.item.ItemServiceIntro;
import com.star.item.ItemShare;
import com.star.item.ItemSuIp;
import com.star.item.ItemTestResult;
import com.star.item.ItemUpdate;
import com.star.item.ServicePrescription;
import com.star.item.TalkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Network layer of the patient app: every request type goes to one API name under
 * getApiUrl() (system property "app.server", default the app's own host) and its reply is
 * parsed into the MyGlobal fields that the caller's handler reads.
 * The replies are handled by MyHttpConnection$1 (version check, silent on errors) and
 * MyHttpConnection$2 (everything else).
 */
public class MyHttpConnection {
	/**
	 * Values of the Bundle "state" key: OK means a reply was delivered, not that its status was
	 * "1"; onFailReply also sends OK for a reply with a failing status.
	 */
	public static final int NET_RESULT_OK           = 1000;
	public static final int NET_RESULT_ERROR_SERVER = 1001;

	// msg.what / msg.arg1 codes of the rewritten screens
	public static final int HTTP_FINISH = 3001;
	/**
	 * Values placed in msg.what or msg.arg1 by shapeNewMessage for particular screens; they are
	 * kept above the request types handled by getApiName, so they cannot be mistaken for a type.
	 */
	public static final int ALL_ERR     = 3002;
	public static final int TIME_OUT    = 3003;
	public static final int MSG_ERROR   = 3004;

	public static final String SERVER_URL = "http://www.health-app.example:8008/";
	public static final String API_PATH   = "app/clientAPI/";

	/**
	 * Computed once when the class loads and recomputed on every request(), so a change to the
	 * "app.server" property shows up here only after the next request.
	 */
	public static String goods_html5_url = getApiUrl() + "getGoodsDetail";

	/**
	 * Static, so every instance shares it; it is set from the context on each request() and is
	 * null until the first one.
	 */
	static MyGlobal myglobal = null;
	Context mContext = null;
	/**
	 * The fields from here to mParams describe the request now in flight and are overwritten by
	 * each request(); parse, setStatus and shapeNewMessage read them when the reply arrives.
	 */
	int req_type = 0;
	Handler mHandler = null;
	boolean isGet = false;
	String apiName = "";
	/**
	 * Raw reply body of the last successful parse or failing reply; it goes into the Bundle's
	 * "DETAIL" and into msg.obj for several screens.
	 */
	String mBody = "";
	Map<String, String> mParams = new HashMap<String, String>();
	/**
	 * One client per instance; the 25 second timeout is set on it again before every call.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	// loopj 1.4.4 holds a response handler only weakly once its request thread is done: keep it until onFinish
	static final java.util.Set<AsyncHttpResponseHandler> inFlight = java.util.Collections.synchronizedSet(new java.util.HashSet<AsyncHttpResponseHandler>());

	/**
	 * Adds a trailing slash only when missing, so a property value with or without one gives the
	 * same base; getApiUrl then appends API_PATH directly.
	 */
	public static String getServerUrl() {
		String url = System.getProperty("app.server", SERVER_URL);
		return url.endsWith("/") ? url : url + "/";
	}

	public static String getApiUrl() {
		return getServerUrl() + API_PATH;
	}

	/**
	 * Both entry points share request(); the only difference is the isGet flag, which getApiName
	 * also uses to tell apart types such as 3, 9 and 44–47.
	 */
	public void post(Context context, int type, RequestParams params, Handler handler) {
		request(context, type, params, handler, false);
	}

	public void get(Context context, int type, RequestParams params, Handler handler) {
		request(context, type, params, handler, true);
	}

	/**
	 * Order matters: isGet and mParams must be set before getApiName is called, because several
	 * types pick their API by method or by parameter keys.
	 */
	private void request(Context context, int type, RequestParams _params, Handler handler, boolean get) {
		mContext = context;
		req_type = type;
		mHandler = handler;
		isGet = get;
		// A null params becomes an empty set, so readParams returns an empty map and type 12, for
		// example, resolves to "getHotArticles".
		RequestParams params = _params == null ? new RequestParams() : _params;
		mParams = readParams(params);
		// Casting the application context requires the app's Application class to be MyGlobal;
		// otherwise this throws ClassCastException before any request is sent.
		myglobal = (MyGlobal) context.getApplicationContext();
		apiName = getApiName(type);
		goods_html5_url = getApiUrl() + "getGoodsDetail";

		String full_url = getApiUrl() + apiName;
		Log.w("<HTTP>", String.format("type----->%d url----->%s", type, full_url));
		client.setTimeout(25000);
		// Only a request resolving to "getNewVersion" (type 8 without a "kind" key) gets
		// MyHttpConnection$1; every other API uses MyHttpConnection$2.
		AsyncHttpResponseHandler responseHandler = apiName.equals("getNewVersion")
				? new MyHttpConnection$1(this, type) : new MyHttpConnection$2(this, type);
		// The set is static and synchronized because handlers from every instance are added to it,
		// possibly from several threads.
		inFlight.add(responseHandler);
		if (get)
			client.get(full_url, params, responseHandler);
		else
			client.post(full_url, params, responseHandler);
	}

	// loopj 1.4.4 RequestParams.toString() is "k=v&k=v"; only the keys are needed here.
	private static Map<String, String> readParams(RequestParams params) {
		// Example: "a=1&b=2" gives {a=1, b=2}; a pair without '=' or starting with '=' is skipped
		// because i must be above 0. Values keep their encoded form, so callers should test only
		// keys, as has() does.
		Map<String, String> map = new HashMap<String, String>();
		String s = params.toString();
		if (s == null || s.length() == 0) return map;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) map.put(pair.substring(0, i), pair.substring(i + 1));
		}
		return map;
	}

	/**
	 * Tests only for the key's presence, so a parameter sent with an empty value still switches
	 * the API choice in getApiName.
	 */
	private boolean has(String key) {
		return mParams.containsKey(key);
	}

	/** API name of a request type; numbers with two meanings are told apart by method and keys. */
	String getApiName(int type) {
		// The order of checks decides overlapping types: type 1 with "installId" is "loginPhone",
		// without it "checkPhone"; type 83 with "orderSn" is "getWeixinPrepay", otherwise
		// "getMyArticles".
		switch (type) {
			case 1:   return has("installId") ? "loginPhone" : "checkPhone";
			case 2:   return has("userPhone") ? "registerPhone" : "loginThird";
			case 3:   return isGet ? "getBanners" : "registerThird";
			case 5:   return "getCheckinState";
			case 6:   return has("errorCode") ? "reportSmsError" : "checkin";
			case 7:   return "getHomeData";
			case 8:   return has("kind") ? "getArticleList" : "getNewVersion";
			case 9:   return isGet ? "getUser" : "getGongyiDetail";
			case 10:  return "setCollection";
			case 11:  return has("lastIdx") ? "getForumNewTalks" : "getCommentList";
			// Decided by whether any parameter was sent, not by a particular key: a request with
			// no parameters is "getHotArticles", any parameter at all makes it "addComment".
			case 12:  return mParams.isEmpty() ? "getHotArticles" : "addComment";
			case 13:  return has("constIdx") ? "saveConstituteResult" : "deleteForumTalk";
			case 14:  return "getGongyiFundList";
			case 15:  return "getDoctorDetail";
			case 16:  return "getServiceForDoctorByUseridx";
			case 17:  return "getDoctorComments";
			case 18:  return "updatePhone";
			case 19:  return has("desc") ? "insertDesc" : "updatePass";
			case 20:  return "getNotReadRecord";
			case 22:  return "sendMessage";
			case 24:  return "getDoctorConclusion";
			case 25:  return "skinTest";
			case 27:  return "getHotArticles";
			case 28:  return "queryTreatByUser";
			case 29:  return "queryTreatByResultCode";
			case 30:  return "getTreatDetail";
			case 31:  return "updateTreatRecord";
			case 32:  return "addTreatRecord";
			case 33:  return "getDoctorCollection";
			case 34:  return "getArticleCollection";
			case 35:  return "getCurrentServices";
			case 36:  return "getServiceHistory";
			case 37:  return "bindPhone";
			case 40:  return "updateUser";
			case 41:  return "getBestDoctors";
			case 42:  return "getFreeDoctors";
			case 43:  return "getNormalDoctors";
			case 44:  return isGet ? "getDepartmentInfo" : "getQuestionMessages";
			case 45:  return isGet ? "getDepartmentLeaders" : "sendQuestionMessage";
			case 46:  return isGet ? "getDepartmentDoctors" : "sendQuestionMessage";
			case 47:  return isGet ? "getRecommendDoctors" : "sendQuestionMessage";
			case 48:  return "resetPassword";
			case 49:  return has("chatKind") ? "getOnlineDoctors" : "getFavoriteTalks";
			case 50:  return has("doctorIdx") ? "getDoctorIntroData" : "getRepliedTalks";
			case 51:  return "getMyTalks";
			case 52:  return "getExchangeGoods";
			case 53:  return "confirmExchangeReceipt";
			case 54:  return has("goodsIdx") ? "getExchangeGoodsInfo" : "insertDiag";
			case 55:  return "exchangeGoods";
			case 56:  return "setMainAddress";
			case 57:  return "deleteAddress";
			case 58:  return "getAddressList";
			case 59:  return "addAddress";
			case 60:  return has("gongyiIdx") ? "getGongyiSignupForm" : "getExchangeHistory";
			case 61:  return isGet ? "checkBinding" : "gongyiSignup";
			case 62:  return has("flag") ? "updateConstituteImages" : "getTalkDetail";
			case 63:  return "replyForumComment";
			case 64:  return "commentForumTalk";
			case 65:  return "getHotList";
			case 66:  return "commentArticle";
			case 67:  return "isUserLike";
			case 68:  return "isUserCollection";
			case 69:  return "cancelArticleCollection";
			case 70:  return "collectionArticle";
			case 71:  return has("replyIdx") ? "deleteForumReply" : "likeArticle";
			case 72:  return "getForumComment";
			case 73:  return has("talkIdx") ? "replyForumFloor" : "logout";
			case 74:  return "collectionDoctor";
			case 75:  return "cancelCollectionDoctor";
			case 76:  return "isDoctorUserCollection";
			case 77:  return "getAllDoctors";
			case 78:  return has("constIdx") ? "getConstituteResult" : "cancelService";
			case 79:  return has("doctorIdx") ? "insertService" : "publishArticle";
			case 80:  return has("doctorIdx") ? "getAlipayOrder" : "publishArticle";
			case 81:  return has("doctorIdx") ? "evaluateService" : "publishArticle";
			case 82:  return "getServiceHistoryDetail";
			case 83:  return has("orderSn") ? "getWeixinPrepay" : "getMyArticles";
			case 84:  return isGet ? "getNotReadAdviceRecord" : "getMyArticles";
			case 85:  return has("kind") ? "getMyArticles" : "adviceSendMessage";
			case 86:  return isGet ? "getShareInfo" : "getIncomeList";
			case 87:  return "reportShare";
			case 88:  return "getGongyiShareCount";
			case 89:  return "sendFeedback";
			case 90:  return "getNearbyDrugStores";
			case 91:  return "getDrugStoreDetail";
			case 92:  return "getDrugStoreComments";
			case 93:  return "createDrugOrder";
			// Five types share one API; req_type still tells them apart later, in setStatus and in
			// the choice of arrayOrderSheet list in parse.
			case 94: case 95: case 96: case 97: case 98:
				return "getDrugOrders";
			case 99:  return "updateOrderState";
			case 100: return "evaluateDrugOrder";
			case 101: return "getOrderDetail";
			case 103: return "getBadgeCounts";
			case 104: return "getFriends";
			case 105: return "getFenzuList";
			case 106: return "getQunList";
			case 107: return "getFollowedDoctors";
			case 108: return "unfollowDoctor";
			case 109: return "followDoctor";
			case 110: return "shareDoctorToTalk";
			case 111: return "getAllDoctorsWithFollow";
			case 112: return "getFriendMessages";
			case 113: case 114: case 115:
				return "sendFriendMessage";
			case 116: return "getFriendInfo";
			case 117: return "requestFriend";
			case 118: return "replyFriendRequest";
			case 119: return "moveFriendToFenzu";
			case 120: return "searchUserByPhone";
			case 121: return "getPublicMessages";
			case 122: case 123: case 124:
				return "sendPublicMessage";
			case 125: return "commentTalk";
			case 126: return "replyTalkComment";
			case 127: return "deleteTalk";
			case 128: return "deleteTalkComment";
			case 129: return "praiseTalk";
			case 130: return "getPaperComments";
			case 131: return "deletePaperComment";
			case 132: return "getDoctorPapers";
			case 133: return "getDoctorNews";
			case 134: return "getQunMessages";
			case 135: case 136: case 137:
				return "sendQunMessage";
			case 138: return "createFenzu";
			case 139: return "createQun";
			case 140: return "removeQunMember";
			case 141: return "getQunInfo";
			case 142: return "renameQun";
			case 143: return "leaveQun";
			case 144: return "dissolveQun";
			case 145: return "addQunMember";
			case 146: return "searchQun";
			case 147: return "joinQun";
			case 148: return "getTalkComments";
			case 149: return "commentPaper";
			case 150: return "getFriendRequests";
			case 151: return "replyFriendRequest";
			case 152: return "getNewTalks";
			case 153: return "getXiaoxiList";
			case 154: return "deleteXiaoxi";
			case 155: return "deleteFenzu";
			case 156: return "addFriendTalk";
			case 157: return "addForumTalk";
			case 160: return "getGradeList";
			case 161: return "upgradeGrade";
			case 162: return "getFamilyMembers";
			case 163: return "leaveFamily";
			case 164: return "updateFamilyMember";
			case 165: return "deleteFamilyMember";
			case 166: return "addFamilyMember";
			case 167: return "linkFamilyMember";
		}
		// An unmatched type still sends a request, for example type 4 posts to "unknown4"; parse
		// then matches no case and only the status field is set.
		return "unknown" + type;
	}

	//------------------------------------------------------------------------ reply parsing
	private static String str(Object o) {
		// Turns any JSON value into text: null becomes "", the number 1 becomes "1" and true
		// becomes "true", so status comparisons work for both string and number statuses.
		return o == null ? "" : String.valueOf(o);
	}

	/**
	 * A missing or wrongly typed value becomes an empty container, so callers can iterate or call
	 * get() without checking for null.
	 */
	private static JSONArray arr(Object o) {
		return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
	}

	private static JSONObject obj(Object o) {
		return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
	}

	/** fill for a list the screens keep whole (they don't copy it out and clear it): each reply replaces it. */
	@SuppressWarnings("rawtypes")
	private static void refill(List list, Object array, Class<?> cls) {
		// Clearing first means a reply with no "data" array leaves the list empty rather than
		// keeping the previous page.
		list.clear();
		fill(list, array, cls);
	}

	/** Adds one item of class cls per element of array, filled by the item's setPropertys. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void fill(List list, Object array, Class<?> cls) {
		// Appends to whatever the list already holds; lists filled this way grow with each reply
		// unless the screen clears them.
		for (Object o : arr(array)) {
			try {
				// The item class needs a public no-argument constructor and a public
				// setPropertys(JSONObject); a non-object element is passed to it as an empty
				// object.
				Object item = cls.newInstance();
				cls.getMethod("setPropertys", JSONObject.class).invoke(item, obj(o));
				list.add(item);
			} catch (Exception e) {
				Log.e("<HTTP>", "parse " + cls.getSimpleName() + ": " + e);
			}
		}
	}

	/** Status field the handler of this request reads. */
	private void setStatus(String status) {
		// Picks which MyGlobal status field gets this reply's status, so screens that run several
		// requests at once can read each result separately. Example: type 96 writes status_API1,
		// type 97 and type 105 both write status_API2.
		switch (req_type) {
			case 95:  myglobal.status_API0 = status; break;
			case 96: case 106:
				myglobal.status_API1 = status; break;
			case 97: case 105:
				myglobal.status_API2 = status; break;
			case 98: case 107: case 153:
				myglobal.status_API3 = status; break;
			case 103:
				myglobal.status_API4 = status; break;
			default:
				// getMyArticles can come from types 83, 84 or 85, so the "kind" parameter chooses
				// the field: "2" gives status_API2, "3" gives status_API3, anything else or no
				// kind gives status_API4.
				if (apiName.equals("getMyArticles")) {
					String kind = mParams.get("kind");
					if ("2".equals(kind)) myglobal.status_API2 = status;
					else if ("3".equals(kind)) myglobal.status_API3 = status;
					else myglobal.status_API4 = status;
				} else {
					myglobal.status_API = status;
				}
				break;
		}
		// Overwritten on every reply, so it reflects only the most recent request: true only when
		// the status text is exactly "1".
		myglobal.status_Flag = "1".equals(status);
	}

	private void fillUser(JSONObject data) {
		// Keeps the existing UserItem when present, so fields not in this reply keep their old
		// values after setPropertys.
		if (myglobal.user == null) myglobal.user = new UserItem();
		myglobal.user.setPropertys(data);
		// The active count is taken from userIdx; the three optional fields below are only
		// overwritten when the reply contains them.
		myglobal.user.setActiveCount(str(data.get("userIdx")));
		if (data.get("parentIdx") != null) myglobal.user.setParentIdx(str(data.get("parentIdx")));
		if (data.get("userIntegral") != null) myglobal.user.setUserIntegral(str(data.get("userIntegral")));
		if (data.get("userGradeIdx") != null) myglobal.user.setUserGradeIdx(str(data.get("userGradeIdx")));
		myglobal.user.saveAllValueHistory();
		// The binding flag follows the stored phone: any non-empty userPhone marks the account as
		// bound.
		MyGlobal.ISBINGDING = !myglobal.user.getUserPhone().equals("");
	}

	/** Parses a successful reply into MyGlobal; returns the content label (the API name). */
	private String parse(String body) {
		// Kept so gotoHandler can pass the raw body to the screen even when no case below reads
		// it.
		mBody = body;
		// The body must be a JSON object; root.get is used without checking what JSONValue.parse
		// returned.
		JSONObject root = (JSONObject) JSONValue.parse(body);
		String status = str(root.get("status"));
		setStatus(status);
		// Read after setStatus, so ok is true only when this reply's status is "1"; most cases
		// below fill MyGlobal whatever the status.
		boolean ok = myglobal.status_Flag;
		Object data = root.get("data");
		JSONObject d = obj(data);
		MyGlobal g = myglobal;
		// The switch is on the API name, not the type, so types that share an API parse alike and
		// a type whose name depends on parameters is parsed by the name chosen when it was sent.
		switch (apiName) {
			case "loginPhone":
			case "loginThird":
			case "registerPhone":
			case "getUser":
			case "updateUser":
				// The user is only written on success, so a failed login leaves the previous user
				// data in MyGlobal.
				if (ok) fillUser(d);
				break;
			case "registerThird":
				g.tmpUserIdx = str(d.get("userIdx"));
				g.tmpActiveCount = str(d.get("userIdx"));
				break;
			case "getBanners":
				fill(g.arrayBanner, data, ItemBannerInfo.class);
				break;
			case "getCheckinState":
				// Inverted and strict: ISSIGN becomes false only when canCheckin is the boolean
				// true; a missing field or the string "true" marks the user as already signed in.
				g.ISSIGN = !Boolean.TRUE.equals(root.get("canCheckin"));
				break;
			case "checkin":
				g.userIntegral = str(root.get("userIntegral"));
				break;
			case "getHomeData":
				g.splashUrl = str(root.get("splashUrl"));
				fill(g.arrayBanner, data, ItemBannerInfo.class);
				break;
			case "getNewVersion":
				g.itemUpdate = new ItemUpdate();
				g.itemUpdate.setPropertys(d);
				g.apkVersion = str(d.get("version"));
				g.apkPath = str(d.get("path"));
				g.apkContent = str(d.get("content"));
				break;
			case "getArticleList":
				fill(g.arrayBanner, data, ItemBannerInfo.class);
				break;
			case "getGongyiDetail":
				g.sel_banner = new ItemBannerInfo();
				g.sel_banner.setPropertys(d);
				break;
			case "getCommentList":
				fill(g.arrayEval, data, ItemEvaluateInfo.class);
				break;
			case "getForumNewTalks":
				fill(g.arrayDoctorTalk1, data, GuanzuDoctorTalkItem.class);
				break;
			case "addComment":
			case "reportShare":
				g.userIntegral = str(root.get("userIntegral"));
				break;
			case "saveConstituteResult":
			case "getConstituteResult":
				g.constTitle = str(d.get("constTitle"));
				g.okFruit = str(d.get("okFruit"));
				g.noFruit = str(d.get("noFruit"));
				g.okDrugFood = str(d.get("okDrugFood"));
				g.noDrugFood = str(d.get("noDrugFood"));
				g.okEatRecipe = str(d.get("okEatRecipe"));
				g.okDrugFoodIdxs = str(d.get("okDrugFoodIdxs"));
				g.noDrugFoodIdxs = str(d.get("noDrugFoodIdxs"));
				g.okEatRecipeIdxs = str(d.get("okEatRecipeIdxs"));
				g.contentShare = str(d.get("contentShare"));
				break;
			case "getGongyiFundList":
				fill(g.arrayGijung, data, ItemGijung.class);
				g.totalMoney = str(root.get("totalMoney"));
				break;
			case "getDoctorDetail":
				g.itemServiceIntro = new ItemServiceIntro();
				g.itemServiceIntro.setPropertys(d);
				g.itemDcotorGoodAt.clear();
				for (Object o : arr(d.get("doctorGoodAt"))) g.itemDcotorGoodAt.add(str(o));
				break;
			case "getServiceForDoctorByUseridx":
				g.itemServiceForDoctor = new ItemServiceForDoctor();
				g.itemServiceForDoctor.setPropertys(d);
				break;
			case "getDoctorComments":
				// Unlike most list replies, this one reads its array from "list" and its total
				// from "count", and stores the count in a static field of ActivityServiceIntro
				// rather than in MyGlobal.
				refill(g.arrayDoctorEvaluateInfo, root.get("list"), ItemDoctorEvaluateInfo.class);
				ActivityServiceIntro.DoctorCommentsCount = str(root.get("count"));
				break;
			case "getNotReadRecord":
			case "getQuestionMessages":
				fill(g.arrayMessageItem, data, ItemMessage.class);
				break;
			case "sendMessage":
			case "adviceSendMessage":
				g.sendBackMessage = new ItemMessage();
				g.sendBackMessage.setPropertys(d);
				// Cleared on success and set to the server's "msg" otherwise, so a chat screen can
				// show the last send error.
				MyGlobal.chattingErrorMsg = ok ? "" : str(root.get("msg"));
				break;
			case "getDoctorConclusion":
				g.itemDoctorResult = new ItemDoctorResult();
				g.itemDoctorResult.setPropertys(d);
				break;
			case "skinTest":
				refill(g.itemTestResult, data, ItemTestResult.class);
				break;
			case "getHotArticles":
				fill(g.arrayHotPage, data, ItemBannerInfo.class);
				break;
			case "getHotList":
				fill(g.arrayHotList, data, ItemBannerInfo.class);
				break;
			case "queryTreatByUser":
				fill(g.arrayMyElectronicMR, data, ItemMyElectronicMR.class);
				break;
			case "queryTreatByResultCode":
				fill(g.arrayItemIllIntro, data, ItemMyElectronicMR.class);
				break;
			case "getTreatDetail":
				g.itemRecipe = new ItemRecipe();
				g.itemRecipe.setPropertys(d);
				break;
			case "getDoctorCollection":
				refill(g.arrayOnlineDoctor, data, ItemDoctorList.class);
				break;
			case "getArticleCollection":
				fill(g.arrayBannerPage, data, ItemBannerInfo.class);
				break;
			case "getCurrentServices":
				fill(g.arrayService, data, ItemDoctorList.class);
				break;
			case "getServiceHistory":
				fill(g.arrayMyServiceHistory, data, ItemDoctorList.class);
				break;
			case "bindPhone":
				if (ok) MyGlobal.ISBINGDING = true;
				break;
			case "getBestDoctors":
			case "getFreeDoctors":
			case "getNormalDoctors":
				fill(g.arrayItemDoctor, data, ItemDoctorList.class);
				break;
			case "getDepartmentInfo":
				fill(g.arrayItemDepartment, data, ItemDepartment.class);
				break;
			case "getDepartmentLeaders":
				fill(g.arrayDemptDoctorTeam, data, ItemDoctorList.class);
				break;
			case "getDepartmentDoctors":
				fill(g.arrayDemptDoctor, data, ItemDoctorList.class);
				break;
			case "getRecommendDoctors":
				fill(g.arrayDoctorRecommend, data, ItemDoctorList.class);
				break;
			case "getOnlineDoctors":
				refill(g.arrayOnlineDoctor, data, ItemDoctorSimpleInfo.class);
				break;
			case "getFavoriteTalks":
				fill(g.array_Talk3, data, GuanzuDoctorTalkItem.class);
				break;
			case "getDoctorIntroData":
				g.doctorInfo = new ItemDoctorSimpleInfo();
				g.doctorInfo.setPropertys(obj(root.get("doctor")));
				refill(g.arrayService1, root.get("services"), ItemServiceInfo.class);
				g.evaluationInfo = new ItemDoctorEvaluateInfo();
				g.evaluationInfo.setPropertys(obj(root.get("evaluation")));
				g.isFavor = str(root.get("isFavor"));
				break;
			case "getRepliedTalks":
				fill(g.array_Talk1, data, GuanzuDoctorTalkItem.class);
				break;
			case "getMyTalks":
				fill(g.array_Talk2, data, GuanzuDoctorTalkItem.class);
				break;
			case "getExchangeGoods":
				fill(g.arrayDuihuan, data, ItemDuiHuan.class);
				break;
			case "getAddressList":
				fill(g.arrayAddress, data, ItemAddress.class);
				break;
			case "getGongyiSignupForm":
				g.tmpBaoming = new ItemGongyiBaoming();
				g.tmpBaoming.setPropertys(d);
				break;
			case "getExchangeHistory":
				fill(g.arrayDuihuan1, data, ItemDuiHuan.class);
				break;
			case "checkBinding":
				// Bound only when the status is "1" and "bind" is the boolean true; any failure
				// clears the flag.
				MyGlobal.ISBINGDING = ok && Boolean.TRUE.equals(root.get("bind"));
				break;
			case "getTalkDetail":
				if (root.get("talk") != null) {
					g.talk1 = new GuanzuDoctorTalkItem();
					g.talk1.setPropertys(obj(root.get("talk")));
				}
				fillComments(g.arrayComment, data);
				break;
			case "replyForumComment":
			case "commentForumTalk":
			case "replyForumFloor":
				g.commIdx = str(root.get("commIdx"));
				g.newTime = str(root.get("newTime"));
				g.newLevel = str(root.get("newLevel"));
				break;
			case "isUserLike":
				g.user_isLike = Boolean.TRUE.equals(root.get("isLike"));
				break;
			case "isUserCollection":
				g.user_isCollection = Boolean.TRUE.equals(root.get("isCollection"));
				break;
			case "getForumComment":
				if (root.get("comment") != null) {
					g.comment = new ItemComment();
					g.comment.setPropertys(obj(root.get("comment")));
				}
				fill(g.arrayReply, data, ItemCommentReply.class);
				break;
			case "isDoctorUserCollection":
				g.user_isCollection_doctor = Boolean.TRUE.equals(root.get("isCollection"));
				break;
			case "insertService":
				g.itemService = new ItemService();
				g.itemService.setPropertys(d);
				break;
			case "getAlipayOrder":
				g.itemPayReult = new ItemPayReult();
				g.itemPayReult.setPropertys(d);
				break;
			case "getServiceHistoryDetail":
				g.histoServiceItem = new ItemDoctorList();
				g.histoServiceItem.setPropertys(obj(root.get("service")));
				refill(g.arrayPrescription, data, ServicePrescription.class);
				break;
			case "getWeixinPrepay":
				MyGlobal.prepayId = str(d.get("prepayId"));
				MyGlobal.noncestr = str(d.get("noncestr"));
				MyGlobal.timestamp = str(d.get("timestamp"));
				MyGlobal.sign = str(d.get("sign"));
				break;
			case "getMyArticles": {
				String kind = mParams.get("kind");
				// Same "kind" rule as setStatus: "2" fills arrayBanner2, "3" arrayBanner3,
				// anything else arrayBanner4.
				fill("2".equals(kind) ? g.arrayBanner2 : "3".equals(kind) ? g.arrayBanner3 : g.arrayBanner4, data, ItemBannerInfo.class);
				break;
			}
			case "getNotReadAdviceRecord":
				fill(g.arrayMessageNotItem, data, ItemMessage.class);
				break;
			case "getShareInfo":
				g.itemShare = new ItemShare();
				g.itemShare.setPropertys(d);
				break;
			case "getIncomeList":
				g.totalMoney = str(root.get("totalMoney"));
				fill(g.arraySuIp, data, ItemSuIp.class);
				break;
			case "getGongyiShareCount":
				g.shareCount = str(root.get("shareCount"));
				break;
			case "getNearbyDrugStores":
				fill(g.arrayDrugStore, data, ItemDrugStore.class);
				break;
			case "getDrugStoreDetail":
				g.itemDrugStore = new ItemDrugStore();
				g.itemDrugStore.setPropertys(d);
				break;
			case "getDrugStoreComments":
				fill(g.arrayDrugEvaluation, data, ItemDrugStoreEvaluation.class);
				break;
			case "createDrugOrder":
				g.orderIdx = str(root.get("orderIdx"));
				break;
			case "getDrugOrders":
				// Type 95 fills arrayOrderSheet0, 96 to 98 fill sheets 1 to 3, and 94 falls
				// through to arrayOrderSheet, matching the status fields chosen in setStatus.
				fill(req_type == 95 ? g.arrayOrderSheet0 : req_type == 96 ? g.arrayOrderSheet1 : req_type == 97 ? g.arrayOrderSheet2
						: req_type == 98 ? g.arrayOrderSheet3 : g.arrayOrderSheet, data, ItemOrderSheet.class);
				break;
			case "getOrderDetail":
				g.itemOrderSheet = new ItemOrderSheet();
				g.itemOrderSheet.setPropertys(d);
				break;
			case "getBadgeCounts":
				g.saveHistory("xiaoxi_count", str(root.get("xiaoxi_count")));
				g.saveHistory("lianxiren_count", str(root.get("lianxiren_count")));
				g.saveHistory("pengyouquan_count", str(root.get("pengyouquan_count")));
				break;
			case "getFriends":
				refill(g.arrayFriendDB, data, ItemFriend.class);
				break;
			case "getFenzuList":
				refill(g.arrayFenzuDB, data, ItemFenzu.class);
				break;
			case "getQunList":
				refill(g.arrayQunDB, data, ItemQun.class);
				// A new suffix built from the current time, so each refresh of the group list
				// gives a different timeQunString; createQun and joinQun renew it too.
				g.timeQunString = "?ts=" + System.currentTimeMillis();
				break;
			case "getFollowedDoctors":
			case "getAllDoctorsWithFollow":
				fill(g.arrayDoctorSimpleInfo, data, ItemDoctorSimpleInfo.class);
				g.timeDoctorString = "?ts=" + System.currentTimeMillis();
				break;
			case "getFriendMessages":
			case "getQunMessages":
				fill(g.arrayFriendMsg, data, ItemFriendMessage.class);
				break;
			case "getFriendInfo":
				g.myFriend = new ItemFriend();
				g.myFriend.setPropertys(d);
				break;
			case "searchUserByPhone":
			case "getFriendRequests":
				refill(g.arrayFriend, data, ItemFriend.class);
				break;
			case "getPublicMessages":
				fill(g.arrayGZMsg, data, ItemGongZhongMessage.class);
				break;
			case "commentTalk":
			case "replyTalkComment":
				g.commIdx = str(root.get("commIdx"));
				break;
			case "getPaperComments":
				fill(g.arrayNewsEvaluate, data, ItemNewsEvaluateInfo.class);
				break;
			case "getDoctorPapers":
				fill(g.arrayPaper, data, ItemDoctorPaper.class);
				break;
			case "getDoctorNews":
				fill(g.arrayNews, data, ItemNews.class);
				break;
			case "createFenzu":
				g.newFenzuID = str(root.get("groupIdx"));
				break;
			case "createQun":
				g.createdQunID = str(root.get("groupIdx"));
				g.timeQunString = "?ts=" + System.currentTimeMillis();
				break;
			case "getQunInfo":
				g.groupInfo = new GroupInfoItem();
				g.groupInfo.setPropertys(obj(root.get("group")));
				refill(g.arrayFriend, data, ItemFriend.class);
				break;
			case "searchQun":
				g.qunItem = new ItemQun();
				g.qunItem.setPropertys(d);
				break;
			case "joinQun":
				g.enterGroupCount = str(root.get("groupCount"));
				g.enterGroupName = str(root.get("groupName"));
				g.timeQunString = "?ts=" + System.currentTimeMillis();
				break;
			case "getTalkComments": {
				// Read once as an array so the same list can both refill arrayPinglun and give the
				// last comment's user name and text; an empty array leaves the previous lastComm
				// values in place.
				JSONArray list = arr(data);
				refill(g.arrayPinglun, list, PinglunItem.class);
				if (list.size() > 0) {
					JSONObject last = obj(list.get(list.size() - 1));
					g.lastCommUserName = str(last.get("userName"));
					g.lastCommContent = str(last.get("commContent"));
				}
				break;
			}
			case "getNewTalks":
				// Appends without clearing arrayTalk1, and each talk's own comment list is filled
				// from that element's "commentList".
				for (Object o : arr(data)) {
					TalkItem talk = new TalkItem();
					talk.setPropertys(obj(o));
					fill(talk.arrayComment, obj(o).get("commentList"), ItemPYQComment.class);
					g.arrayTalk1.add(talk);
				}
				break;
			case "addFriendTalk":
				// Clears arrayTalk1 even on failure, so after a failed post the list is empty and
				// after a successful one it holds just the new talk.
				g.arrayTalk1.clear();
				if (ok) {
					TalkItem talk = new TalkItem();
					talk.setPropertys(d);
					g.arrayTalk1.add(talk);
				}
				break;
			case "getXiaoxiList":
				fill(g.arrayXiaoxi, data, ItemXiaoxi.class);
				break;
			case "getGradeList":
				fill(g.arrayGradeInfo, data, ItemGradeInfo.class);
				break;
			case "getFamilyMembers":
				fill(g.arrayFamilyMember, data, ItemFamilyMember.class);
				break;
		}
		// The returned API name is what gets passed on as the Bundle's "content" label.
		return apiName;
	}

	/**
	 * Appends to the list like fill(), but builds each ItemComment by hand so its nested
	 * "replyList" array can be filled into the comment's own arrayReply.
	 */
	private static void fillComments(ArrayList<ItemComment> list, Object data) {
		for (Object o : arr(data)) {
			ItemComment comment = new ItemComment();
			comment.setPropertys(obj(o));
			fill(comment.arrayReply, obj(o).get("replyList"), ItemCommentReply.class);
			list.add(comment);
		}
	}

	//------------------------------------------------------------------------ delivery
	private void gotoHandler(int state, String content) {
		// With no handler the reply is still parsed into MyGlobal; only the notification is
		// dropped.
		if (mHandler == null) return;
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("type", req_type);
		bundle.putInt("state", state);
		bundle.putString("content", content);
		// The raw body is passed only for a delivered reply; error deliveries get an empty DETAIL.
		bundle.putString("DETAIL", state == NET_RESULT_OK ? mBody : "");
		msg.setData(bundle);
		// shapeNewMessage can only add what/arg/obj fields; the Bundle is filled first so every
		// screen gets it.
		if (!shapeNewMessage(msg, state == NET_RESULT_OK)) return;
		mHandler.sendMessage(msg);
	}

	/**
	 * The rewritten screens read msg.what/arg1/arg2/obj instead of the Bundle; returns false
	 * when the screen expects no message for this outcome.
	 */
	private boolean shapeNewMessage(Message msg, boolean ok) {
		// Chosen by the simple class name of the context given to request(); a screen not listed
		// keeps what and arg at their defaults and reads the Bundle.
		String screen = mContext.getClass().getSimpleName();
		switch (screen) {
			case "ActivityWode":
				msg.what = req_type;
				break;
			case "ActivityEditMyData":
				// Type 9 from this screen puts the outcome in what; any other type puts the type
				// in what and the outcome in arg1. Example: type 40 OK gives what 40, arg1
				// HTTP_FINISH.
				if (req_type == 9) {
					msg.what = ok ? HTTP_FINISH : ALL_ERR;
				} else {
					msg.what = req_type;
					msg.arg1 = ok ? HTTP_FINISH : ALL_ERR;
				}
				msg.obj = ok ? mBody : "";
				break;
			case "ActivityIllIntro":
				if (ok) {
					msg.what = req_type;
					try {
						msg.obj = new org.json.JSONObject(mBody);
					} catch (Exception e) {
						msg.obj = null;
					}
				} else {
					msg.what = MSG_ERROR;
				}
				break;
			case "ActivityDuihuanPage":
				msg.what = req_type;
				if (!ok) {
					msg.obj = "err";
				} else if (!Boolean.TRUE.equals(((JSONObject) JSONValue.parse(mBody)).get("success"))) {
					msg.obj = "err@" + str(((JSONObject) JSONValue.parse(mBody)).get("msg"));
				} else {
					msg.obj = mBody;
				}
				break;
			case "ActivityAddErroc":
				msg.what = req_type;
				// The failure text is a JSON string built to look like a server reply, so the
				// screen can parse success and failure the same way.
				msg.obj = ok ? mBody : "{\"status\":-1,\"message\":\"网络错误!\"}";
				break;
			case "ActivityIllImporC":
				// what equals 31 only when the request was type 31, was delivered and had status
				// "1"; every other case, including other types, becomes ALL_ERR.
				msg.what = req_type == 31 && ok && myglobal.status_Flag ? req_type : ALL_ERR;
				break;
			case "ActivityCePifuResult": {
				HashMap<String, Object> map = new HashMap<String, Object>();
				ArrayList<ItemTestResult> list = new ArrayList<ItemTestResult>();
				if (ok) fill(list, ((JSONObject) JSONValue.parse(mBody)).get("data"), ItemTestResult.class);
				// Code 0 requires both delivery and status "1"; the data list is parsed from the
				// body again here, separately from MyGlobal.itemTestResult.
				map.put("code", ok && myglobal.status_Flag ? 0 : -1);
				map.put("data", list);
				msg.arg2 = req_type;
				msg.obj = map;
				break;
			}
			case "ActivityAllDoctor":
				msg.what = req_type;
				msg.arg1 = 1;
				msg.arg2 = state(ok);
				try {
					msg.obj = ok ? new org.json.JSONObject(mBody) : null;
				} catch (Exception e) {
					msg.obj = null;
				}
				break;
			case "ActivityMoreJudeg":
				// 1702: the page of comments (request 17) arrived
				msg.what = ok ? 1702 : NET_RESULT_ERROR_SERVER;
				msg.obj = ok ? mBody : null;
				break;
			case "ActivityAddAddress":
				// This screen gets 1 for a delivered reply and 2 for an error, whatever the
				// request type.
				msg.what = ok ? 1 : 2;
				msg.obj = ok ? mBody : null;
				break;
		}
		return true;
	}

	/**
	 * Maps a delivery outcome to the Bundle state values, for example true gives 1000 and false
	 * gives 1001.
	 */
	private static int state(boolean ok) {
		return ok ? NET_RESULT_OK : NET_RESULT_ERROR_SERVER;
	}

	/** A reply whose "success" is false: its status still reaches the handler (e.g. "-7"). */
	private void onFailReply(JSONObject obj) {
		// Example: a reply with status "-7" on a default type stores "-7" in status_API, so the
		// screen can tell this case apart from a network error.
		String status = str(obj.get("status"));
		mBody = obj.toJSONString();
		setStatus(status);
		// Forced false even if the status text were "1", since the reply itself reported failure.
		myglobal.status_Flag = false;
		if (apiName.equals("sendMessage") || apiName.equals("adviceSendMessage"))
			MyGlobal.chattingErrorMsg = str(obj.get("msg"));
		// Sent as NET_RESULT_OK with an empty content label, so screens must check the status
		// fields or status_Flag to see the failure.
		gotoHandler(NET_RESULT_OK, "");
	}

	/**
	 * Tells the caller there was nothing to install by sending the error state, so a screen
	 * waiting on the version check still gets a message.
	 */
	public void hideFlagS() {
		Log.w("<HTTP>", "no new version");
		if (mHandler != null) gotoHandler(NET_RESULT_ERROR_SERVER, "");
	}

	//------------------------------------------------------------------------ helpers of the rewritten screens
	public static boolean isJsonValide(org.json.JSONObject obj) {
		// Requires "data" to be a JSON object; a reply whose data is an array fails this check
		// even with success true.
		return obj != null && obj.optBoolean("success") && obj.optJSONObject("data") != null;
	}

	public static boolean isJsonRetSuccess(org.json.JSONObject obj) {
		return obj != null && obj.optBoolean("success");
	}

	/** True when the session was taken by another login ("-7"); tells the app to log out. */
	public static boolean checkIsTokenExpired(org.json.JSONObject obj, Context ctx) {
		// optString turns a numeric status into text, so both -7 and "-7" match; the toast and
		// broadcast happen only in that case.
		if (obj == null || !"-7".equals(obj.optString("status"))) return false;
		Toast.makeText(ctx, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
		ctx.sendBroadcast(new Intent("com.yisheng.otheruser_logined"));
		return true;
	}

	/**
	 * Only shows the message as a short toast; it does not touch MyGlobal or any handler.
	 */
	public static void onError(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	//------------------------------------------------------------------------ used by MyHttpConnection$1 / $2
	static String access$000(MyHttpConnection c, String body) {
		return c.parse(body);
	}

	static void access$100(MyHttpConnection c, int state, String content) {
		c.gotoHandler(state, content);
	}

	/**
	 * The type argument is not used; onFailReply reads req_type and apiName from the instance.
	 */
	static void access$200(MyHttpConnection c, JSONObject obj, int type) {
		c.onFailReply(obj);
	}

	static String access$300(MyHttpConnection c, int type) {
		return c.getApiName(type);
	}

	/**
	 * Gives the response handlers the context of the last request(), the same one shapeNewMessage
	 * uses to choose a screen.
	 */
	static Context access$400(MyHttpConnection c) {
		return c.mContext;
	}
}
