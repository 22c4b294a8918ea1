/*
 * Shared helpers for the Google Mobile Ads providers in this package. They map the network's
 * integer load error codes to the mediation AdError enum, build AdMob and Ad Manager requests that
 * carry the stored privacy consent, start the Mobile Ads SDK at most once per process, and read
 * the SDK version. The provider classes call these around each load and when they build their
 * event reporters.
 */
package com.melravo.sdk.providers.admob;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.Pam;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobHelper {
    /**
     * Set by the first initializeMobileAds call and never cleared, so later calls from any
     * provider or thread skip MobileAds.initialize.
     */
    static AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    /**
     * Only the four listed codes get a specific error; any other code maps to AdError.UNKNOWN.
     */
    static AdError toAdError(int admobErrorCode) {
        switch (admobErrorCode) {
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return AdError.NETWORK_ERROR;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return AdError.INVALID_REQUEST;
            case AdRequest.ERROR_CODE_NO_FILL:
                return AdError.NO_FILL;
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;
            default:
                return AdError.UNKNOWN;
        }
    }

    static PublisherAdRequest buildPublisherAdRequest(Context context) {
        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
        // Consent is read for GAM here, while buildAdRequest reads it for ADMOB, so each network
        // can be restricted on its own. When restricted, the adapter extras ask for
        // non-personalized ads and restricted data processing.
        if (SdkPreferences.getInstance(context).getConsentForNetwork(AdNetworkType.GAM) == Pam.PrivacyConsent.RESTRICTED) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            bundle.putInt("rdp", 1);
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        // This check is separate from the restriction above: whenever consent is required at all,
        // the request is tagged as under the age of consent.
        if (SdkPreferences.getInstance(context).isConsentRequired()) {
            requestBuilder.setTagForUnderAgeOfConsent(1);
        }
        return requestBuilder.build();
    }

    static void initializeMobileAds(Context context) {
        if (!mobileAdsInitialized.getAndSet(true)) {
            MobileAds.initialize(context);
        }
    }

    static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (SdkPreferences.getInstance(context).getConsentForNetwork(AdNetworkType.ADMOB) == Pam.PrivacyConsent.RESTRICTED) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            bundle.putInt("rdp", 1);
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        if (SdkPreferences.getInstance(context).isConsentRequired()) {
            requestBuilder.setTagForUnderAgeOfConsent(1);
        }
        return requestBuilder.build();
    }

    /**
     * Any Throwable here, such as the Mobile Ads classes failing to load, yields the string
     * unknown rather than reaching the event reporters that the providers build with this value.
     */
    public static String getSdkVersion() {
        try {
            return MobileAds.getVersionString();
        } catch (Throwable ignored) {
        }
        return "unknown";
    }
}
