/*
 * Carries what is needed to retry one preloaded placement. run may be called from any thread, for
 * example by something that scheduled it for delaySeconds. run itself does not wait: it hands a
 * RetryTask built from this object to the main thread.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.AndroidUtils;

/**
 * A failed preloaded placement to load again once its delay has passed; runs the retry on the main
 * thread.
 */
class RetryPlacement implements Runnable {
    final PlacementPreloader.PreloadListener listener;
    final String placementName;
    final int delaySeconds;
    final AdType adType;

    RetryPlacement(PlacementPreloader.PreloadListener listener, String placementName, int delaySeconds, AdType adType) {
        this.listener = listener;
        this.placementName = placementName;
        this.delaySeconds = delaySeconds;
        this.adType = adType;
    }

    @Override
    public void run() {
        // RetryTask receives this object and reads its fields on the main thread.
        AndroidUtils.runOnMainThread(new RetryTask(this));
    }
}
