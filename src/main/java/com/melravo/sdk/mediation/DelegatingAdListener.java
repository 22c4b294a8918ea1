/*
 * A decorator for AdListener. Each callback is first logged through Logger.logCallback, as
 * "name.callback" with key-value parameters that include the placement name, and then forwarded.
 * With a null delegate it only logs. It adds no state beyond its three final fields, so one
 * instance may be reused for a single ad's whole life.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Logger;

/**
 * Forwards every callback to the delegate, when there is one, and logs it under the given name.
 */
public class DelegatingAdListener implements AdListener {

    private final AdListener delegate;
    private final String name;
    private final String placementName;

    /**
     * The constructor is package-private, and a null delegate is allowed.
     */
    DelegatingAdListener(AdListener delegate, String name, String placementName) {
        this.delegate = delegate;
        this.name = name;
        this.placementName = placementName;
    }

    /**
     * params alternate key and value. For example, ("placementName", "home", "adId", "x") is
     * logged under "name.onLoaded" when name is "name".
     */
    private void log(String callback, String... params) {
        Logger.logCallback(name + "." + callback, params);
    }

    @Override
    public void onLoaded(String adId) {
        // Logging comes before forwarding, so the entry appears even if the delegate then throws.
        log("onLoaded", "placementName", placementName, "adId", adId);
        if (delegate != null) delegate.onLoaded(adId);
    }

    @Override
    public void onFailedToLoad(AdError error) {
        // error.name() dereferences error, so a null error throws NullPointerException before the
        // delegate is reached. The same holds in onFailedToShow.
        log("onFailedToLoad", "placementName", placementName, "error", error.name());
        if (delegate != null) delegate.onFailedToLoad(error);
    }

    @Override
    public void onOpened() {
        log("onOpened", "placementName", placementName);
        if (delegate != null) delegate.onOpened();
    }

    @Override
    public void onImpression() {
        log("onImpression", "placementName", placementName);
        if (delegate != null) delegate.onImpression();
    }

    @Override
    public void onClicked() {
        log("onClicked", "placementName", placementName);
        if (delegate != null) delegate.onClicked();
    }

    @Override
    public void onClosed() {
        log("onClosed", "placementName", placementName);
        if (delegate != null) delegate.onClosed();
    }

    @Override
    public void onFailedToShow(AdError error) {
        log("onFailedToShow", "placementName", placementName, "error", error.name());
        if (delegate != null) delegate.onFailedToShow(error);
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        // String.valueOf logs a null reward as "null" instead of throwing. A non-null reward logs
        // through Reward.toString as "name:amount".
        log("onRewardedVideoCompleted", "placementName", placementName, "reward", String.valueOf(reward));
        if (delegate != null) delegate.onRewardedVideoCompleted(reward);
    }

    @Override
    public void onNoLongerAvailable() {
        log("onNoLongerAvailable", "placementName", placementName);
        if (delegate != null) delegate.onNoLongerAvailable();
    }
}
