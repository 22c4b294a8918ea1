/*
 * The per-ad callback interface. AdsManager's placement listener and DelegatingAdListener
 * implement it, adding the placement name and logging.
 */
package com.melravo.sdk.mediation;

/**
 * Callbacks of one ad. After onClosed, or when the ad expires, onNoLongerAvailable follows.
 */
public interface AdListener {
    void onLoaded(String adId);

    void onFailedToLoad(AdError error);

    void onOpened();

    void onImpression();

    void onClicked();

    void onClosed();

    void onFailedToShow(AdError error);

    void onRewardedVideoCompleted(Reward reward);

    void onNoLongerAvailable();
}
