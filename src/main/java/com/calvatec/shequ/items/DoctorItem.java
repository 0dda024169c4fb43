/*
 * Holds one doctor's profile as strings and mirrors it into a single private SharedPreferences
 * file, using the Context returned by MyGlobal.getInstance(). Each setter updates its field and
 * then writes the value under its PREF_KEY_* key through saveHistory, so setPropertys, which calls
 * seventeen setters from a JSON object, also persists what it parses. saveAllValueHistory and
 * readAllValueHistory move the whole field set between the object and storage in one pass. recycle
 * clears only the in-memory fields, while removeAllValuesHistory clears only the stored keys. The
 * key constants are what tie these paths together.
 */
package com.calvatec.shequ.items;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;

/**
 * 储存用户数据的类
 */
public class DoctorItem 
{
	/**
	 * Every field starts as "" and no setter assigns null, so a null argument leaves a field with
	 * its previous value rather than making it null.
	 */
	private String doctorIdx = "";
	private String userName = "";
	private String userSex = "";
	private String userPhone = "";
	private String userEmail = "";
	private String userBirthday = "";
	private String parentIdx = "";
	private String doctorKindIdx = "";
	private String doctorKind = "";
	private String userState = "";
	private String userCompany = "";
	private String userIntro = "";
	private String userAddress = "";
	private String doctorType = "";
	private String doctorSpecialty = "";
	private String userGrade = "";
	private String userIntegral = "";
	private String doctorPhoto = "";
	private String installationId = "";


	
	/**
	 * Copies seventeen values from the JSON object through the setters, so each one is also
	 * committed to preferences. doctorPhoto and installationId are not read here and keep their
	 * current values. An absent key yields null, which leaves the field unchanged but stores ""
	 * under that key. A value that is not a String throws ClassCastException at its cast.
	 */
	public void setPropertys(JSONObject jsonDoc)
	{
		// A null object returns before any field or stored key is touched.
		if (jsonDoc == null) 
			return;
		setDoctorIdx((String) jsonDoc.get("doctorIdx"));
		setUserName((String) jsonDoc.get("userName"));
		setUserSex((String) jsonDoc.get("userSex"));
		setUserPhone((String) jsonDoc.get("userPhone"));
		setUserEmail((String) jsonDoc.get("userEmail"));
		setUserBirthday((String) jsonDoc.get("userBirthday"));
		setParentIdx((String) jsonDoc.get("parentIdx"));
		setDoctorKindIdx((String) jsonDoc.get("doctorKindIdx"));
		setDoctorKind((String) jsonDoc.get("doctorKind"));
		setUserState((String) jsonDoc.get("userState"));
		setUserCompany((String) jsonDoc.get("userCompany"));
		setUserIntro((String) jsonDoc.get("userIntro"));
		setUserAddress((String) jsonDoc.get("userAddress"));
		setDoctorType((String) jsonDoc.get("doctorType"));
		setDoctorSpecialty((String) jsonDoc.get("doctorSpecialty"));
		setUserGrade((String) jsonDoc.get("userGrade"));
		setUserIntegral((String) jsonDoc.get("userIntegral"));
	}
	
	/**
	 * Resets only the in-memory fields, including doctorPhoto and installationId; stored values
	 * stay, so a later readAllValueHistory brings them back.
	 */
	public void recycle()
	{
		this.doctorIdx = "";
		this.userName = "";
		this.doctorPhoto = "";
		this.userSex = "";
		this.userPhone = "";
		this.userEmail = "";
		this.userBirthday = "";
		this.parentIdx = "";
		this.doctorKindIdx = "";
		this.doctorKind = "";
		this.userState = "";
		this.userCompany = "";
		this.userIntro = "";
		this.userAddress = "";
		this.doctorType = "";
		this.doctorSpecialty = "";
		this.userGrade = "";
		this.userIntegral = "";
		this.installationId = "";
	}

