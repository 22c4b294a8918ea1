package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookUtils {

    /** Process-wide, so Audience Network is initialized at most once. */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    static void initializeSdk(Context context) {
        try {
            if (!initialized.getAndSet(true)) {
                AudienceNetworkAds.initialize(context.getApplicationContext());
                Logger.logDebug("Audience Network initialized");
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    /** Maps Audience Network error codes to mediation errors; any other code is UNKNOWN. */
    static AdError toAdError(int facebookErrorCode) {
        switch (facebookErrorCode) {
            case 1000:
                return AdError.NETWORK_ERROR;
            case 1001:
                return AdError.NO_FILL;
            case 2000:
                return AdError.SERVER_ERROR;
            case 2001:
                return AdError.INTERNAL_ERROR;
            default:
                return AdError.UNKNOWN;
        }
    }
}
