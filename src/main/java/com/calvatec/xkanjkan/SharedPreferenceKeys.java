/*
 * Key strings for the user's entries in the app preferences (name, active flag, two ids, sex,
 * mobile number, URL and path); the class holds only these constants.
 */
package com.calvatec.xkanjkan;

/**
 * Keys of the user's entries in the app preferences.
 */
public class SharedPreferenceKeys {

	public static final String SP_USER_NAME = "sp_user_name";
	public static final String SP_USER_ISACTIVE = "sp_user_isactive";
	public static final String SP_USER_ID = "sp_user_id";
	public static final String SP_USER_MYID = "sp_user_myid";
	public static final String SP_USER_SEX = "sp_user_sex";
	public static final String SP_MOBILE_NO = "sp_mobile_no";
	public static final String SP_USER_URL = "sp_user_url";
	public static final String SP_USER_PATH = "sp_user_path";
}
