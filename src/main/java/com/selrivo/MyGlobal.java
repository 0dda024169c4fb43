/*
 * Application subclass holding process-wide state. getInstance returns the object stored in
 * onCreate; static fields keep screen size, paths, flags and pay request values; instance fields
 * hold the signed-in user, request results and values handed between screens. onCreate sets up
 * crash handling, the emoticon codes, the local database, the image loader and the push manager.
 * Preferences live in one private file, read and written as strings, and helpers list areas from
 * tb_area and turn emoticon codes in text into images.
 */
package com.selrivo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.baidu.mapapi.map.MyLocationData;
import com.calvatec.shequ.items.DoctorItem;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selrivo.db.DBAdapter;
import com.selrivo.util.CrashHandler;
import com.star.item.GuanzuDoctorTalkItem;
import com.star.item.ItemAddress;
import com.star.item.ItemBannerInfo;
import com.star.item.ItemCity;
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
import com.star.item.ItemMedicine;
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
import com.star.item.ItemSplash;
import com.star.item.ItemSuIp;
import com.star.item.ItemTestResult;
import com.star.item.ItemUpdate;
import com.star.item.ServicePrescription;
import com.star.item.TalkItem;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Application object: app-wide state shared by every screen (signed-in user, request results
 * filled by MyHttpConnection, preferences, local database, emoticons).
 */
public class MyGlobal extends Application {

	/**
	 * Set in onCreate; getInstance returns null until the application object has been created.
	 */
	private static MyGlobal instance = null;

	/**
	 * Name of the one preferences file that readHistory, saveHistory and every wrapper around them
	 * use.
	 */
	private static final String PREF_NAME = "pref_yisheng_history";

	//--------------------------------------------------------------------	request parameter / reply keys
	public static final String SESSIONID = "sessionid";
	public static final String INSTALLID = "installId";
	public static final String MSG = "msg";

	//--------------------------------------------------------------------	screen and paths
	public static int SCR_WIDTH = 0;
	/**
	 * MyBaseTabActivity treats SCR_WIDTH above as not set up while it is 0, and then runs the
	 * cache path and unit setup.
	 */
	public static int SCR_HEIGHT = 0;
	public static float SCR_DENSITY = 1.0f;
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	/**
	 * Base directory for cached files; SQActivityMyShuoBianji appends "temp/" directly, so the
	 * value must end with a path separator.
	 */
	public static String cache_path = "";

	//--------------------------------------------------------------------	flags
	public static boolean ISBINGDING = false;
	public static boolean ISSIGN = false;
	public static boolean ISUpdate = false;
	public static boolean INIT_SUCCESS = false;
	public static boolean OFF = false;
	/**
	 * Turns on Println's debug logging; off by default.
	 */
	public static boolean globalFlag = false;

	public static String QUESTION = "";
	public static List<String> QUESTIONS = new ArrayList<String>();
	public static String chattingErrorMsg = "";
	public static String doctorImg = "";
	public static JSONObject jsonObject = new JSONObject();

	// WeChat pay request (filled by the pay-order reply)
	public static String prepayId = "";
	public static String noncestr = "";
	public static String timestamp = "";
	public static String sign = "";

	//--------------------------------------------------------------------	user / doctor
	public UserItem user = null;
	public DoctorItem doctor = new DoctorItem();
	/**
	 * Opened once in onCreate before any screen runs; getCitys queries tb_area through it and
	 * MyUserHelper inserts friends with it.
	 */
	public DBAdapter dbAdp = null;
	/**
	 * Filled in onCreate with the 31 codes em01 to em31; null until then.
	 */
	public String[] emoticons = null;
	/**
	 * An inner-class instance, so its writes go through this application's saveHistory into the
	 * same preference file.
	 */
	public PreferenceUtil dbUtil = new PreferenceUtil();

