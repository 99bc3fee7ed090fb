/*
 * Holds app-wide configuration in static fields: fixed server hosts and preference keys, mutable
 * feature switches, URL builders and push switches. resetDataByUserData overwrites the toolbar,
 * top-button and notification switches from saved preferences and installs the current user in
 * SwingSingleton, so it must run before those values are read. enablePush and disablePush keep a
 * stored preference, IS_NOTIFICATION_SETTING and OneSignal in step.
 */
package com.syrorex.webapp.system.resource;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.model.UserInfoModel;

public class SwingVariable {
	public static String ANDROID_ID = "";
	public static String ANDROID_PACKAGE_NAME = "";

	public static String INIT_LOAD_URL = null;
	public static String WEBVIEW_FIRST_RUN_SRC = "https://webapp.example/";
	public static String WEBVIEW_LOAD_SRC = "https://webapp.example/";

	public static final String MAIN_CONTEXT_SERVER_URL = "www.appbuilder.example/";
	public static final String MOBILE_CONTEXT_SERVER_URL = "www.appbuilder.example/v2_2015_11_21";
	public static final String BODY_COLOR = "BASE_COLOR";
	public static final String APP_NAME_PROPERTY="app_name";
	public static final String SERVER_URL_PROPERTY="server_url";
	public static final String ADMIN_IMAGE_URL_PROPERTY="admin_image_url";
	public static final String APP_URL_PROPERTY="app_url";
	public static final String PUSH_PROPERTY = "push";
	public static final String APP_INSTALL_DATE_PROPERTY = "app_install_date";
	public static final String ID_DB_ID_PROPERTY="user_db_id";
	public static final String ID_PROPERTY="user_id";
	public static final String DEVICE_TOKEN = "";
	public static final String USER_AGENT = "/Vendor.Swing.AND";

	public static final String PRODUCT_TYPE = "T";
	public static final String DEFAULT_IDTYPE = "I";
	public static final String APP_ID = "YOUR_APP_ID";

	public static final String GUEST_ID = "GUEST";
	public static final String GUEST_NICK = "손님";
	public static final String GUEST_PW = "password";

	public static final String TMP_PW = "@wd";
	public static final String PROJECT_ID = "YOUR_PROJECT_ID";

	public static boolean IS_PERMANENT = false;
	public static boolean IS_WEBVIEW_ONLY = false;
	public static boolean IS_CKWEBVIEW = false;
	public static boolean IS_GLOBAL_APP = false;
	public static boolean IS_FIRST_RUN = false;
	public static boolean IS_AD_CONFIG = false;
	public static boolean IS_PERMISSION_DIALOG = true;

	public static boolean IS_GPS_LOCATION_ACCESS = true;
	/**
	 * Each line compares two literals, so the values are fixed: false, true and false.
	 */
	public static boolean IS_INIT_PER_LOCATION = "true".equals("false");
	public static boolean IS_INIT_PER_EXT_STORAGE = "true".equals("true");
	public static boolean IS_INIT_PER_CAM = "true".equals("false");

	public static boolean IS_SHOW_FOREGROUND = true;
	/**
	 * The literal comparisons give auto-hide true, hide true and top button false, which
	 * resetDataByUserData may replace.
	 */
	public static boolean IS_AUTOHIDE_TOOLBAR = "Y".equals("Y");
	public static boolean IS_HIDE_TOOLBAR = "N".equals("N");
	public static boolean IS_SHOW_TOPBUTTON = "Y".equals("N");

	public static boolean IS_USE_PULL_TO_REFRESH = "Y".equals("Y");
	public static boolean IS_SHOW_BANNER_AD = false;
	public static boolean IS_SHOW_INIT_AD = false;
	public static boolean IS_NOTIFICATION_SETTING = true;
	public static boolean IS_USE_SYSTEM_FONT_SIZE = "Y".equals("Y");

	public static boolean Test = "Y".equals("");
	public static final Boolean IS_USE_LOCATION_PERMISSION = "Y".equals("N");

	/**
	 * The string "1" parses to the int 1.
	 */
	public static int IS_SIGNED = new Integer("1");
	public static boolean IS_BADGE = "Y".equals("Y");

	public static String PT_TYPE = "M_pt_v3_pushOnly";


