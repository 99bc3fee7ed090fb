/*
 * Connects page JavaScript to the hosting Android screen. Each @JavascriptInterface method can be
 * called from script and runs on the WebView's background bridge thread, not the UI thread. Action
 * methods hand off to WebActivity, the login plugin, SwingVariable's push switches, or (for ads) a
 * public method found by reflection on the context. Query methods answer asynchronously: they
 * build a JSON object, usually with one "result" key, then post a call to
 * swingWebViewPlugin.callBackInterfaceByApp, passing the query name and that JSON, onto the main
 * web view's UI thread. Most methods act only when the context is a WebActivity and otherwise
 * return without a reply.
 */
package com.syrorex.webapp.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.plugin.SwingLoginPluginModule;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SwingJavaScriptModule {
    /**
     * The navigation, share and reply methods cast this context to WebActivity, and the ad methods
     * look up public methods on its runtime class.
     */
    private Context webViewContext;

    /**
     * It is private and assigned only in the constructor, so the null checks in doLogin and
     * doLogout always pass here.
     */
    private SwingLoginPluginModule loginPluginModule;

    public SwingJavaScriptModule(Context webViewContext) {
        this.webViewContext = webViewContext;
        loginPluginModule = new SwingLoginPluginModule();
    }

    @JavascriptInterface
    public void doExitApp() {
        try {
            // If the context is not a WebActivity, this cast throws ClassCastException, and the
            // catch below swallows it, so the process does not exit either. Otherwise
            // finishAffinity closes this activity and those beneath it in the task, and then
            // System.exit ends the process with status 0.
            ActivityCompat.finishAffinity((WebActivity)webViewContext);
            System.runFinalizersOnExit(true);
            System.exit(0);
        } catch (Exception ignore) {
        }
    }

    @JavascriptInterface
    public void doExternalOpen(String url) {
        // ACTION_VIEW with the parsed URI lets the system choose the handling app. If
        // startActivity throws, the stack trace is only printed and script gets no reply.
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            webViewContext.startActivity(intent);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void doLogin(String id, String userName) {
        try {
            if(loginPluginModule != null) {
                // The page supplies the id and user name, while the application id is always the
                // SwingVariable.APP_ID constant; plugin exceptions are ignored.
                loginPluginModule.loginExternalUser(webViewContext, id, userName, SwingVariable.APP_ID);
            }
        } catch (Exception ignore) {
        }
    }

    @JavascriptInterface
    public void doLogout(String id) {
        try {
            if(loginPluginModule != null) {
                loginPluginModule.logoutExternalUser(webViewContext);
            }
        } catch (Exception ignore) {
        }
    }

    @JavascriptInterface
    public void getDeviceToken() {
        if(webViewContext instanceof WebActivity){
            SwingWebView webView = ((WebActivity)webViewContext).getSwingWebViewControl().getMainWebView();

            JSONObject rJsonObj = new JSONObject();
            try {
                // The token comes from SwingSingleton. Android's JSONObject.put removes the key
                // when the value is null, so before a token is stored the reply is "{}" with no
                // result entry.
                rJsonObj.put("result", SwingSingleton.getInstance().getDeviceToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text sits between single quotes, so script receives it as a string
            // argument. For token abc this gives
            // callBackInterfaceByApp('getDeviceToken','{"result":"abc"}').
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getDeviceToken','" + rJsonObj.toString() + "')";
            // evaluateJavascript must run on the UI thread, so the call is posted to the view
            // rather than made on the bridge thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    /**
     * Replies with Build details and this app's versionName. sdk_version is a JSON number and the
     * other four are strings, for example "sdk_version":33 beside "model":"X".
     */
    @JavascriptInterface
    public void getAppVersion(){
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;

            // This looks up the app's own package. A NameNotFoundException abandons the whole
            // reply, and only its stack trace is printed.
            PackageInfo pInfo = webViewContext.getPackageManager().getPackageInfo(webViewContext.getPackageName(), 0);
            String appVersion = pInfo.versionName;

            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("model", model);
                rJsonObj.put("sdk_version", version);
                rJsonObj.put("version_release", versionRelease);
                rJsonObj.put("manufacturer", manufacturer);
                rJsonObj.put("app_version", appVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SwingWebView webView = null;

            if(webViewContext instanceof WebActivity){
                webView = ((WebActivity)webViewContext).getSwingWebViewControl().getMainWebView();
            }
            final WebView finalWebView = webView;
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','" + rJsonObj.toString() + "')";
            finalWebView.post(new Runnable() {
                @Override
                public void run() {
                    finalWebView.evaluateJavascript(callBack, null);
                }
            });

        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
    }

    /**
     * This and the navigation and share methods below forward only when the context is a
     * WebActivity; otherwise they do nothing and send no reply.
     */
    @JavascriptInterface
    public void goHome() {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).goHome();
        }
    }

    /**
     * SwingVariable.disablePush stores "disabled" in the default preferences, clears
     * IS_NOTIFICATION_SETTING and switches off OneSignal push. activePush below does the reverse.
     */
    @JavascriptInterface
    public void inactivePush(){
        SwingVariable.disablePush(webViewContext);
    }

    @JavascriptInterface
    public void activePush(){
        SwingVariable.enablePush(webViewContext);
    }

    @JavascriptInterface
    public void goToSetting() {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).goToSetting();
        }
    }

    @JavascriptInterface
    public void goToNotificationList() {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).goToNotificationList();
        }
    }

    @JavascriptInterface
    public void doBookmark() {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).doBookmark();
        }
    }

    @JavascriptInterface
    public void goToBookmarkList() {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).goToBookmarkList();
        }
    }

    @JavascriptInterface
    public void showMenu() {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).showMenu();
        }
    }

    @JavascriptInterface
    public void doShare() {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).doShare();
        }
    }

    @JavascriptInterface
    public void doShareWithUrl(String url) {
        if(webViewContext instanceof WebActivity){
            ((WebActivity)webViewContext).doShareWithUrl(url);
        }
    }

    /**
     * The preference file is named by SwingVariable.ANDROID_PACKAGE_NAME, and its "firstrun" key
     * defaults to true when absent.
     */
    @JavascriptInterface
    public void isFirstRun(){
        boolean isFirstRun = false;
        SwingWebView webView = null;
        SharedPreferences pref = webViewContext.getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean("firstrun", true)) {
            // commit writes synchronously, so any later call already reads false, and the stored
            // flag persists across restarts. The first call replies {"result":true} and every
            // later one replies {"result":false}.
            pref.edit().putBoolean("firstrun", false).commit();
            isFirstRun = true;
        }

        if(webViewContext instanceof WebActivity){
            webView = ((WebActivity)webViewContext).getSwingWebViewControl().getMainWebView();
        }

        JSONObject rJsonObj = new JSONObject();
        try {
            rJsonObj.put("result", isFirstRun);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WebView finalWebView = webView;
        final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','" + rJsonObj.toString() + "')";
        finalWebView.post(new Runnable() {
            @Override
            public void run() {
                finalWebView.evaluateJavascript(callBack, null);
            }
        });
    }

    @JavascriptInterface
    public void isNotificationEnabled(){
        // SwingUtils returns a String, which is passed through unchanged under "result".
        String returnValue = SwingUtils.isNotificationEnabled(webViewContext);
        if(webViewContext instanceof WebActivity){
            SwingWebView webView = ((WebActivity)webViewContext).getSwingWebViewControl().getMainWebView();

            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("result", returnValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','" + rJsonObj.toString() + "')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    @JavascriptInterface
    public void goToNotificationSetting(String type){
        // Putting the constant first keeps a null type from throwing, and any value other than
        // "system" or "app" does nothing.
        if("system".equals(type)) {
            SwingUtils.goToNotificationSetting(webViewContext);
        }else if("app".equals(type)) {
            SwingUtils.goToNotificationSettingInApp(webViewContext);
        }
    }

    @JavascriptInterface
    public void isCanForward(){
        if(webViewContext instanceof WebActivity){

            WebView webView = ((WebActivity)webViewContext).getSwingWebViewControl().getMainWebView();

            // The web view is asked on its own thread, not the bridge's.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // canGoForward is read inside the posted runnable, so it runs on the UI
                    // thread. String.valueOf makes the reply {"result":"true"} with a quoted
                    // value, unlike isFirstRun's JSON boolean.
                    String returnValue = String.valueOf(webView.canGoForward());

                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanForward','" + rJsonObj.toString() + "')";
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    /**
     * navigateBack and back both call WebActivity.goBack, so script has two names for the same
     * action.
     */
    @JavascriptInterface
    public void navigateBack() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity)webViewContext).goBack();
        }
    }

    @JavascriptInterface
    public void back() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity)webViewContext).goBack();
        }
    }

    @JavascriptInterface
    public void forward() {
        if (webViewContext instanceof WebActivity) {
            ((WebActivity)webViewContext).goForward();
        }
    }

    /**
     * Works the same as isCanForward but uses canGoBack and replies under 'isCanBack'.
     */
    @JavascriptInterface
    public void isCanBack(){
        if(webViewContext instanceof WebActivity){

            WebView webView = ((WebActivity)webViewContext).getSwingWebViewControl().getMainWebView();

            // The web view is asked on its own thread, not the bridge's.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String returnValue = String.valueOf(webView.canGoBack());

                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanBack','" + rJsonObj.toString() + "')";
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included, on the context's runtime
     * class. A missing method, or an exception thrown inside it (wrapped in
     * InvocationTargetException), is only printed. The call runs on the bridge thread and is not
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void showRewardAd(String adId){
        try{
            Method method = webViewContext.getClass().getMethod("showRewardAd", String.class);
            method.invoke (webViewContext, adId);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same reflective lookup as showRewardAd, with a String argument.
     */
    @JavascriptInterface
    public void showInitAd(String adId){
        try{
            Method method = webViewContext.getClass().getMethod("showInitAd", String.class);
            method.invoke (webViewContext, adId);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Makes a reflective call with no arguments; closeBanner below mirrors it.
     */
    @JavascriptInterface
    public void showBanner(){
        try{
            Method method = webViewContext.getClass().getMethod("showBanner");
            method.invoke (webViewContext);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeBanner(){
        try{
            Method method = webViewContext.getClass().getMethod("closeBanner");
            method.invoke (webViewContext);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