	//--------------------------------------------------------------------	reply status
	public String status_API = "";
	/**
	 * status_API and the five numbered fields hold reply status strings, and initStatusFlags
	 * resets all six along with status_Flag. The handlers shown read status_API, treat "1" as
	 * success and "-7" as the account being used elsewhere, and clear it after reading.
	 */
	public String status_API0 = "";
	public String status_API1 = "";
	public String status_API2 = "";
	public String status_API3 = "";
	public String status_API4 = "";
	public boolean status_Flag = false;

	//--------------------------------------------------------------------	push payload
	public String PUSH_TYPE = "";
	public String kind = "";
	public String Idx = "";
	public String chat_wenIdx = "";
	public String chat_doctorIdx = "";
	public String chat_friendIdx = "";
	public String chat_qunIdx = "";
	public String chat_qunName = "";
	public String push_talkIdx = "";
	public String constIdx = "";
	public String newsIdx = "";
	public String paperIdx = "";
	public String gong_doctorIdx = "";
	public String gong_doctorName = "";

	//--------------------------------------------------------------------	reply values
	public String apkContent = "";
	public String apkPath = "";
	public String apkVersion = "";
	public String splashUrl = "";
	public String userIntegral = "";
	public String totalMoney = "";
	public String totalMoney1 = "";
	public String shareCount = "";
	public String isFavor = "";
	public String orderIdx = "";
	public String wenIdx = "";
	public String commIdx = "";
	public String createdQunID = "";
	public String newFenzuID = "";
	public String newLevel = "";
	public String newTime = "";
	public String constTitle = "";
	public String contentShare = "";
	public String okFruit = "";
	public String noFruit = "";
	public String okDrugFood = "";
	public String noDrugFood = "";
	public String okEatRecipe = "";
	public String okDrugFoodIdxs = "";
	public String noDrugFoodIdxs = "";
	public String okEatRecipeIdxs = "";
	public String timeUserString = "";
	public String timeDoctorString = "";
	public String timeQunString = "";
	public String tmpActiveCount = "";
	public String tmpUserIdx = "";
	public boolean user_isLike = false;
	public boolean user_isCollection = false;
	public boolean user_isCollection_doctor = false;
	public boolean isload = false;
	public boolean isAutologs = false;

	//--------------------------------------------------------------------	values passed between screens
	public String symptom = "";
	public String symptom1 = "";
	public String symptom2 = "";
	public String symptom3 = "";
	public String symptom4 = "";
	public String symptom5 = "";
	public String symptom6 = "";
	public String symptom7 = "";
	public String symptom8 = "";
	public int currentTizhiStep = 0;
	public boolean step2_normal = false;
	public String tmp_Phone = "";
	public String tmpAddr = "";
	public String doctorIdx = "";
	public long serviceIdx = 0;
	/**
	 * Which screen asked for a WeChat payment; WXPayEntryActivity copies it into the completion
	 * broadcast as "whyZhifu".
	 */
	public int whyZhifu = 0;
	public String dingdanBuyIdx = "";
	public String dingdanDrugIdx = "";
	public String dingdanResultNum = "";
	public String myJungShang = "";
	public String enterGroupName = "";
	public String enterGroupCount = "";
	public String lastCommContent = "";
	public String lastCommUserName = "";
	public ArrayList<PinglunItem> arrayPinglun = new ArrayList<PinglunItem>();	// comments of one friend-circle post (148)
	public long townID = -1;
	public MyLocationData locData = null;

