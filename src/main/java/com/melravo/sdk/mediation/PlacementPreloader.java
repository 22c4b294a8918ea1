/*
 * Keeps a fixed set of placements loaded in the background. startPreloading registers a
 * PreloadListener with AdsManager and opens each placement once; the listener then reopens a
 * listed placement when it fails to show or becomes UNAVAILABLE, and on a load failure schedules a
 * RetryPlacement on the shared scheduler after a delay from AdHelper. All state is static, so
 * preloading starts at most once per process.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.melravo.sdk.common.Logger;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class PlacementPreloader {
    /**
     * Set on the first startPreloading call and never cleared, so later calls return without
     * adding another listener.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Single-thread pool, so scheduled retries run one at a time and off the calling thread.
     */
    static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Matches by placement name only; the ad type is not compared.
     */
    private static boolean containsPlacement(final List<AdsManager.Placement> placements, final String currentPlacementName) {
        for (AdsManager.Placement placement: placements) {
            if (placement.placementName.equals(currentPlacementName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only rewarded video and interstitial placements can be opened; any other type throws
     * IllegalStateException, which in startPreloading stops the loop and leaves later placements
     * unopened.
     */
    static void openPlacement(@NonNull Activity activityContext, AdsManager.Placement placement) {
        switch (placement.adType) {
            case REWARDED_VIDEO: {
                AdsManager.openRewardedVideo(activityContext, placement.placementName, true);
                break;
            }
            case INTERSTITIAL: {
                AdsManager.openInterstitial(activityContext, placement.placementName, true);
                break;
            }
            default:
                throw new IllegalStateException("Unsupported ad type: " + placement.adType);
        }
    }

    static void startPreloading(final AppMediationSettings settings, @NonNull Activity activityContext, @NonNull List<AdsManager.Placement> placements) {
        Logger.logEnter();
        if (started.get()) {
            Logger.logInfo("PreLoader::startPreloading Already called, aborting.");
            return;
        }
        started.set(true);
        // The listener is added before the first open, so failures reported during these opens are
        // already seen and retried.
        AdsManager.addAdsListener(new PreloadListener(placements, settings, activityContext));

        for (AdsManager.Placement p : placements) {
            openPlacement(activityContext, p);
        }
    }

    static final class PreloadListener implements AdsListener {

        /**
         * Raw list of AdsManager.Placement handed straight to containsPlacement; it refers to the
         * caller's list, so the preload set is whatever that list holds.
         */
        final List placements;
        final AppMediationSettings mediationSettings;
        final Activity activityContext;

        PreloadListener(List placements, AppMediationSettings mediationSettings, Activity activityContext) {
            this.placements = placements;
            this.mediationSettings = mediationSettings;
            this.activityContext = activityContext;
        }

        /**
         * Called when placement is loaded and ready for display.
         */
        @Override
        public void onLoaded(String currentPlacementName, AdType adType, String rule) {
            // NOOP
        }

        @Override
        public void onFailedToShow(String currentPlacementName, AdType adType, AdError error) {
            // Placements outside the preload list are ignored; a listed one is reopened at once,
            // rebuilt from the name and type given by the callback.
            if (containsPlacement(placements, currentPlacementName)) {
                Logger.logDebug(currentPlacementName + " failed to show. loading it again.");
                openPlacement(activityContext, new AdsManager.Placement(currentPlacementName, adType));
            }
        }

        @Override
        public void onOpened(String currentPlacementName, AdType adType) {
            // NOOP
        }

        /**
         * Called when failed to load the placement with specified error.
         */
        @Override
        public void onFailedToLoad(String currentPlacementName, AdType adType, AdError error) {
            if (!containsPlacement(placements, currentPlacementName)) {
                Logger.logDebug("Got OnFailedToLoad  " + currentPlacementName + " skipping, as its not marked for preloading.");
                return;
            }

            // The delay depends on the error and the mediation settings; the same value is passed
            // to RetryPlacement and used as the scheduler delay.
            final int seconds = AdHelper.getRetryDelaySeconds(error, mediationSettings);

            Logger.logError("Placement " + currentPlacementName + " failed to load, reason: '" + error.name() + "' will try again in : " + seconds + " seconds.");
            scheduler.schedule(new RetryPlacement(this, currentPlacementName, seconds, adType), seconds, TimeUnit.SECONDS);

        }

        @Override
        public void onClicked(String currentPlacementName, AdType adType) {
            // NOOP
        }

        @Override
        public void onClosed(String currentPlacementName, AdType adType) {
            // NOOP
        }

        @Override
        public void onStateChanged(String currentPlacementName, AdType adType, AdState adState) {
            // Other state changes are ignored; UNAVAILABLE on a listed placement triggers an
            // immediate reopen, as a failed show does.
            if (adState == AdState.UNAVAILABLE && containsPlacement(placements, currentPlacementName)) {
                Logger.logDebug(currentPlacementName + " became unavailable, loading it again.");
                openPlacement(activityContext, new AdsManager.Placement(currentPlacementName, adType));
            }
        }

        @Override
        public void onImpression(String currentPlacementName, AdType adType) {
        }

        @Override
        public void onRewardedVideoCompleted(String currentPlacementName, Reward reward) {
        }

    }
}