	/**
	 * Name of the preferences file that every read and write in this class opens; the keys below
	 * name entries inside it.
	 */
	public static final String PREF_DOCTORINFO_NAME = "pref_yisheng_doctorinfo";
	public static final String PREF_KEY_DOCTOR_IDX = "pref_key_doctor_idx";
	public static final String PREF_KEY_DOCTOR_NAME = "pref_key_doctor_name";
	public static final String PREF_KEY_DOCTOR_SEX = "pref_key_doctor_sex";
	public static final String PREF_KEY_DOCTOR_PHONE = "pref_key_doctor_phone";
	public static final String PREF_KEY_DOCTOR_EMAIL = "pref_key_doctor_email";
	public static final String PREF_KEY_DOCTOR_BIRTHDAY = "pref_key_doctor_birthday";
	public static final String PREF_KEY_DOCTOR_PARENT_IDX = "pref_key_doctor_parent_idx";
	public static final String PREF_KEY_DOCTOR_KIND_IDX = "pref_key_doctor_kind_idx";
	public static final String PREF_KEY_DOCTOR_KIND = "pref_key_doctor_kind";
	public static final String PREF_KEY_DOCTOR_STATE = "pref_key_doctor_state";
	public static final String PREF_KEY_DOCTOR_COMPANY = "pref_key_doctor_company";
	public static final String PREF_KEY_DOCTOR_INTRO = "pref_key_doctor_intro";
	public static final String PREF_KEY_DOCTOR_ADDRESS = "pref_key_doctor_address";
	public static final String PREF_KEY_DOCTOR_TYPE = "pref_key_doctor_type";
	public static final String PREF_KEY_DOCTOR_SPECIALITY = "pref_key_doctor_speciality";
	public static final String PREF_KEY_DOCTOR_GRADE = "pref_key_doctor_grade";
	public static final String PREF_KEY_DOCTOR_INTEGRAL = "pref_key_doctor_integral";
	/**
	 * Written only by setInstallationId, next to PREF_KEY_DOCTOR_INSTALLATION_ID;
	 * saveAllValueHistory does not write it and removeAllValuesHistory does not clear it.
	 */
	public static final String PREF_INSTALLATION_IDX = "pref_installation_idx";
	public static final String PREF_KEY_DOCTOR_INSTALLATION_ID = "pref_key_doctor_installation_id";
	public static final String PREF_KEY_DOCTOR_PHOTO = "pref_key_doctor_photo";
	public static final String PREF_KEY_DOCTOR_PASSWD = "pref_key_doctor_password";

	/**
	 * Writes one key and commits synchronously before returning. Because null is turned into "",
	 * this method never stores null. Each call gets its own editor and commit, so a caller that
	 * writes many keys this way pays one commit per key.
	 */
	public static void saveHistory(String strKey, String strValue)
	{
		Context context = MyGlobal.getInstance();
		if(strValue == null) strValue = "";
		// Mode 0 is Context.MODE_PRIVATE, the same mode every method here uses to open the file.
		SharedPreferences preferenceUser = context.getSharedPreferences(PREF_DOCTORINFO_NAME, 0);

		if(preferenceUser != null)
		{
			SharedPreferences.Editor editor = preferenceUser.edit();
			editor.putString(strKey, strValue);
			editor.commit();
		}
	}

	/**
	 * Returns "" when the key was never written, so callers cannot tell a missing key from a
	 * stored empty value.
	 */
	public static String readHistory(String strKey)
	{		
		Context context = MyGlobal.getInstance();
		String retVal = "";
		SharedPreferences preferenceUser = context.getSharedPreferences(PREF_DOCTORINFO_NAME, 0);
		if(preferenceUser != null)
		{
			retVal = preferenceUser.getString(strKey, "");
		}
		return retVal;
	}
	/**
	 * Writes all nineteen fields through one editor and a single commit, unlike the per-key
	 * commits of saveHistory.
	 */
	public void saveAllValueHistory()
	{
		Context context = MyGlobal.getInstance();
		SharedPreferences preferenceUser = context.getSharedPreferences(PREF_DOCTORINFO_NAME, 0);

		if(preferenceUser != null)
		{
			SharedPreferences.Editor editor = preferenceUser.edit();
			editor.putString(PREF_KEY_DOCTOR_IDX, this.doctorIdx);
			editor.putString(PREF_KEY_DOCTOR_NAME, this.userName);
			editor.putString(PREF_KEY_DOCTOR_PHOTO, this.doctorPhoto);
			editor.putString(PREF_KEY_DOCTOR_SEX, this.userSex);
			editor.putString(PREF_KEY_DOCTOR_PHONE, this.userPhone);
			editor.putString(PREF_KEY_DOCTOR_EMAIL, this.userEmail);
			editor.putString(PREF_KEY_DOCTOR_BIRTHDAY, this.userBirthday);
			editor.putString(PREF_KEY_DOCTOR_PARENT_IDX, this.parentIdx);
			editor.putString(PREF_KEY_DOCTOR_KIND_IDX, this.doctorKindIdx);
			editor.putString(PREF_KEY_DOCTOR_KIND, this.doctorKind);
			editor.putString(PREF_KEY_DOCTOR_STATE, this.userState);
			editor.putString(PREF_KEY_DOCTOR_COMPANY, this.userCompany);
			editor.putString(PREF_KEY_DOCTOR_INTRO, this.userIntro);
			editor.putString(PREF_KEY_DOCTOR_ADDRESS, this.userAddress);
			editor.putString(PREF_KEY_DOCTOR_TYPE, this.doctorType);
			editor.putString(PREF_KEY_DOCTOR_SPECIALITY, this.doctorSpecialty);
			editor.putString(PREF_KEY_DOCTOR_GRADE, this.userGrade);
			editor.putString(PREF_KEY_DOCTOR_INTEGRAL, this.userIntegral);
			editor.putString(PREF_KEY_DOCTOR_INSTALLATION_ID,  this.installationId);
			editor.commit();
		}
	}

