/*
 * Settings screen that shows the app version, opens the notification list, bookmarks or login
 * screens, and toggles the in-app notification switch. The switch state is saved to default shared
 * preferences under Notification_switch_data and mirrored into
 * SwingVariable.IS_NOTIFICATION_SETTING, which SwingUtils.isNotificationEnabled reads. A local
 * handle_intent broadcast closes the screen. The screen also recreates itself on resume whenever
 * applychanges is true.
 */
package com.syrorex.webapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

public class Settings2 extends AppCompatActivity{
    LinearLayout settings_bookmark_item_layout;
    LinearLayout settings_notification_list_item;
    LinearLayout webview_top_button;
    Button settings_logout_button, settings_login_button;
    String player_id;
    SwitchCompat TopButton_toggle, Hide_toolbar_switch, Auto_hide_toolbar_switch,
                 interstitial_toggle_switch, banner_toggle_switch, notification_settings_switch;
    /**
     * Static flag that onResume reads and clears; setting it before this screen resumes makes the
     * screen recreate once.
     */
    public static boolean applychanges = false;
    TextView version_text;
    BroadcastReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode is process-wide, so this forces the light theme on every screen, not
        // only this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Dark status bar icons on Android 6+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.settings_layout);

        // Any handle_intent broadcast closes this screen, whatever the intent carries.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(Settings2.this).registerReceiver(mMessageReceiver, new IntentFilter("handle_intent"));

        webview_top_button = findViewById(R.id.webview_top_button);

        settings_notification_list_item = findViewById(R.id.settings_notification_list);
        settings_notification_list_item.setOnClickListener(itemClick);

        settings_bookmark_item_layout = findViewById(R.id.settings_bookmarks_item);
        settings_bookmark_item_layout.setOnClickListener(itemClick);

        version_text = findViewById(R.id.version_textview);

        // packageInfo stays null only if the app's own package name is not found.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;
        // Shows the version_prefix string, one space, then versionName.
        version_text.setText(String.format("%s%s", getString(R.string.version_prefix) + " ", versionName));

        notification_settings_switch = findViewById(R.id.notification_setting_switch);

        settings_login_button = findViewById(R.id.settings_login_button);
        settings_login_button.setOnClickListener(itemClick);

        // Must run after settings_login_button is looked up, since UpdateButtons sets its
        // visibility.
        UpdateButtons();

        // The saved state is applied before the listener is attached, so restoring it writes
        // nothing back to preferences.
        notification_settings_switch.setChecked(SwingVariable.IS_NOTIFICATION_SETTING);
        notification_settings_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only enabling raises WebActivity.isSettingChanged; turning the switch off leaves
                // that flag as it was.
                if (isChecked) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit().putString("Notification_switch_data", "enabled").apply();
                    SwingVariable.IS_NOTIFICATION_SETTING = true;
                    WebActivity.isSettingChanged = true;
                } else {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit().putString("Notification_switch_data", "disabled").apply();
                    SwingVariable.IS_NOTIFICATION_SETTING = false;
                }
            }
        });
    }

    /**
     * Hides the login button when any non-empty LoginIdData is stored and shows it when the value
     * is empty or absent. In this class it runs only from onCreate.
     */
    private void UpdateButtons() {
        String LoginIdValue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("LoginIdData", "");
        if (!LoginIdValue.isEmpty()) {
            settings_login_button.setVisibility(View.GONE);
        } else {
            settings_login_button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so a destroyed screen no longer hears "handle_intent".
        LocalBroadcastManager.getInstance(Settings2.this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onResume() {
        // The flag is cleared right after recreate is requested, so the rebuilt instance sees
        // false on its own onResume and does not recreate again.
        if (Settings2.applychanges) {
            Settings2.this.recreate();
            Settings2.applychanges = false;
        }
        super.onResume();
    }
    /**
     * Shared by the three clickable items and dispatched on view id; any other id does nothing.
     */
    public View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.settings_notification_list) {
                Intent open_notif_list = new Intent(Settings2.this,
                        NotificationList.class);
                startActivity(open_notif_list);
            } else if (id == R.id.settings_bookmarks_item) {
                Intent open_bookmark_list = new Intent(Settings2.this,
                        Bookmarks.class);
                startActivity(open_bookmark_list);
            } else if (id == R.id.settings_login_button) {
                Intent intent = new Intent(Settings2.this, LoginActivity.class);
                startActivity(intent);
            }
        }
    };

    public void handle_purchase(View view) {
    }
}
