/*
 * Static helpers with no shared state, used around push notifications and views. One group turns
 * org.json data into maps: a push payload becomes a title, a body and an optional link, and any
 * object is copied key by key. Another group opens notification settings and reports notification
 * status as a string. The settings screen is either the system screen for this package or the
 * app's own list, reached through the web activity held by SwingSingleton. The status check reads
 * the in-app flag SwingVariable.IS_NOTIFICATION_SETTING that Settings2 writes. The last helper
 * walks a view tree and releases its drawables and children.
 */
package com.syrorex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;

import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwingUtils {

    /**
     * Title and body are read outside the try, so a payload missing either one throws
     * JSONException to the caller. The link is nested: meta.messageMeta is itself a JSON string
     * that is parsed again for linkUrl. A missing meta, a meta that is not an object, or a
     * messageMeta that is not valid JSON all land in the catch and leave linkUrl null. The
     * returned map always holds the keys title, body and linkUrl.
     */
    public static HashMap convertOnsToModel( JSONObject data) throws JSONException {
        String title = data.getString("title");
        String body = data.getString("body");
        String messageMeta = null;
        String link = null;
        HashMap<String, String> returnMap = new HashMap<>();
        try {
           if ( ((JSONObject) data.get("meta")).has("messageMeta")) {
               messageMeta = ((JSONObject) data.get("meta")).get("messageMeta").toString();
           }

                if (messageMeta != null) {
                    JSONObject jsonMeta = new JSONObject(messageMeta);
                    if( jsonMeta.has( "linkUrl")) {
                        link = jsonMeta.get("linkUrl").toString();
                    }
                }

        } catch ( Exception ignore) {

        }

        returnMap.put("title", title);
        returnMap.put("body", body);
        returnMap.put("linkUrl", link);

        return returnMap;
    }
    /**
     * Shallow copy: nested objects and arrays go in as JSONObject and JSONArray values, and JSON
     * null goes in as JSONObject.NULL.
     */
    public static Map jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        Map map = new HashMap();
        JSONArray jsonArray = jsonObject.names();
        // names() is null for an empty object
        if (jsonArray == null) {
            return map;
        }
        for(int j = 0; j < jsonArray.length(); j++){
            String key = (String) jsonArray.get(j);
            Object value = jsonObject.get(key);
            map.put(key,value);
        }
        return map;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as an
     * application context.
     */
    public static void goToNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, "Miscellaneous");

        context.startActivity(intent);
    }

    public static void goToNotificationSettingInApp(Context context) {

        // Relies on SwingSingleton already holding the web activity when this is called.
        SwingSingleton.getInstance().getWebActivity().goToNotificationList();
    }

    /**
     * The checks run in order and the first failure wins. System notifications off gives
     * off_on_system, and the in-app switch off gives off_on_app. On API 26+, a blocked
     * Miscellaneous channel gives off_on_system; otherwise the result is 1. With both the system
     * and the in-app switch off, the answer is off_on_system.
     */
    public static String isNotificationEnabled(Context context) {
        boolean isNotificationSysEnable = NotificationManagerCompat.from(context).areNotificationsEnabled();

        if (!isNotificationSysEnable)
            return "off_on_system";

        // The in-app switch, set by Settings2 and by SwingVariable.enablePush/disablePush.
        boolean isNotificationInApp = SwingVariable.IS_NOTIFICATION_SETTING;
        if (!isNotificationInApp)
            return "off_on_app";


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            // A blocked "Miscellaneous" channel counts as disabled by the system
            List<NotificationChannel> notificationChannels =
                    notificationManager.getNotificationChannels();
            for(NotificationChannel mChannel : notificationChannels) {
                // Matches the channel by its display name, not by its ID.
                if(mChannel != null && mChannel.getName().equals("Miscellaneous")) {
                    if(mChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                        return "off_on_system";
                }
            }
        }

        return "1";
    }

    /**
     * Works depth first: each child is cleared before its parent detaches it, so every descendant
     * loses its background, and each ImageView also loses its image. AdapterView children are
     * cleared but not removed, because AdapterView throws UnsupportedOperationException from
     * removeAllViews.
     */
    public static void recursiveRecycle(View root) {
        if (root == null)
            return;

        root.setBackgroundDrawable(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            if (!(root instanceof AdapterView))
                group.removeAllViews();
        }

        if (root instanceof ImageView) {
            ((ImageView)root).setImageDrawable(null);
        }
    }

    public static int getBodyColor() {
        return Color.parseColor("#BASE_COLOR");
    }
}
