/*
 * Robolectric tests of WebActivity and its JavaScript bridge, SwingJavaScriptModule. They cover
 * which URL a start loads, how a new intent is handled, the answers the bridge returns to the page
 * as swingWebViewPlugin.callBackInterfaceByApp calls, web view navigation, and the screens, system
 * settings, browser and share intents the bridge starts. Each bridge call is followed by reading
 * the latest callback or started intent, so every check must come straight after its call.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupMenu;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.syrorex.webapp.AppTestBase;
import com.syrorex.webapp.R;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends AppTestBase {
    private static final String PAGE = "https://webapp.example/page";

    /**
     * Builds a fresh activity for each intent, so each check sees only the URL chosen at start-up.
     */
    private String loadedWith(Intent intent) {
        return loadedUrl(Robolectric.buildActivity(WebActivity.class, intent).setup().get());
    }

    @Test
    public void loadsTheUrlExtraThenThePushLinkThenTheFirstRunUrlThenTheHomeUrl() throws Exception {
        // Home and first-run URLs are stored first so that every fallback has a value. Removing
        // one extra per step then drops to the next choice: the url extra, then the push's
        // meta.messageMeta.linkUrl, then the first-run URL while IS_FIRST_RUN is true, then the
        // home URL.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("homeUrl", "https://webapp.example/home").putString("firstRunUrl", "https://webapp.example/welcome").commit();
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", PAGE)
                .putExtra("push_data", "{\"title\":\"t\",\"body\":\"b\",\"meta\":{\"messageMeta\":{\"linkUrl\":\"https://webapp.example/push\"}}}");
        assertEquals(PAGE, loadedWith(intent));
        intent.removeExtra("url");
        assertEquals("https://webapp.example/push", loadedWith(intent));
        SwingVariable.IS_FIRST_RUN = true;
        intent.removeExtra("push_data");
        assertEquals("https://webapp.example/welcome", loadedWith(intent));
        SwingVariable.IS_FIRST_RUN = false;
        assertEquals("https://webapp.example/home", loadedWith(intent));
    }

    @Test
    public void aNewIntentLoadsItsUrlAndBroadcastsHandleIntent() throws Exception {
        // A one-element array lets the anonymous receiver set a flag the test can read, because a
        // captured local must be effectively final.
        final boolean[] handled = {false};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handled[0] = true;
            }
        }, new IntentFilter("handle_intent"));
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        controller.newIntent(new Intent(app(), WebActivity.class).putExtra("url", PAGE));
        // Local broadcasts are delivered through the main looper, so it must be idled before the
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, loadedUrl(controller.get()));
        assertTrue(handled[0]);
    }

    @Test
    public void bridgeAnswersTheAppVersionFirstRunAndNotificationState() throws Exception {
        WebActivity activity = startWeb(PAGE);
        SwingJavaScriptModule bridge = bridge(activity);
        bridge.getAppVersion();
        // The answer is JavaScript that calls callBackInterfaceByApp with the method name and a
        // JSON string, here holding the device model and app_version.
        assertTrue(callback(activity).startsWith("swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','{\"model\":"));
        assertTrue(callback(activity).contains("\"app_version\":\"1.0\""));
        // isFirstRun answers true on the first call and false on the next, so the call itself
        // clears the first-run state.
        bridge.isFirstRun();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','{\"result\":true}')", callback(activity));
        bridge.isFirstRun();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','{\"result\":false}')", callback(activity));
        // "1" is what isNotificationEnabled gives when both the system and the in-app setting
        // allow notifications, as Settings2Test also checks.
        bridge.isNotificationEnabled();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','{\"result\":\"1\"}')", callback(activity));
    }

    @Test
    public void bridgeNavigatesTheWebView() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("homeUrl", "https://webapp.example/home").commit();
        WebActivity activity = startWeb(PAGE);
        SwingJavaScriptModule bridge = bridge(activity);
        // The web view keeps a page in its history once it has loaded
        ShadowWebView webView = shadowOf(activity.getSwingWebViewControl().getMainWebView());
        webView.pushEntryToHistory(PAGE);
        bridge.isCanBack();
        // With only one page in the history, isCanBack answers "false" as a string, unlike
        // isFirstRun's boolean.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanBack','{\"result\":\"false\"}')", callback(activity));
        bridge.goHome();
        assertEquals("https://webapp.example/home", loadedUrl(activity));
        // Robolectric's web view records no history on load, so the home page is pushed by hand to
        // make two entries. back, forward and navigateBack then move between PAGE and home.
        webView.pushEntryToHistory("https://webapp.example/home");
        bridge.isCanBack();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanBack','{\"result\":\"true\"}')", callback(activity));
        bridge.back();
        assertEquals(PAGE, activity.getSwingWebViewControl().getMainWebView().getUrl());
        bridge.isCanForward();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanForward','{\"result\":\"true\"}')", callback(activity));
        bridge.forward();
        assertEquals("https://webapp.example/home", activity.getSwingWebViewControl().getMainWebView().getUrl());
        bridge.navigateBack();
        assertEquals(PAGE, activity.getSwingWebViewControl().getMainWebView().getUrl());
    }

    @Test
    public void bridgeOpensScreensAndShares() throws Exception {
        WebActivity activity = startWeb(PAGE);
        SwingJavaScriptModule bridge = bridge(activity);
        bridge.goToSetting();
        assertEquals(Settings2.class.getName(), started(activity).getComponent().getClassName());
        bridge.goToNotificationList();
        assertEquals(NotificationList.class.getName(), started(activity).getComponent().getClassName());
        bridge.goToBookmarkList();
        assertEquals(Bookmarks.class.getName(), started(activity).getComponent().getClassName());
        // "app" opens the in-app NotificationList, while "system" opens the platform's app
        // notification settings.
        bridge.goToNotificationSetting("app");
        assertEquals(NotificationList.class.getName(), started(activity).getComponent().getClassName());
        bridge.goToNotificationSetting("system");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started(activity).getAction());
        bridge.doExternalOpen("https://other.example/");
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW + " https://other.example/", view.getAction() + " " + view.getDataString());
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        // Without an argument the current page, PAGE, is shared.
        bridge.doShare();
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + PAGE, share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        bridge.doShareWithUrl("https://webapp.example/other");
        share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://webapp.example/other", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bridgeShowsTheMenuWhoseItemsAct() throws Exception {
        WebActivity activity = startWeb(PAGE);
        bridge(activity).showMenu();
        // The bridge shows a PopupMenu. The test calls its item-click listener directly with the
        // menu_settings item, which must start Settings2.
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertTrue(menu.isShowing());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        menu.getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_settings));
        assertEquals(Settings2.class.getName(), started(activity).getComponent().getClassName());
    }
}
