/*
 * The placement-level counterpart of AdListener: every call names the placement, and most also
 * name the ad type. Ad expiry arrives as onStateChanged instead of its own callback.
 * onRewardedVideoCompleted carries no AdType. Keep preserves the method names for implementations
 * in apps.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Callbacks of every placement, registered with Pam.addAdsManagerListener.
 */
public interface AdsListener extends Proguard.Keep {
    /**
     * extra receives the ad id from AdListener.onLoaded, as PlacementListener passes it.
     */
    void onLoaded(String placementName, AdType adType, String extra);

    void onFailedToLoad(String placementName, AdType adType, AdError error);

    void onOpened(String placementName, AdType adType);

    void onImpression(String placementName, AdType adType);

    void onClicked(String placementName, AdType adType);

    void onClosed(String placementName, AdType adType);

    void onFailedToShow(String placementName, AdType adType, AdError error);

    void onRewardedVideoCompleted(String placementName, Reward reward);

    void onStateChanged(String placementName, AdType adType, AdState adState);
}
