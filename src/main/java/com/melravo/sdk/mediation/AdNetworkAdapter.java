package com.melravo.sdk.mediation;

import android.content.Context;

/**
 * The interface for ad network adapters.
 */
public interface AdNetworkAdapter {

    /**
     * Set a listener to be called for the duration of the adapter's life.
     * @param listener the listener receiving the adapter's events
     */
    void setListener(AdListener listener);

    /**
     * Free any resources held by the adapter
     */
    void destroy();

    /**
     * Begin loading. The adapter responds using the provided listener.
     * @param context the context to load with
     */
    void load(Context context);

    /**
     * Show the currently loaded ad.
     * @param context the context to show with
     */
    void showAd(Context context);

}
