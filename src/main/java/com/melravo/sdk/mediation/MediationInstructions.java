/*
 * The object Gson fills from the instructions JSON. Field names must match the JSON keys. Because
 * the class has a no-argument constructor, the field initializers run first, and a key missing
 * from the JSON leaves an empty settings object or list instead of null. The getters return the
 * parsed objects themselves, not copies, so a caller that changes a returned list changes the
 * instructions.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediation instructions ("MI", format 9) that the server sends for the app, parsed by Gson.
 */
class MediationInstructions {
    private AppMediationSettings mediationSettings = new AppMediationSettings();
    private PreloadedPlacements preloadedPlacements = new PreloadedPlacements();
    private Rewards rewards = new Rewards();
    private WaterfallInstructions interstitial = new WaterfallInstructions();
    private WaterfallInstructions rewarded = new WaterfallInstructions();
    private List<String> crossSegments = new ArrayList<>();
    private List<String> externalMediationSegments = new ArrayList<>();
    /**
     * No default, so this is null when the JSON has no eventsUrl.
     */
    private String eventsUrl;
    /**
     * false when the JSON has no such key.
     */
    private boolean rewardServerCallbackEnabled;

    static class PreloadedPlacements {
        /**
         * Each entry becomes an AdsManager.Placement through its placementName and adType fields.
         */
        List<AdsManager.Placement> placements = new ArrayList<>();
    }

    static class Rewards {
        /**
         * Filled from the JSON "rules" array, and empty when that key is missing.
         */
        private List<RewardRule> rules = new ArrayList<>();

        List<RewardRule> getRules() {
            return rules;
        }
    }

    AppMediationSettings getMediationSettings() {
        return mediationSettings;
    }

    PreloadedPlacements getPreloadedPlacements() {
        return preloadedPlacements;
    }

    Rewards getRewards() {
        return rewards;
    }

    WaterfallInstructions getInterstitial() {
        return interstitial;
    }

    WaterfallInstructions getRewarded() {
        return rewarded;
    }

    List<String> getCrossSegments() {
        return crossSegments;
    }

    List<String> getExternalMediationSegments() {
        return externalMediationSegments;
    }

    String getEventsUrl() {
        return eventsUrl;
    }

    boolean isRewardServerCallbackEnabled() {
        return rewardServerCallbackEnabled;
    }
}