	//--------------------------------------------------------------------	single items
	public ItemSplash itemSplsh = null;
	public ItemUpdate itemUpdate = null;
	public ItemBannerInfo sel_banner = null;
	public ItemServiceIntro itemServiceIntro = null;
	public ItemServiceForDoctor itemServiceForDoctor = null;
	public ItemService itemService = null;
	public ItemMessage sendBackMessage = null;
	public ItemDoctorResult itemDoctorResult = null;
	public ItemRecipe itemRecipe = null;
	public ItemDoctorSimpleInfo doctorInfo = null;
	public ItemDoctorEvaluateInfo evaluationInfo = null;
	/**
	 * Unlike most single items, tmpAddress and tmpFamily start as empty objects rather than null.
	 */
	public ItemAddress tmpAddress = new ItemAddress();
	public ItemGongyiBaoming tmpBaoming = null;
	public ItemFamilyMember tmpFamily = new ItemFamilyMember();
	public ItemDuiHuan tmpGoods = null;
	public ItemPYQComment tmpPYQItem = null;
	public ItemCommentReply tmpReplyItem = null;
	public ItemComment comment = null;
	public GuanzuDoctorTalkItem talk1 = null;
	public ItemPayReult itemPayReult = null;
	public ItemDoctorList histoServiceItem = null;
	public ItemShare itemShare = null;
	public ItemDrugStore itemDrugStore = null;
	public ItemOrderSheet itemOrderSheet = null;
	public ItemQun qunItem = null;
	public ItemFriend myFriend = null;
	public GroupInfoItem groupInfo = null;

