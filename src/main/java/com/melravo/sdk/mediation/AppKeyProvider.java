/*
 * A lazily created singleton whose getAppKey returns the base URL value held in SdkPreferences for
 * the given context.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.SdkPreferences;

class AppKeyProvider {

    private static AppKeyProvider instance = null;

    /**
     * The instance is made on the first call, and every later call returns that same object.
     */
    public static AppKeyProvider getInstance() {
        if (instance == null) {
            instance = new AppKeyProvider();
        }
        return instance;
    }

    private AppKeyProvider() {
    }

    String getAppKey(Context context) {
        return fetchAppKey(context);
    }

    private String fetchAppKey(Context context) {
        return SdkPreferences.getInstance(context).getBaseUrl();
    }
}