	public static void resetDataByUserData(Context context){
		String toolbarData = PreferenceManager.getDefaultSharedPreferences(context).getString("ToolbarData", "");
		String topButtonData = PreferenceManager.getDefaultSharedPreferences(context).getString("TopButton", "");
		String notificationSetting = PreferenceManager.getDefaultSharedPreferences(context).getString("Notification_switch_data", "enabled");

		// notificationSetting defaults to "enabled", so the flag stays true unless a different
		// value, such as disablePush's "disabled", was stored.
		IS_NOTIFICATION_SETTING = toolbarData == null ? IS_NOTIFICATION_SETTING : notificationSetting.equals("enabled") ;
		// An empty ToolbarData keeps the current values. "hide_true" gives hide true and auto-hide
		// false, "auto_hide_true" gives the reverse, and any other stored value makes both false.
		IS_HIDE_TOOLBAR = toolbarData == null || "".equals(toolbarData) ? IS_HIDE_TOOLBAR : toolbarData.equals("hide_true");
		IS_AUTOHIDE_TOOLBAR = toolbarData == null || "".equals(toolbarData) ? IS_AUTOHIDE_TOOLBAR : toolbarData.equals("auto_hide_true");
		// The top button shows for every stored value except "hide_true".
		IS_SHOW_TOPBUTTON = topButtonData == null || "".equals(topButtonData) ? IS_SHOW_TOPBUTTON : !topButtonData.equals("hide_true");

		// Webview-only mode overrides the stored toolbar choice and always hides the toolbar.
		// PT_TYPE is reset on every call, so it follows IS_WEBVIEW_ONLY.
		if(IS_WEBVIEW_ONLY) {
			IS_HIDE_TOOLBAR = true;
			SwingVariable.PT_TYPE="M_pt_v3_webview";
		} else {
			SwingVariable.PT_TYPE="M_pt_v3_pushOnly";
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		UserInfoModel userData = new UserInfoModel();
		userData.setUserId(prefs.getString(SwingVariable.ID_PROPERTY,null));
		userData.setUserDbId(prefs.getString(SwingVariable.ID_DB_ID_PROPERTY, null));
		String loginUserId = userData.getUserId();
		// A missing or empty stored user id falls back to GUEST_ID and drops any stored database
		// id.
		if(loginUserId == null || "".equals(loginUserId)){
			loginUserId  = SwingVariable.GUEST_ID;
			userData.setUserDbId(null);
		}
		userData.setUserId(loginUserId);
		// Each call replaces the shared user model with a new object.
		SwingSingleton.getInstance().setUserInfoModel(userData);
	}

	/**
	 * MAIN_CONTEXT_SERVER_URL already ends with "/", so strProgUrl is appended directly.
	 * MOBILE_CONTEXT_SERVER_URL below does not, so callers must supply the slash.
	 */
	public static String getSwingContextServerHttpUrl(String strProgUrl) {
		return "https://" + MAIN_CONTEXT_SERVER_URL + strProgUrl;
	}

	public static String getSwingAPIServerHttpUrl(String strProgUrl) {
		return "https://" + MOBILE_CONTEXT_SERVER_URL + strProgUrl;
	}

	public static String getServerHttpUrl(){
		return SwingSingleton.getInstance().getWebServerUrl();
	}

	public static String getServerHttpUrl(String strProgUrl) {
		// strProgUrl must be non-empty, because charAt(0) throws on "". With base B, both "news"
		// and "/news" give B + "/news". If no server URL is set, the concatenation yields
		// "null/news".
		if(strProgUrl.charAt(0) == '/') {
			return getServerHttpUrl() + strProgUrl;
		}
		else {
			return getServerHttpUrl() + "/" + strProgUrl;
		}
	}

	public static void enablePush(Context context){
		// apply saves in the background, while the static flag and OneSignal change immediately.
		// The stored value is the one resetDataByUserData reads back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Notification_switch_data", "enabled").apply();
		IS_NOTIFICATION_SETTING = true;
		OneSignal.disablePush(false);
	}

	public static void disablePush(Context context){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Notification_switch_data", "disabled").apply();
		IS_NOTIFICATION_SETTING = false;
		OneSignal.disablePush(true);
	}

	public static String getUserAgent(){
		// For example, the result is USER_AGENT, a dot, then APP_ID.
		return USER_AGENT + "." + SwingVariable.APP_ID;
	}
}
