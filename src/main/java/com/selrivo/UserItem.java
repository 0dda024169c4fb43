/*
 * Holds the signed-in user's profile and session values in memory and mirrors them into one
 * private SharedPreferences file named by PREF_USERINFO_NAME. Each setter updates its field and at
 * once writes the same value under its own key through saveHistory. saveAllValueHistory and
 * readAllValueHistory copy the whole set out and back in one pass. setPropertys feeds a parsed
 * JSON object through those setters, so each key it finds is both held and persisted. recycle
 * blanks only the in-memory copy and removeAllValuesHistory blanks only the stored copy, so a full
 * reset needs both.
 */
package com.selrivo;

import android.content.SharedPreferences;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import org.json.simple.JSONObject;

public class UserItem {
    /**
     * Static hook checked at the top of many methods. When it is non-null, the call goes to its
     * _access$dispatch with a method signature string and the arguments, and the local body is
     * skipped. Because it is static, setting it redirects every instance at once.
     */
    public static transient volatile IncrementalChange $change;
    public static final String LOGIN_TYPE_PHONE = "4";
    public static final String LOGIN_TYPE_QQ = "3";
    public static final String LOGIN_TYPE_SINNA = "2";
    public static final String LOGIN_TYPE_WEIXIN = "1";
    /**
     * The key for the login kind is blanked by removeAllValuesHistory but is not written anywhere
     * in this class.
     */
    public static final String PREF_KEY_THIRD_LOGIN_KIND = "pref_key_login_kind";
    private static final String PREF_KEY_USER_BIRTHDAY = "pref_key_user_birthday";
    private static final String PREF_KEY_USER_EMAIL = "pref_key_user_email";
    private static final String PREF_KEY_USER_IDX = "pref_key_user_idx";
    private static final String PREF_KEY_USER_INSTALLID = "pref_key_user_installid";
    private static final String PREF_KEY_USER_INTEGRATION = "pref_key_user_integration";
    private static final String PREF_KEY_USER_NAME = "pref_key_user_name";
    /**
     * PREF_KEY_USER_OPENID and PREF_KEY_USER_THIRD_NAME have no matching field, and
     * readAllValueHistory never loads them, so code reaches them only through readHistory and
     * saveHistory.
     */
    public static final String PREF_KEY_USER_OPENID = "pref_key_user_openid";
    public static final String PREF_KEY_USER_PHONE = "pref_key_user_phone";
    private static final String PREF_KEY_USER_PHOTO = "pref_key_user_photo";
    public static final String PREF_KEY_USER_SECRETKEY = "pref_key_user_secretkey";
    private static final String PREF_KEY_USER_SERTID = "pref_key_user_sertId";
    private static final String PREF_KEY_USER_SESSIONID = "pref_key_user_sessionid";
    private static final String PREF_KEY_USER_SEX = "pref_key_user_sex";
    public static final String PREF_KEY_USER_THIRD_NAME = "pref_key_user_third_name";
    /**
     * Name of the single preferences file that every read and write here opens, always with mode
     * 0, which is Context.MODE_PRIVATE.
     */
    private static final String PREF_USERINFO_NAME = "pref_yisheng_userinfo";
    private static final String PREF_KEY_USER_ACTIVECOUNT = "pref_key_user_activecount";
    private static final String PREF_KEY_USER_PARENTIDX = "pref_key_user_parentidx";
    private static final String PREF_KEY_USER_GRADEIDX = "pref_key_user_gradeidx";
    private static final String PREF_KEY_USER_INTEGRAL = "pref_key_user_integral";
    private static final String PREF_KEY_USER_PASS = "pref_key_user_pass";
    private static final String PREF_KEY_USER_ISACTIVE = "pref_key_user_isactive";
    /**
     * User type codes as strings; no field in this class holds a user type.
     */
    public static final String USER_TYPE_DOCTOR = "1";
    public static final String USER_TYPE_PATIENT = "0";
    public static final long serialVersionUID = 0;
    /**
     * Core profile and session fields. initFields sets the strings to the empty string and the two
     * longs to 0, so getters return the empty string rather than null before any data arrives.
     */
    private String installId;
    /**
     * Persisted as decimal text, for example 120 becomes "120", and parsed back with Long.valueOf.
     */
    private long integration;
    private String secretKey;
    private String sertId;
    private String sessionid;
    private String userBirthday;
    private String userEmail;
    private String userIdx;
    private String userName;
    private String userPhone;
    private String userPhoto;
    /**
     * Kept as a long because setPropertys takes it from a JSON number; persisted as decimal text.
     */
    private long userSex;
    // community id of the user (the server's userIdx, set at login)
    private String activeCount = "";
    // account of the family head ("0" or "" = this is the main account)
    private String parentIdx = "";
    /**
     * These fields get their starting values from initializers here rather than from initFields.
     * recycle resets them too, and their accessors have no $change check.
     */
    private String userGradeIdx = "";
    private String userIntegral = "";
    private String userPass = "";
    /**
     * Persisted as decimal text such as "1" and parsed back with Integer.valueOf by
     * readAllValueHistory.
     */
    private int isActive = 0;

