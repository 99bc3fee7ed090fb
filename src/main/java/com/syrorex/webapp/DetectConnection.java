/*
 * Asks ConnectivityManager for the active network and reports when there is none to use.
 */
package com.syrorex.webapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectConnection {

    /**
     * Returns true when there is no connected network: callers show the internet error then.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network at all, or one that exists but is not yet connected, both give true.
        return networkInfo == null || !networkInfo.isConnected();
    }
}
