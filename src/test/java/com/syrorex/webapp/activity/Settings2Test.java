/*
 * Robolectric tests of the Settings2 screen. They cover the version label; the notification
 * switch, which writes the Notification_switch_data preference and the static SwingVariable and
 * WebActivity flags; the rows that start other screens; closing on back or on the handle_intent
 * local broadcast; and the recreate that the static applychanges flag asks for on the next resume.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.AppTestBase;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Settings2Test extends AppTestBase {

    private Settings2 start() {
        return Robolectric.buildActivity(Settings2.class).setup().get();
    }

    private String switchData() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString("Notification_switch_data", null);
    }

    @Test
    public void showsTheVersionFromTheManifest() throws Exception {
        assertEquals("Version 1.0", ((TextView) start().findViewById(R.id.version_textview)).getText().toString());
    }

    @Test
    public void theNotificationSwitchStoresTheSettingAndAResetKeepsIt() throws Exception {
        // Set to false first so the screen opens with the switch off. The change to true then
        // fires the switch's listener, because setChecked only notifies when the state changes.
        SwingVariable.IS_NOTIFICATION_SETTING = false;
        SwitchCompat notificationSwitch = start().findViewById(R.id.notification_setting_switch);
        assertFalse(notificationSwitch.isChecked());

        notificationSwitch.setChecked(true);
        assertEquals("enabled", switchData());
        // Turning the switch on also sets WebActivity.isSettingChanged, a static flag that the
        // next WebActivity clears while keeping the setting on.
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING && WebActivity.isSettingChanged);
        // The web screen's next resume reloads the settings, and they keep the switch on
        Robolectric.buildActivity(WebActivity.class).setup();
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING && !WebActivity.isSettingChanged);

        notificationSwitch.setChecked(false);
        assertEquals("disabled", switchData());
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
    }

    @Test
    public void isNotificationEnabledReadsTheSystemThenTheInAppSwitch() throws Exception {
        // When both the system and the in-app setting allow notifications, the result is "1".
        // Turning the app setting off gives off_on_app. Turning the system off as well gives
        // off_on_system, even though the app setting is still off, so the system state is checked
        // first.
        assertEquals("1", SwingUtils.isNotificationEnabled(app()));
        SwingVariable.IS_NOTIFICATION_SETTING = false;
        assertEquals("off_on_app", SwingUtils.isNotificationEnabled(app()));
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals("off_on_system", SwingUtils.isNotificationEnabled(app()));
    }

    @Test
    public void rowsOpenTheNotificationListAndTheBookmarks() throws Exception {
        Settings2 settings = start();
        settings.findViewById(R.id.settings_notification_list).performClick();
        assertEquals(NotificationList.class.getName(), started(settings).getComponent().getClassName());
        settings.findViewById(R.id.settings_bookmarks_item).performClick();
        assertEquals(Bookmarks.class.getName(), started(settings).getComponent().getClassName());
    }

    @Test
    public void backAndHandleIntentClose() throws Exception {
        Settings2 settings = start();
        settings.onBack(null);
        assertTrue(settings.isFinishing());

        settings = start();
        // LocalBroadcastManager delivers the broadcast through the main looper, so the looper must
        // be idled before isFinishing is checked.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("handle_intent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void applychangesRecreatesOnTheNextResumeOnce() throws Exception {
        ActivityController<Settings2> controller = Robolectric.buildActivity(Settings2.class).setup();
        Settings2 first = controller.get();
        // applychanges is a static flag read on resume. Pausing and resuming makes the screen
        // recreate itself, which destroys the first instance and clears the flag, so a later
        // resume does not recreate the screen again.
        Settings2.applychanges = true;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isDestroyed());
        assertFalse(Settings2.applychanges || controller.get().isDestroyed());
        // The destroyed screen no longer hears "handle_intent"
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("handle_intent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isFinishing());
    }
}