	/**
	 * Overwrites every field; a key that was never stored becomes "", so this also resets fields
	 * that have no saved value.
	 */
	public void readAllValueHistory()
	{				
		Context context = MyGlobal.getInstance();
		SharedPreferences preferenceUser = context.getSharedPreferences(PREF_DOCTORINFO_NAME, 0);
		if(preferenceUser != null)
		{
			this.doctorIdx = preferenceUser.getString(PREF_KEY_DOCTOR_IDX, "");
			this.userName = preferenceUser.getString(PREF_KEY_DOCTOR_NAME, "");
			this.doctorPhoto = preferenceUser.getString(PREF_KEY_DOCTOR_PHOTO, "");
			this.userSex = preferenceUser.getString(PREF_KEY_DOCTOR_SEX, "");
			this.userPhone = preferenceUser.getString(PREF_KEY_DOCTOR_PHONE, "");
			this.userEmail = preferenceUser.getString(PREF_KEY_DOCTOR_EMAIL, "");
			this.userBirthday = preferenceUser.getString(PREF_KEY_DOCTOR_BIRTHDAY, "");
			this.parentIdx = preferenceUser.getString(PREF_KEY_DOCTOR_PARENT_IDX, "");
			this.doctorKindIdx = preferenceUser.getString(PREF_KEY_DOCTOR_KIND_IDX, "");
			this.doctorKind = preferenceUser.getString(PREF_KEY_DOCTOR_KIND, "");
			this.userState = preferenceUser.getString(PREF_KEY_DOCTOR_STATE, "");
			this.userCompany = preferenceUser.getString(PREF_KEY_DOCTOR_COMPANY, "");
			this.userIntro = preferenceUser.getString(PREF_KEY_DOCTOR_INTRO, "");
			this.userAddress = preferenceUser.getString(PREF_KEY_DOCTOR_ADDRESS, "");
			this.doctorType = preferenceUser.getString(PREF_KEY_DOCTOR_TYPE, "");
			this.doctorSpecialty = preferenceUser.getString(PREF_KEY_DOCTOR_SPECIALITY, "");
			this.userGrade = preferenceUser.getString(PREF_KEY_DOCTOR_GRADE, "");
			this.userIntegral = preferenceUser.getString(PREF_KEY_DOCTOR_INTEGRAL, "");
			this.installationId = preferenceUser.getString(PREF_KEY_DOCTOR_INSTALLATION_ID, "");
		}
	}

