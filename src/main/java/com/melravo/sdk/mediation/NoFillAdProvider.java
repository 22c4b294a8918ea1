/*
 * Adapter for placements configured to serve no ad. Each load and each show sends an event through
 * AdEventReporter and then fails on the main thread with NOT_CONFIGURED, so a set listener sees
 * only failures.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.providers.common.AdEventReporter;

/** NoFillAdProvider is intended for intentional no-fill placements, in contrast to voluntary no-fill */
class NoFillAdProvider implements com.melravo.sdk.mediation.AdNetworkAdapter {

    private AdListener listener;
    private final AdEventReporter provider;

    NoFillAdProvider(ProviderConfig config) {
        Logger.logEnter();
        this.provider = new AdEventReporter(
                config.requestId, config.networkType,config.adType, config.appId,config.adUnitId, "NoFillProvider");
    }

    @Override
    public void load(Context context) {
        provider.sendEvent("OF", "re", "NoFillProvider");
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so one set right after load() still
                // receives the failure.
                if (listener != null) {
                    listener.onFailedToLoad(AdError.NOT_CONFIGURED);
                }
            }
        });
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAd(Context context) {
        provider.sendEvent("OFS", "re", "NoFillProvider");
        // Unlike load, the null check happens before posting, so a listener set after this call
        // gets no show failure.
        if (listener != null) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToShow(AdError.NOT_CONFIGURED);
                }
            });
        }
    }

    @Override
    public void destroy() {

    }
}
