/*
 * Holds three optional Integer limits for serving, where null means the limit is absent; callers
 * must check for null before unboxing, or get a NullPointerException.
 */
package com.melravo.sdk.mediation;

/**
 * Impression caps of a waterfall rule; null means no cap.
 */
class ServingParams {
    private Integer maximumImpressionsPerDay;
    private Integer maximumImpressionsPerHour;
    private Integer minimumMinutesBetweenAds;

    Integer getMaximumImpressionsPerDay() {
        return maximumImpressionsPerDay;
    }

    Integer getMaximumImpressionsPerHour() {
        return maximumImpressionsPerHour;
    }

    Integer getMinimumMinutesBetweenAds() {
        return minimumMinutesBetweenAds;
    }
}
