/*
 * Login and logout mirror each other: each edits the same three preference keys and then rebuilds
 * the user at once, and the rebuild reads what was just written.
 */
package com.syrorex.plugin;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.syrorex.webapp.system.resource.SwingVariable;

/**
 * Logs a user of the page in and out of the app: the user is kept in the default shared
 * preferences, from which SwingVariable.resetDataByUserData builds SwingSingleton's user.
 */
public class SwingLoginPluginModule {

    public void loginExternalUser(Context context, String id, String userName, String appId) {
        // The one id goes under all three keys, so user id and database id come back equal, as
        // LoginTest checks with "42".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SwingVariable.ID_PROPERTY, id)
                .putString(SwingVariable.ID_DB_ID_PROPERTY, id)
                .putString("LoginIdData", id)
                .commit();
        // commit() has already written synchronously, so the rebuild sees the new id.
        SwingVariable.resetDataByUserData(context);
    }

    public void logoutExternalUser(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(SwingVariable.ID_PROPERTY)
                .remove(SwingVariable.ID_DB_ID_PROPERTY)
                .remove("LoginIdData")
                .commit();
        SwingVariable.resetDataByUserData(context);
    }
}
