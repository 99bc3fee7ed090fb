/*
 * Exercises the OneSignal wiring in WebApplication without a real push: the tests pull the handler
 * and subscription state out of OneSignal by reflection, feed them hand-built data, and check what
 * reaches Splash, WebActivity, the bridge's callback and the notification preferences.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PushTest extends AppTestBase {

    @Test
    public void anOpenedNotificationLeadsToItsLink() throws Exception {
        // messageMeta holds a JSON string, not an object, and the push path reads linkUrl out of
        // it.
        final JSONObject additionalData = new JSONObject().put("messageMeta", "{\"linkUrl\":\"https://webapp.example/sale\"}");
        OSNotification notification = new OSNotification() {
            @Override
            public String getTitle() {
                return "Sale";
            }

            @Override
            public String getBody() {
                return "Half price today";
            }

            @Override
            public JSONObject getAdditionalData() {
                return additionalData;
            }
        };
        // Robolectric creates the Application for each test, so its onCreate has registered this
        // handler; it is read from OneSignal's static field.
        OneSignal.OSNotificationOpenedHandler handler = ReflectionHelpers.getStaticField(OneSignal.class, "notificationOpenedHandler");
        handler.notificationOpened(new OSNotificationOpenedResult(notification, null));

        // Recorded on the Application's shadow, since the handler starts Splash from the
        // Application.
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        // NEW_TASK is required for a start from outside an activity.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Splash hands push_data on to WebActivity
        Intent web = new Intent(app(), WebActivity.class).putExtra("push_data", splash.getStringExtra("push_data"));
        assertEquals("https://webapp.example/sale", loadedUrl(Robolectric.buildActivity(WebActivity.class, web).setup().get()));
    }

    @Test
    public void theBridgeAnswersTheDeviceTokenThatOneSignalGave() {
        // As OneSignal does once it has registered the device
        Object subscription = ReflectionHelpers.callStaticMethod(OneSignal.class, "getCurrentSubscriptionState",
                ClassParameter.from(Context.class, app()));
        // Setting the user id on OneSignal's current subscription state fires the observer
        // WebApplication added, which stores "player-1" as the device token.
        ReflectionHelpers.callInstanceMethod(subscription, "setUserId", ClassParameter.from(String.class, "player-1"));
        // Runs observer callbacks queued on the main looper before the token is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebActivity activity = startWeb("https://webapp.example/");
        bridge(activity).getDeviceToken();
        // The bridge answers by evaluating swingWebViewPlugin.callBackInterfaceByApp with the
        // method name and a JSON result.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getDeviceToken','{\"result\":\"player-1\"}')", callback(activity));
    }

    @Test
    public void inactivePushAndActivePushSwitchNotifications() {
        WebActivity activity = startWeb("https://webapp.example/");
        bridge(activity).inactivePush();
        assertEquals("disabled", PreferenceManager.getDefaultSharedPreferences(app()).getString("Notification_switch_data", null));
        // resetApp starts this at true, so false here shows inactivePush changed it.
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
        bridge(activity).activePush();
        assertEquals("enabled", PreferenceManager.getDefaultSharedPreferences(app()).getString("Notification_switch_data", null));
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING);
    }
}