	//--------------------------------------------------------------------	result lists
	public ArrayList<ItemTestResult> itemTestResult = new ArrayList<ItemTestResult>();
	public List<String> itemDcotorGoodAt = new ArrayList<String>();
	public ArrayList<GuanzuDoctorTalkItem> array_Talk1 = new ArrayList<GuanzuDoctorTalkItem>();
	public ArrayList<GuanzuDoctorTalkItem> array_Talk2 = new ArrayList<GuanzuDoctorTalkItem>();
	public ArrayList<GuanzuDoctorTalkItem> array_Talk3 = new ArrayList<GuanzuDoctorTalkItem>();
	public ArrayList<GuanzuDoctorTalkItem> arrayDoctorTalk1 = new ArrayList<GuanzuDoctorTalkItem>();
	public ArrayList<ItemAddress> arrayAddress = new ArrayList<ItemAddress>();
	public ArrayList<ItemBannerInfo> arrayBanner = new ArrayList<ItemBannerInfo>();
	public ArrayList<ItemBannerInfo> arrayBanner2 = new ArrayList<ItemBannerInfo>();
	public ArrayList<ItemBannerInfo> arrayBanner3 = new ArrayList<ItemBannerInfo>();
	public ArrayList<ItemBannerInfo> arrayBanner4 = new ArrayList<ItemBannerInfo>();
	public ArrayList<ItemBannerInfo> arrayBannerPage = new ArrayList<ItemBannerInfo>();
	public ArrayList<ItemBannerInfo> arrayHotPage = new ArrayList<ItemBannerInfo>();
	public ArrayList<ItemBannerInfo> arrayHotList = new ArrayList<ItemBannerInfo>();
	public ArrayList<ItemMedicine> arrayChinese = new ArrayList<ItemMedicine>();
	public ArrayList<ItemMedicine> arrayWestern = new ArrayList<ItemMedicine>();
	public ArrayList<ItemCity> arrayCity1 = new ArrayList<ItemCity>();
	public ArrayList<ItemCity> arrayCity2 = new ArrayList<ItemCity>();
	public ArrayList<ItemCity> arrayCity3 = new ArrayList<ItemCity>();
	public ArrayList<ItemComment> arrayComment = new ArrayList<ItemComment>();
	public ArrayList<ItemCommentReply> arrayReply = new ArrayList<ItemCommentReply>();
	public ArrayList<ItemDoctorList> arrayDemptDoctor = new ArrayList<ItemDoctorList>();
	public ArrayList<ItemDoctorList> arrayDemptDoctorTeam = new ArrayList<ItemDoctorList>();
	public ArrayList<ItemDoctorList> arrayDoctorRecommend = new ArrayList<ItemDoctorList>();
	public ArrayList<ItemDoctorList> arrayItemDoctor = new ArrayList<ItemDoctorList>();
	public ArrayList<ItemDoctorList> arrayMyServiceHistory = new ArrayList<ItemDoctorList>();
	public ArrayList<ItemDoctorList> arrayService = new ArrayList<ItemDoctorList>();
	// request 49 fills it with ItemDoctorSimpleInfo (ActivityOnlineDoctor, ActivityMain),
	// request 33 with ItemDoctorList (FragmentMyDoctor)
	@SuppressWarnings("rawtypes")
	public ArrayList arrayOnlineDoctor = new ArrayList();
	public ArrayList<ItemDoctorEvaluateInfo> arrayDoctorEvaluateInfo = new ArrayList<ItemDoctorEvaluateInfo>();
	public ArrayList<ItemDoctorSimpleInfo> arrayDoctorSimpleInfo = new ArrayList<ItemDoctorSimpleInfo>();
	public ArrayList<ItemDrugStoreEvaluation> arrayDrugEvaluation = new ArrayList<ItemDrugStoreEvaluation>();
	public ArrayList<ItemDrugStore> arrayDrugStore = new ArrayList<ItemDrugStore>();
	public ArrayList<ItemDuiHuan> arrayDuihuan = new ArrayList<ItemDuiHuan>();
	public ArrayList<ItemDuiHuan> arrayDuihuan1 = new ArrayList<ItemDuiHuan>();
	public ArrayList<ItemEvaluateInfo> arrayEval = new ArrayList<ItemEvaluateInfo>();
	public ArrayList<ItemFamilyMember> arrayFamilyMember = new ArrayList<ItemFamilyMember>();
	public ArrayList<ItemFenzu> arrayFenzuDB = new ArrayList<ItemFenzu>();
	public ArrayList<ItemFriend> arrayFriend = new ArrayList<ItemFriend>();
	/**
	 * Friends parsed from a reply and waiting to be stored; MyUserHelper writes each one to the
	 * database and then clears the list.
	 */
	public ArrayList<ItemFriend> arrayFriendDB = new ArrayList<ItemFriend>();
	public ArrayList<ItemFriendMessage> arrayFriendMsg = new ArrayList<ItemFriendMessage>();
	public ArrayList<ItemGijung> arrayGijung = new ArrayList<ItemGijung>();
	public ArrayList<ItemGradeInfo> arrayGradeInfo = new ArrayList<ItemGradeInfo>();
	public ArrayList<ItemGongZhongMessage> arrayGZMsg = new ArrayList<ItemGongZhongMessage>();
	public ArrayList<ItemDepartment> arrayItemDepartment = new ArrayList<ItemDepartment>();
	public ArrayList<ItemMyElectronicMR> arrayItemIllIntro = new ArrayList<ItemMyElectronicMR>();
	public ArrayList<ItemMyElectronicMR> arrayMyElectronicMR = new ArrayList<ItemMyElectronicMR>();
	public ArrayList<ItemMessage> arrayMessageItem = new ArrayList<ItemMessage>();
	public ArrayList<ItemMessage> arrayMessageNotItem = new ArrayList<ItemMessage>();
	public ArrayList<ItemNews> arrayNews = new ArrayList<ItemNews>();
	public ArrayList<ItemNewsEvaluateInfo> arrayNewsEvaluate = new ArrayList<ItemNewsEvaluateInfo>();
	public ArrayList<ItemOrderSheet> arrayOrderSheet = new ArrayList<ItemOrderSheet>();
	public ArrayList<ItemOrderSheet> arrayOrderSheet0 = new ArrayList<ItemOrderSheet>();
	public ArrayList<ItemOrderSheet> arrayOrderSheet1 = new ArrayList<ItemOrderSheet>();
	public ArrayList<ItemOrderSheet> arrayOrderSheet2 = new ArrayList<ItemOrderSheet>();
	public ArrayList<ItemOrderSheet> arrayOrderSheet3 = new ArrayList<ItemOrderSheet>();
	public ArrayList<ItemDoctorPaper> arrayPaper = new ArrayList<ItemDoctorPaper>();
	public ArrayList<ServicePrescription> arrayPrescription = new ArrayList<ServicePrescription>();
	public ArrayList<ItemQun> arrayQunDB = new ArrayList<ItemQun>();
	public ArrayList<ItemServiceInfo> arrayService1 = new ArrayList<ItemServiceInfo>();
	public ArrayList<ItemSuIp> arraySuIp = new ArrayList<ItemSuIp>();
	/**
	 * Holds the newly posted talk that the friend-circle lists add after SQActivityMyShuoBianji's
	 * insert broadcast.
	 */
	public ArrayList<TalkItem> arrayTalk1 = new ArrayList<TalkItem>();
	public ArrayList<ItemXiaoxi> arrayXiaoxi = new ArrayList<ItemXiaoxi>();

