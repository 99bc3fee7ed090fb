/*
 * Holds process-wide state in one eagerly created instance shared by the activity, the JavaScript
 * bridge and SwingVariable. SwingVariable.resetDataByUserData stores the current user here,
 * getServerHttpUrl reads the web server URL from here, and the bridge's getDeviceToken reads the
 * token. Every field is a plain unsynchronized getter/setter pair, so a value is whatever the last
 * setter stored, and object fields stay null until their setter runs.
 */
package com.syrorex.webapp.system.resource;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.model.AppData;
import com.syrorex.webapp.model.BuildData;
import com.syrorex.webapp.model.UserInfoModel;

import org.json.JSONObject;

public class SwingSingleton {
   /**
    * The instance is created during class initialization, so getInstance never returns null and
    * needs no locking.
    */
   private static SwingSingleton instance = new SwingSingleton();
   /**
    * This field is static and public, separate from the instance state, so callers use it without
    * getInstance.
    */
   public static boolean isFirstRun = false;

   public static SwingSingleton getInstance(){
       return instance;
   }

   private SwingSingleton(){
   }

   private WebActivity webActivity;
   private JSONObject initData;
   private UserInfoModel userInfoModel;
   private String webServerUrl;
   private AppData appData;
   private BuildData buildData;
   /**
    * This stays null until setDeviceToken is called, and the bridge then replies with an empty
    * JSON object.
    */
   private String deviceToken;
   /**
    * The history and image-browser flags start as true, false and true respectively.
    */
   private boolean isFirstHistory = true;
   private boolean isClearHistory = false;
   private boolean isShowImageBrowser = true;

    public WebActivity getWebActivity() {
        return webActivity;
    }

    public void setWebActivity(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    public JSONObject getInitData() {
        return initData;
    }

    public void setInitData(JSONObject initData) {
        this.initData = initData;
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }

    public void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public AppData getAppData() {
        return appData;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    public BuildData getBuildData() {
        return buildData;
    }

    public void setBuildData(BuildData buildData) {
        this.buildData = buildData;
    }

    public boolean isClearHistory() {
        return isClearHistory;
    }

    public void setClearHistory(boolean clearHistory) {
        isClearHistory = clearHistory;
    }

    public boolean isShowImageBrowser() {
        return isShowImageBrowser;
    }

    public void setShowImageBrowser(boolean showImageBrowser) {
        isShowImageBrowser = showImageBrowser;
    }

    public boolean isFirstHistory() {
        return isFirstHistory;
    }

    public void setFirstHistory(boolean firstHistory) {
        isFirstHistory = firstHistory;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

}
