/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected, and
 * whether over mobile or wifi. Each call queries the current active network afresh.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;

class NetworkUtils {

    static String getConnectionType(Context context) {
        String connection = "unknown";
        // Mobile is checked first; any other type, or no connection, gives "unknown".
        if (isMobileConnected(context)) {
            connection = "mobile";
        } else if (isWifiConnected(context)) {
            connection = "wifi";
        }
        return connection;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    private static boolean isMobileConnected(Context context){
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static boolean isWifiConnected(Context context){
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    static boolean isNetworkAvailable(Context context){
        try {
            NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
        return true;
    }

}