	//--------------------------------------------------------------------	getInstance
	public static MyGlobal getInstance() {
		// Returns the object stored in onCreate, so callers such as MyUserHelper and getCitys
		// depend on the application having been created.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so anything that calls getInstance during the rest of startup already
		// finds it.
		instance = this;

		CrashHandler.getInstance().init(getApplicationContext());

		// 31 codes: i = 0 gives "em01" and i = 30 gives "em31", the two-digit form that
		// GetSendText matches.
		emoticons = new String[31];
		for (int i = 0; i < emoticons.length; i++) {
			emoticons[i] = String.format("em%02d", i + 1);
		}

		dbAdp = new DBAdapter(this);
		dbAdp.open();
		// a new process runs no screen yet: ActivitySplash marks the app alive for NotifyActionActivity
		saveHistory("yisheng_app_alive", "0");

		// The shared image loader must be initialised before any screen displays an image through
		// ImageLoader.getInstance(), including UIBaseActivity's field.
		initImageLoader(getApplicationContext());
		com.igexin.sdk.PushManager.getInstance().initialize(this);
	}

	private void initImageLoader(Context context) {
		// Loads run below normal thread priority, newest request first (LIFO), with one decoded
		// size per image in memory and MD5-based file names on disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// ImageLoader.getInstance() returns one shared loader, so this configuration applies to
		// every screen that uses it.
		ImageLoader.getInstance().init(config);
	}

	//--------------------------------------------------------------------	preferences
	public String readHistory(String strKey) {
		// Mode 0 keeps the file private to the app; a missing key reads as "" rather than null.
		SharedPreferences pref = getSharedPreferences(PREF_NAME, 0);
		return pref.getString(strKey, "");
	}