    public String getSertId() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getSertId.()Ljava/lang/String;", this);
        }
        return this.sertId;
    }

    /**
     * A null argument leaves the field as it was but still writes the empty string, because
     * saveHistory maps null to the empty string. So after setSertId(null) and then
     * readAllValueHistory, sertId reads empty. Every String setter below follows this same
     * pattern.
     */
    public void setSertId(String sertId) {
        if (this.$change != null) {
            this.$change._access$dispatch("setSertId.(Ljava/lang/String;)V", this, sertId);
            return;
        }
        if (sertId != null) {
            this.sertId = sertId;
        }
        saveHistory(PREF_KEY_USER_SERTID, sertId);
    }

    /**
     * Copies each key present in obj through its setter, so each copied value is also committed to
     * preferences, one commit per key. Absent or null keys are skipped, which leaves the old value
     * both in memory and on disk; a null obj does nothing.
     */
    public void setPropertys(JSONObject obj) {
        if (this.$change != null) {
            this.$change._access$dispatch("setPropertys.(Lorg/json/simple/JSONObject;)V", this, obj);
        } else if (obj != null) {
            if (obj.get("userIdx") != null) {
                // userIdx must arrive as a Long, which is what json-simple produces for integers,
                // or the cast throws ClassCastException. The number then becomes decimal text, for
                // example 1024 becomes "1024".
                setUserIdx(String.valueOf((Long) obj.get("userIdx")));
            }
            if (obj.get("userName") != null) {
                setUserName((String) obj.get("userName"));
            }
            if (obj.get("userPhone") != null) {
                setUserPhone((String) obj.get("userPhone"));
            }
            if (obj.get("userPhoto") != null) {
                setUserPhoto((String) obj.get("userPhoto"));
            }
            if (obj.get("userEmail") != null) {
                setUserEmail((String) obj.get("userEmail"));
            }
            if (obj.get("secretKey") != null) {
                setSecretKey((String) obj.get("secretKey"));
            }
            if (obj.get("sessionid") != null) {
                setSessionid((String) obj.get("sessionid"));
            }
            if (obj.get("integration") != null) {
                // integration must also be a Long. A JSON value such as 12.5 parses as a Double
                // and would fail this cast.
                setIntegration(((Long) obj.get("integration")).longValue());
            }
            if (obj.get("sertId") != null) {
                // sertId goes through String.valueOf instead of a cast, so a number such as 77 is
                // accepted and stored as "77".
                setSertId(String.valueOf(obj.get("sertId")));
            }
            if (obj.get("userBirthday") != null) {
                setUserBirthday((String) obj.get("userBirthday"));
            }
            if (obj.get("userSex") != null) {
                // Passed still boxed; setUserSex unboxes it only after its own null check.
                setUserSex((Long) obj.get("userSex"));
            }
            if (obj.get("userEmail") != null) {
                setUserEmail((String) obj.get("userEmail"));
            }
            if (obj.get("installId") != null) {
                setInstallId((String) obj.get("installId"));
            }
        }
    }

    /**
     * Blanks every field in memory, including the six that initFields does not touch, but writes
     * nothing to preferences. Pair it with removeAllValuesHistory to clear the stored copy too, or
     * a later readAllValueHistory brings the old values back.
     */
    public void recycle() {
        if (this.$change != null) {
            this.$change._access$dispatch("recycle.()V", this);
            return;
        }
        this.userIdx = "";
        this.userName = "";
        this.userEmail = "";
        this.userPhone = "";
        this.userPhoto = "";
        this.userSex = 0;
        this.userBirthday = "";
        this.sertId = "";
        this.installId = "";
        this.sessionid = "";
        this.integration = 0;
        this.secretKey = "";
        this.activeCount = "";
        this.parentIdx = "";
        this.userGradeIdx = "";
        this.userIntegral = "";
        this.userPass = "";
        this.isActive = 0;
    }

    /**
     * The dispatch result is cast to Number and unboxed, so any numeric box returned by $change
     * works here.
     */
    public long getIntegration() {
        if (this.$change != null) {
            return ((Number) this.$change._access$dispatch("getIntegration.()J", this)).longValue();
        }
        return this.integration;
    }

    /**
     * Writes one key and commits at once, opening the preferences file anew on each call. A null
     * value is stored as the empty string, so readHistory cannot tell a cleared key from one never
     * written.
     */
    public static void saveHistory(String key, String value) {
        if ($change != null) {
            $change._access$dispatch("saveHistory.(Ljava/lang/String;Ljava/lang/String;)V", key, value);
            return;
        }
        if (value == null) {
            value = "";
        }
        SharedPreferences historyPreferences = MyGlobal.getInstance().getSharedPreferences(PREF_USERINFO_NAME, 0);
        // If the file cannot be opened, the write is skipped without any signal to the caller.
        if (historyPreferences != null) {
            SharedPreferences.Editor editor = historyPreferences.edit();
            editor.putString(key, value);
            // commit writes synchronously and returns a boolean that is ignored here.
            editor.commit();
        }
    }

    /**
     * Returns the stored string for key, or the empty string when the key is missing or the file
     * cannot be opened.
     */
    public static String readHistory(String key) {
        if ($change != null) {
            return (String) $change._access$dispatch("readHistory.(Ljava/lang/String;)Ljava/lang/String;", key);
        }
        String str = "";
        SharedPreferences historyPreferences = MyGlobal.getInstance().getSharedPreferences(PREF_USERINFO_NAME, 0);
        return historyPreferences != null ? historyPreferences.getString(key, str) : str;
    }

    /**
     * Writes all eighteen persisted fields in one editor and one commit, so they land together
     * rather than key by key. The two longs and isActive are turned into decimal text first.
     */
    public void saveAllValueHistory() {
        if (this.$change != null) {
            this.$change._access$dispatch("saveAllValueHistory.()V", this);
            return;
        }
        SharedPreferences mySharedPreferences = MyGlobal.getInstance().getSharedPreferences(PREF_USERINFO_NAME, 0);
        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(PREF_KEY_USER_IDX, this.userIdx);
            editor.putString(PREF_KEY_USER_NAME, this.userName);
            editor.putString(PREF_KEY_USER_PHOTO, this.userPhoto);
            editor.putString(PREF_KEY_USER_PHONE, this.userPhone);
            editor.putString(PREF_KEY_USER_EMAIL, this.userEmail);
            editor.putString(PREF_KEY_USER_SEX, String.valueOf(this.userSex));
            editor.putString(PREF_KEY_USER_BIRTHDAY, this.userBirthday);
            editor.putString(PREF_KEY_USER_SERTID, this.sertId);
            editor.putString(PREF_KEY_USER_INSTALLID, this.installId);
            editor.putString(PREF_KEY_USER_SESSIONID, this.sessionid);
            editor.putString(PREF_KEY_USER_SECRETKEY, this.secretKey);
            editor.putString(PREF_KEY_USER_INTEGRATION, String.valueOf(this.integration));
            editor.putString(PREF_KEY_USER_ACTIVECOUNT, this.activeCount);
            editor.putString(PREF_KEY_USER_PARENTIDX, this.parentIdx);
            editor.putString(PREF_KEY_USER_GRADEIDX, this.userGradeIdx);
            editor.putString(PREF_KEY_USER_INTEGRAL, this.userIntegral);
            editor.putString(PREF_KEY_USER_PASS, this.userPass);
            editor.putString(PREF_KEY_USER_ISACTIVE, String.valueOf(this.isActive));
            editor.commit();
        }
    }

    /**
     * Loads every field written by saveAllValueHistory from the same file, defaulting missing
     * strings to the empty string. The three numeric fields are parsed only when their stored text
     * is non-empty. A blank entry, such as one left by removeAllValuesHistory, therefore keeps the
     * current in-memory number instead of throwing. Text that is not a number makes Long.valueOf
     * or Integer.valueOf throw NumberFormatException.
     */
    public void readAllValueHistory() {
        if (this.$change != null) {
            this.$change._access$dispatch("readAllValueHistory.()V", this);
            return;
        }
        String str = "";
        SharedPreferences mySharedPreferences = MyGlobal.getInstance().getSharedPreferences(PREF_USERINFO_NAME, 0);
        if (mySharedPreferences != null) {
            this.userIdx = mySharedPreferences.getString(PREF_KEY_USER_IDX, str);
            this.userName = mySharedPreferences.getString(PREF_KEY_USER_NAME, str);
            this.userPhoto = mySharedPreferences.getString(PREF_KEY_USER_PHOTO, str);
            this.userPhone = mySharedPreferences.getString(PREF_KEY_USER_PHONE, str);
            this.userEmail = mySharedPreferences.getString(PREF_KEY_USER_EMAIL, str);
            this.userBirthday = mySharedPreferences.getString(PREF_KEY_USER_BIRTHDAY, str);
            // The key is read twice, once to test and once to parse. For example, a stored "2"
            // sets userSex to 2, while an empty entry leaves userSex unchanged.
            if (!str.equals(mySharedPreferences.getString(PREF_KEY_USER_SEX, str))) {
                this.userSex = Long.valueOf(mySharedPreferences.getString(PREF_KEY_USER_SEX, str));
            }
            this.installId = mySharedPreferences.getString(PREF_KEY_USER_INSTALLID, str);
            this.sessionid = mySharedPreferences.getString(PREF_KEY_USER_SESSIONID, str);
            this.secretKey = mySharedPreferences.getString(PREF_KEY_USER_SECRETKEY, str);
            this.sertId = mySharedPreferences.getString(PREF_KEY_USER_SERTID, str);
            this.activeCount = mySharedPreferences.getString(PREF_KEY_USER_ACTIVECOUNT, str);
            this.parentIdx = mySharedPreferences.getString(PREF_KEY_USER_PARENTIDX, str);
            this.userGradeIdx = mySharedPreferences.getString(PREF_KEY_USER_GRADEIDX, str);
            this.userIntegral = mySharedPreferences.getString(PREF_KEY_USER_INTEGRAL, str);
            this.userPass = mySharedPreferences.getString(PREF_KEY_USER_PASS, str);
            if (!str.equals(mySharedPreferences.getString(PREF_KEY_USER_ISACTIVE, str))) {
                this.isActive = Integer.valueOf(mySharedPreferences.getString(PREF_KEY_USER_ISACTIVE, str));
            }
            // integration is parsed last. If isActive or userSex threw above, the string fields
            // are already loaded but integration keeps its old value.
            if (!str.equals(mySharedPreferences.getString(PREF_KEY_USER_INTEGRATION, str))) {
                this.integration = Long.valueOf(mySharedPreferences.getString(PREF_KEY_USER_INTEGRATION, str));
            }
        }
    }

    /**
     * Overwrites each key with the empty string rather than removing it, with one commit per key.
     * It also blanks the login-kind and openid keys that saveAllValueHistory never writes.
     * In-memory fields are left unchanged.
     */
    public void removeAllValuesHistory() {
        if (this.$change != null) {
            this.$change._access$dispatch("removeAllValuesHistory.()V", this);
            return;
        }
        saveHistory(PREF_KEY_USER_IDX, "");
        saveHistory(PREF_KEY_USER_NAME, "");
        saveHistory(PREF_KEY_USER_PHOTO, "");
        saveHistory(PREF_KEY_USER_PHONE, "");
        saveHistory(PREF_KEY_USER_EMAIL, "");
        saveHistory(PREF_KEY_USER_SEX, "");
        saveHistory(PREF_KEY_USER_BIRTHDAY, "");
        saveHistory(PREF_KEY_USER_INSTALLID, "");
        saveHistory(PREF_KEY_USER_SERTID, "");
        saveHistory(PREF_KEY_USER_SESSIONID, "");
        saveHistory(PREF_KEY_USER_SECRETKEY, "");
        saveHistory(PREF_KEY_USER_INTEGRATION, "");
        saveHistory(PREF_KEY_THIRD_LOGIN_KIND, "");
        saveHistory(PREF_KEY_USER_OPENID, "");
        saveHistory(PREF_KEY_USER_ACTIVECOUNT, "");
        saveHistory(PREF_KEY_USER_PARENTIDX, "");
        saveHistory(PREF_KEY_USER_GRADEIDX, "");
        saveHistory(PREF_KEY_USER_INTEGRAL, "");
        saveHistory(PREF_KEY_USER_PASS, "");
        saveHistory(PREF_KEY_USER_ISACTIVE, "");
    }

    /**
     * Runs initFields so a new item starts with empty strings and zeros before any load from
     * preferences.
     */
    public UserItem() {
        initFields();
    }

    public String getActiveCount() {
        return this.activeCount;
    }

    /**
     * Has no $change check, unlike the older setters, but it keeps the same null rule: the field
     * is kept, while the stored value becomes the empty string.
     */
    public void setActiveCount(String activeCount) {
        if (activeCount != null) {
            this.activeCount = activeCount;
        }
        saveHistory(PREF_KEY_USER_ACTIVECOUNT, activeCount);
    }

    public String getParentIdx() {
        return this.parentIdx;
    }

    public void setParentIdx(String parentIdx) {
        if (parentIdx != null) {
            this.parentIdx = parentIdx;
        }
        saveHistory(PREF_KEY_USER_PARENTIDX, parentIdx);
    }

    public String getUserGradeIdx() {
        return this.userGradeIdx;
    }

    public void setUserGradeIdx(String userGradeIdx) {
        if (userGradeIdx != null) {
            this.userGradeIdx = userGradeIdx;
        }
        saveHistory(PREF_KEY_USER_GRADEIDX, userGradeIdx);
    }

    public String getUserIntegral() {
        return this.userIntegral;
    }

    public void setUserIntegral(String userIntegral) {
        if (userIntegral != null) {
            this.userIntegral = userIntegral;
        }
        saveHistory(PREF_KEY_USER_INTEGRAL, userIntegral);
    }

    /**
     * This class has no getter for userPass; the value comes back only through readAllValueHistory
     * or readHistory.
     */
    public void setUserPass(String userPass) {
        if (userPass != null) {
            this.userPass = userPass;
        }
        saveHistory(PREF_KEY_USER_PASS, userPass);
    }

    /**
     * A primitive has no null case. The int is stored as decimal text, for example 1 becomes "1".
     */
    public void setIsActive(int isActive) {
        this.isActive = isActive;
        saveHistory(PREF_KEY_USER_ISACTIVE, String.valueOf(isActive));
    }

    public String getUserIdx() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getUserIdx.()Ljava/lang/String;", this);
        }
        return this.userIdx;
    }

    public String getSessionId() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getSessionId.()Ljava/lang/String;", this);
        }
        return this.sessionid;
    }

    public String getUserEmail() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getUserEmail.()Ljava/lang/String;", this);
        }
        return this.userEmail;
    }

    public String getUserName() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getUserName.()Ljava/lang/String;", this);
        }
        return this.userName;
    }

    public String getUserPhone() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getUserPhone.()Ljava/lang/String;", this);
        }
        return this.userPhone;
    }

    public String getUserPhoto() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getUserPhoto.()Ljava/lang/String;", this);
        }
        return this.userPhoto;
    }

    public String getUserBirthday() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getUserBirthday.()Ljava/lang/String;", this);
        }
        return this.userBirthday;
    }

    public long getUserSex() {
        if (this.$change != null) {
            return ((Number) this.$change._access$dispatch("getUserSex.()J", this)).longValue();
        }
        return this.userSex;
    }

    public String getInstallId() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getInstallId.()Ljava/lang/String;", this);
        }
        return this.installId;
    }

    /**
     * setPropertys passes the decimal text of the JSON number here.
     */
    public void setUserIdx(String userIdx) {
        if (this.$change != null) {
            this.$change._access$dispatch("setUserIdx.(Ljava/lang/String;)V", this, userIdx);
            return;
        }
        if (userIdx != null) {
            this.userIdx = userIdx;
        }
        saveHistory(PREF_KEY_USER_IDX, userIdx);
    }

    public String getSecretKey() {
        if (this.$change != null) {
            return (String) this.$change._access$dispatch("getSecretKey.()Ljava/lang/String;", this);
        }
        return this.secretKey;
    }

    public void setSecretKey(String secretKey) {
        if (this.$change != null) {
            this.$change._access$dispatch("setSecretKey.(Ljava/lang/String;)V", this, secretKey);
            return;
        }
        if (secretKey != null) {
            this.secretKey = secretKey;
        }
        saveHistory(PREF_KEY_USER_SECRETKEY, secretKey);
    }

    public void setSessionid(String sessionid) {
        if (this.$change != null) {
            this.$change._access$dispatch("setSessionid.(Ljava/lang/String;)V", this, sessionid);
            return;
        }
        if (sessionid != null) {
            this.sessionid = sessionid;
        }
        saveHistory(PREF_KEY_USER_SESSIONID, sessionid);
    }

    /**
     * The value is boxed for the dispatch path because _access$dispatch takes objects. Otherwise
     * it is stored and persisted as decimal text, for example 0 becomes "0".
     */
    public void setIntegration(long integration) {
        if (this.$change != null) {
            this.$change._access$dispatch("setIntegration.(J)V", this, new Long(integration));
            return;
        }
        this.integration = integration;
        saveHistory(PREF_KEY_USER_INTEGRATION, String.valueOf(integration));
    }

    public void setUserEmail(String userEmail) {
        if (this.$change != null) {
            this.$change._access$dispatch("setUserEmail.(Ljava/lang/String;)V", this, userEmail);
            return;
        }
        if (userEmail != null) {
            this.userEmail = userEmail;
        }
        saveHistory(PREF_KEY_USER_EMAIL, userEmail);
    }

    public void setUserName(String userName) {
        if (this.$change != null) {
            this.$change._access$dispatch("setUserName.(Ljava/lang/String;)V", this, userName);
            return;
        }
        if (userName != null) {
            this.userName = userName;
        }
        saveHistory(PREF_KEY_USER_NAME, userName);
    }

    public void setUserPhone(String userPhone) {
        if (this.$change != null) {
            this.$change._access$dispatch("setUserPhone.(Ljava/lang/String;)V", this, userPhone);
            return;
        }
        if (userPhone != null) {
            this.userPhone = userPhone;
        }
        saveHistory(PREF_KEY_USER_PHONE, userPhone);
    }

    public void setUserPhoto(String userPhoto) {
        if (this.$change != null) {
            this.$change._access$dispatch("setUserPhoto.(Ljava/lang/String;)V", this, userPhoto);
            return;
        }
        if (userPhoto != null) {
            this.userPhoto = userPhoto;
        }
        saveHistory(PREF_KEY_USER_PHOTO, userPhoto);
    }

    public void setUserBirthday(String userBirthday) {
        if (this.$change != null) {
            this.$change._access$dispatch("setUserBirthday.(Ljava/lang/String;)V", this, userBirthday);
            return;
        }
        if (userBirthday != null) {
            this.userBirthday = userBirthday;
        }
        saveHistory(PREF_KEY_USER_BIRTHDAY, userBirthday);
    }

    /**
     * Takes a boxed Long so null can be passed. Null keeps the old number but still writes the
     * empty string, which readAllValueHistory then skips rather than parsing.
     */
    public void setUserSex(Long userSex) {
        if (this.$change != null) {
            this.$change._access$dispatch("setUserSex.(Ljava/lang/Long;)V", this, userSex);
            return;
        }
        if (userSex != null) {
            this.userSex = userSex.longValue();
        }
        saveHistory(PREF_KEY_USER_SEX, userSex != null ? String.valueOf(userSex) : null);
    }

    public void setInstallId(String installId) {
        if (this.$change != null) {
            this.$change._access$dispatch("setInstallId.(Ljava/lang/String;)V", this, installId);
            return;
        }
        if (installId != null) {
            this.installId = installId;
        }
        saveHistory(PREF_KEY_USER_INSTALLID, installId);
    }

    /**
     * Constructor used on the dispatch path. initSwitch reads initArgs[1] to choose the body to
     * run, and the exception parameter is never read; it only gives this constructor its own
     * signature.
     */
    UserItem(Object[] initArgs, InstantReloadException e) {
        initSwitch(initArgs);
    }

    /**
     * Lets outside code reach the Object versions of toString, finalize, both wait forms, equals
     * and clone on a given item, choosing among them by the hash code of name. An unmatched name
     * throws InstantReloadException, with the name and its hash in the message. Every throwable,
     * checked or not, passes through rethrow$ unchanged.
     */
    public static Object access$super(UserItem item, String name, Object... args) {
        try {
            Object result;
            switch (name.hashCode()) {
                case -2128160755:
                    result = item.super$toString();
                    break;
                case -1554832987:
                    item.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    item.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    item.super$wait();
                    result = null;
                    break;
                case 1814730534:
                    // The boolean is boxed so it fits the Object result.
                    result = new Boolean(item.super$equals(args[0]));
                    break;
                case 2025021518:
                    result = item.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            name, Integer.valueOf(name.hashCode()), "com/selrivo/UserItem"));
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Sets the core fields to empty strings and zeros. When $change is set, it instead fetches
     * constructor arguments from $change, lets initSwitch run the matching body, puts this into
     * bodyArgs[0] and dispatches the forwarded body.
     */
    private void initFields() {
        if (this.$change != null) {
            Object[] args = (Object[]) this.$change._access$dispatch("init$args.([Lcom/selrivo/UserItem;[Ljava/lang/Object;)Ljava/lang/Object;", null, new Object[0]);
            Object[] bodyArgs = (Object[]) args[0];
            initSwitch(args);
            // Must be filled before the body dispatch below, so that the forwarded body acts on
            // this object.
            bodyArgs[0] = this;
            this.$change._access$dispatch("init$body.(Lcom/selrivo/UserItem;[Ljava/lang/Object;)V", bodyArgs);
            return;
        }
        this.userIdx = "";
        this.userName = "";
        this.userEmail = "";
        this.userPhone = "";
        this.userPhoto = "";
        this.userSex = 0;
        this.userBirthday = "";
        this.sertId = "";
        this.installId = "";
        this.sessionid = "";
        this.secretKey = "";
        this.integration = 0;
    }

    /**
     * Reads a constructor name from initArgs[1] and chooses by its hash code: one case does
     * nothing and the other runs initFields. Any other name throws InstantReloadException, which
     * rethrow$ passes on unchanged.
     */
    private void initSwitch(Object[] initArgs) {
        try {
            String name = (String) initArgs[1];
            switch (name.hashCode()) {
                case -1968665286:
                    break;
                case 1744377808:
                    initFields();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            name, Integer.valueOf(name.hashCode()), "com/selrivo/UserItem"));
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Thin wrappers that call the Object implementations, giving access$super a way to reach them
     * from outside the class.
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
