/*
 * Static helpers shared by the Audience Network adapters: a once-per-process SDK initialization,
 * the data processing options taken from the stored consent, and the mapping from the SDK's error
 * codes to AdError.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.Pam;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookUtils {

    /** Process-wide, so Audience Network is initialized at most once. */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    static void initializeSdk(Context context) {
        try {
            // The flag is set before initialize runs, so concurrent callers cannot both
            // initialize, and a call that throws is reported and not retried.
            if (!initialized.getAndSet(true)) {
                // The application context is passed, so the SDK is not handed the caller's
                // Activity.
                AudienceNetworkAds.initialize(context.getApplicationContext());
                Logger.logDebug("Audience Network initialized");
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    /** Sets Audience Network's data processing options from the consent stored for it. */
    static void applyDataProcessingOptions(Context context) {
        // A null consent, or any value other than RESTRICTED, takes the else branch and clears the
        // options.
        Pam.PrivacyConsent consentForNetwork = SdkPreferences.getInstance(context).getConsentForNetwork(AdNetworkType.FAN);
        if (consentForNetwork == Pam.PrivacyConsent.RESTRICTED) {
            // RESTRICTED consent turns on Limited Data Use, with country and state passed as
            // 0. Any other consent clears the data processing options.
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        } else {
            AdSettings.setDataProcessingOptions(new String[]{});
        }
    }

    /** Maps Audience Network error codes to mediation errors; any other code is UNKNOWN. */
    static AdError toAdError(int facebookErrorCode) {
        // Example: onError with code 1001 gets NO_FILL, while 1002 falls to default and gets
        // UNKNOWN.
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