	public void saveHistory(String strKey, String strValue) {
		// Null becomes "", matching what readHistory returns for a missing key.
		if (strValue == null) strValue = "";
		SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, 0).edit();
		editor.putString(strKey, strValue);
		// commit writes synchronously, so a read right after this returns sees the new value.
		editor.commit();
	}

	public void writePreference(String strKey, String strValue) {
		// Alias of saveHistory: same file, same keys.
		saveHistory(strKey, strValue);
	}

	// preference writer handed out as dbUtil
	public class PreferenceUtil {
		public void savePreference(String strKey, String strValue) {
			saveHistory(strKey, strValue);
		}
	}

	// keeps the last chat id under a per-doctor key (e.g. "serviiceId_<doctorIdx>")
	public void saveChattingId(String strKey, String chattingId) {
		// A null or empty key is ignored; a null chat id is stored as "" by saveHistory.
		if (strKey == null || strKey.equals("")) return;
		saveHistory(strKey, chattingId);
	}

	//--------------------------------------------------------------------	status
	public void initStatusFlags() {
		// Puts every reply status field back to its initial empty or false value.
		status_API = "";
		status_API0 = "";
		status_API1 = "";
		status_API2 = "";
		status_API3 = "";
		status_API4 = "";
		status_Flag = false;
	}

	public void Println(String str) {
		// Logs only while the static globalFlag is on; "" + str turns a null into the text "null"
		// instead of failing.
		if (globalFlag) Log.d("MyGlobal", "" + str);
	}

	//--------------------------------------------------------------------	user info (reply of "my profile")
	public void getUserDataInfo(String result) {
		// JSONValue.parse gives null or a non-object for text that is not a JSON object, and the
		// method then returns without touching user.
		Object obj = JSONValue.parse(result);
		if (!(obj instanceof JSONObject)) return;
		JSONObject json = (JSONObject) obj;
		// The profile comes from "user", else from "data", else the whole object: for
		// {"data":{...}} the inner object is used.
		Object data = json.get("user");
		if (!(data instanceof JSONObject)) data = json.get("data");
		if (!(data instanceof JSONObject)) data = json;
		// An existing user object is updated in place; a new one is made only when none is loaded.
		if (user == null) user = new UserItem();
		user.setPropertys((JSONObject) data);
	}

	//--------------------------------------------------------------------	areas (tb_area)
	public static ArrayList<ItemCity> getCitys(long parentIdx) {
		ArrayList<ItemCity> list = new ArrayList<ItemCity>();
		// Rows whose parentIdx matches, ordered by areaIdx, with the id bound as a parameter;
		// get_city_info uses a province's id to get its cities and a city's id to get its
		// districts.
		Cursor cursor = getInstance().dbAdp.execQuery("SELECT * FROM tb_area WHERE parentIdx=? ORDER BY areaIdx", new String[] { String.valueOf(parentIdx) });
		// A null cursor gives an empty list, never null.
		if (cursor == null) return list;
		while (cursor.moveToNext()) {
			ItemCity item = new ItemCity();
			// Columns are looked up by name, so the column order of tb_area does not matter here.
			item.setAreaIdx(cursor.getLong(cursor.getColumnIndex("areaIdx")));
			item.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
			item.setParentIdx(cursor.getLong(cursor.getColumnIndex("parentIdx")));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	// refills arrayCity3 with the districts of the cityIdx-th city of the provinceIdx-th province (positions)
	public void get_city_info(int provinceIdx, int cityIdx) {
		// Cleared first, so an out-of-range position leaves arrayCity3 empty instead of holding
		// the previous districts.
		arrayCity3.clear();
		if (provinceIdx < 0 || provinceIdx >= arrayCity1.size()) return;
		// Two queries: provinceIdx 2 picks the third entry of arrayCity1 and loads its cities,
		// then the entry at cityIdx supplies the parent id whose rows fill arrayCity3.
		ArrayList<ItemCity> cities = getCitys(arrayCity1.get(provinceIdx).getAreaIdx());
		if (cityIdx < 0 || cityIdx >= cities.size()) return;
		arrayCity3.addAll(getCitys(cities.get(cityIdx).getAreaIdx()));
	}

	//--------------------------------------------------------------------	emoticons
	// emoticon codes ("em01".."em31") in the text are shown as their drawables
	public SpannableStringBuilder GetSendText(Context context, String text) {
		// Null text gives an empty builder. Otherwise each match of "em" plus two digits that has
		// a drawable of that name gets an image span.
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		if (text == null) return sb;
		Matcher m = Pattern.compile("em[0-9]{2}").matcher(text);
		// 20 dp rounded to pixels: at density 1.5 that is 30 + 0.5 = 30.5, cast down to 30.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		// find continues after each match, so adjacent codes such as em01em02 each get their own
		// span.
		while (m.find()) {
			int id = context.getResources().getIdentifier(m.group(), "drawable", context.getPackageName());
			// A code with no drawable of that name stays as plain text.
			if (id == 0) continue;
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			// In "hi em05" the match runs from index 3 to 7, so those four characters show the
			// em05 drawable, 30 px square at density 1.5.
			sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
