/*
 * Registers OneSignal handlers once per process, when the Application is created, so they exist
 * before any screen does. An opened notification becomes a Splash launch carrying its content as
 * JSON, and each subscription change stores the current OneSignal user id in SwingSingleton, where
 * PushTest shows the bridge's getDeviceToken reading it.
 */
package com.syrorex.webapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts OneSignal: an opened notification starts Splash with its "push_data", and the OneSignal
 * user id is kept as the device token.
 */
public class WebApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.initWithContext(this);
        OneSignal.setAppId(SwingVariable.PROJECT_ID);
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                // Started from the Application rather than an activity, which is why getPushIntent
                // adds FLAG_ACTIVITY_NEW_TASK; Android requires it for such a start.
                startActivity(getPushIntent(WebApplication.this, result.getNotification()));
            }
        });
        OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                // getTo() is the state after the change, so the token always follows the newest
                // user id.
                SwingSingleton.getInstance().setDeviceToken(stateChanges.getTo().getUserId());
            }
        });
    }

    /**
     * Splash in a new task, with "push_data" = {"title", "body", "meta": the additional data}.
     */
    static Intent getPushIntent(Context context, OSNotification notification) {
        JSONObject pushData = new JSONObject();
        try {
            pushData.put("title", notification.getTitle());
            pushData.put("body", notification.getBody());
            // In org.json a null value removes the key, so a notification with no additional data
            // gives push_data without "meta".
            pushData.put("meta", notification.getAdditionalData());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Intent intent = new Intent(context, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push_data", pushData.toString());
        return intent;
    }
}
