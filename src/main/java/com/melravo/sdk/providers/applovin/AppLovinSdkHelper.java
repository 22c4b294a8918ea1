/*
 * Keeps the process-wide AppLovin SDK instance shared by the AppLovin providers and provides the
 * conversions they need: initialization guarded by an atomic flag, AppLovin error codes to
 * AdError, zone id extraction from ad unit ids, and pushing stored consent into AppLovin's privacy
 * settings.
 */
package com.melravo.sdk.providers.applovin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.ContextInitializer;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinSdkHelper {

    /**
     * Set once by initialize; getAndSet lets only the first caller build the SDK, and later
     * callers get the stored instance.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static AppLovinSdk sdk;

    public static String getVersion() {
        return AppLovinSdk.VERSION;
    }

    @UiThread
    static AppLovinSdk initialize(Context context, String sdkKey, AppMediationSettings settings) {
        if (!initialized.getAndSet(true)) {
            // Uses the application context, so the SDK instance does not keep a reference to the
            // calling activity.
            sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context.getApplicationContext());
            applyPrivacySettings(context);
            if (settings.isInTestMode()) {
                // In test mode the device's advertising id is registered as a test device
                ContextInitializer.requestAdvertisingId(new ContextInitializer.AdvertisingIdListener() {
                    @Override
                    public void onAdvertisingIdReady(@NonNull String userAdvertisingId) {
                        sdk.getSettings().setTestDeviceAdvertisingIds(Arrays.asList(userAdvertisingId));
                    }
                });
            }
        }
        return sdk;
    }

    /**
     * Unlisted codes, including 0, fall through to UNKNOWN.
     */
    static AdError toAdError(int code) {
        switch (code) {
            case 204:
                return AdError.NO_FILL;
            case -22:
                return AdError.DISABLED;
            case -102:
                return AdError.TIMEOUT;
            case -103:
                return AdError.NETWORK_ERROR;
            default:
                return AdError.UNKNOWN;
        }
    }

    // The zone id is the fourth colon-separated part of the ad unit id, if present
    static String parseZoneId(String adUnitId) {
        // split drops trailing empty strings, so "a:b:c:" gives three parts and an empty zone,
        // "a:b:c:z" gives "z", and five parts also give an empty zone.
        String[] parts = adUnitId.split(":");
        if (parts.length == 4) {
            return parts[3];
        } else {
            return "";
        }
    }

    static void applyPrivacySettings(Context context) {
        // Consent is true only when the stored consent for AppLovin is NON_RESTRICTED; every other
        // value sends false.
        AppLovinPrivacySettings.setHasUserConsent(
                SdkPreferences.getInstance(context).getConsentForNetwork(AdNetworkType.APPLOVIN)
                        == Pam.PrivacyConsent.NON_RESTRICTED, context);
        // The age-restricted flag is only ever set to true here, never cleared.
        if (SdkPreferences.getInstance(context).isConsentRequired()) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
        }
    }
}