	/**
	 * Stores "" under the same nineteen keys that saveAllValueHistory writes, each through
	 * saveHistory with its own commit. The in-memory fields are untouched, so pair it with recycle
	 * to clear both.
	 */
	public void removeAllValuesHistory()
	{
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_IDX, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_NAME, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_PHOTO, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_SEX, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_PHONE, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_EMAIL, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_BIRTHDAY, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_PARENT_IDX, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_KIND_IDX, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_KIND, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_STATE, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_COMPANY, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_INTRO, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_ADDRESS, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_TYPE, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_SPECIALITY, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_GRADE, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_INTEGRAL, "");
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_INSTALLATION_ID,  "");
	}

	public String getInstallationId() {
		return installationId;
	}

	public String getDoctorPhoto() {
		return doctorPhoto;
	}

	/**
	 * Like every setter below, a null argument keeps the old field value but still stores "" for
	 * the key, so memory and storage can differ. Example: with doctorPhoto "a.jpg",
	 * setDoctorPhoto(null) keeps "a.jpg" in the field while the stored photo becomes "".
	 */
	public void setDoctorPhoto(String doctorPhoto) {
		if(doctorPhoto != null) {
			this.doctorPhoto = doctorPhoto;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_PHOTO, doctorPhoto);
	}

	/**
	 * Stores the value under two keys, PREF_INSTALLATION_IDX and PREF_KEY_DOCTOR_INSTALLATION_ID,
	 * each with its own commit.
	 */
	public void setInstallationId(String installationId) {
		if(installationId != null) {
			this.installationId = installationId;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_INSTALLATION_IDX, installationId);
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_INSTALLATION_ID, installationId);
	}

	public String getDoctorIdx() {
		return doctorIdx;
	}

	public void setDoctorIdx(String doctorIdx) {
		if(doctorIdx != null) {
			this.doctorIdx = doctorIdx;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_IDX, doctorIdx);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		if(userName != null) {
			this.userName = userName;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_NAME, userName);
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		if(userSex != null) {
			this.userSex = userSex;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_SEX, userSex);
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		if(userPhone != null) {
			this.userPhone = userPhone;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_PHONE, userPhone);
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		if(userEmail != null) {
			this.userEmail = userEmail;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_EMAIL, userEmail);
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		if(userBirthday != null) {
			this.userBirthday = userBirthday;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_BIRTHDAY, userBirthday);
	}

	public String getParentIdx() {
		return parentIdx;
	}

	public void setParentIdx(String parentIdx) {
		if(parentIdx != null) {
			this.parentIdx = parentIdx;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_PARENT_IDX, parentIdx);
	}

	public String getDoctorKindIdx() {
		return doctorKindIdx;
	}

	public void setDoctorKindIdx(String doctorKindIdx) {
		if(doctorKindIdx != null) {
			this.doctorKindIdx = doctorKindIdx;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_KIND_IDX, doctorKindIdx);
	}

	public String getDoctorKind() {
		return doctorKind;
	}

	public void setDoctorKind(String doctorKind) {
		if(doctorKind != null) {
			this.doctorKind = doctorKind;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_KIND, doctorKind);
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		if(userState != null) {
			this.userState = userState;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_STATE, userState);
	}

	public String getUserCompany() {
		return userCompany;
	}

	public void setUserCompany(String userCompany) {
		if(userCompany != null) {
			this.userCompany = userCompany;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_COMPANY, userCompany);
	}

	public String getUserIntro() {
		return userIntro;
	}

	public void setUserIntro(String userIntro) {
		if(userIntro != null) {
			this.userIntro = userIntro;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_INTRO, userIntro);
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		if(userAddress != null) {
			this.userAddress = userAddress;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_ADDRESS, userAddress);
	}

	public String getDoctorType() {
		return doctorType;
	}

	public void setDoctorType(String doctorType) {
		if(doctorType != null) {
			this.doctorType = doctorType;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_TYPE, doctorType);
	}

	public String getDoctorSpecialty() {
		return doctorSpecialty;
	}

	public void setDoctorSpecialty(String doctorSpecialty) {
		if(doctorSpecialty != null) {
			this.doctorSpecialty = doctorSpecialty;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_SPECIALITY, doctorSpecialty);
	}

	public String getUserGrade() {
		return userGrade;
	}

	public void setUserGrade(String userGrade) {
		if(userGrade != null) {
			this.userGrade = userGrade;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_GRADE, userGrade);
	}

	public String getUserIntegral() {
		return userIntegral;
	}

	public void setUserIntegral(String userIntegral) {
		if(userIntegral != null) {
			this.userIntegral = userIntegral;
		}
		DoctorItem.saveHistory(DoctorItem.PREF_KEY_DOCTOR_INTEGRAL, userIntegral);
	}
}
