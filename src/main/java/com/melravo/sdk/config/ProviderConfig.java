/*
 * Immutable holder whose public final fields are set once by the constructor from its arguments,
 * with no checks. null values are accepted, and the Activity and settings objects are stored as
 * the references passed in.
 */
package com.melravo.sdk.config;

import android.app.Activity;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;

/**
 * What a network adapter is built with: one ad unit of a mediation rule.
 */
public class ProviderConfig {
    /**
     * An adapter built from this config keeps this Activity reachable for as long as it holds the
     * config.
     */
    public final Activity context;
    public final AdType adType;
    /** The id of the mediation rule that names the ad unit; events carry it as the request id. */
    public final String requestId;
    public final AdNetworkType networkType;
    public final String appId;
    public final String adUnitId;
    public final AppMediationSettings settings;

    public ProviderConfig(Activity context, AdType adType, String requestId, AdNetworkType networkType,
                          String appId, String adUnitId, AppMediationSettings settings) {
        this.context = context;
        this.adType = adType;
        this.requestId = requestId;
        this.networkType = networkType;
        this.appId = appId;
        this.adUnitId = adUnitId;
        this.settings = settings;
    }
}
