/*
 * Each format carries a short id. AdsManager keys its holders by the constant name instead, as in
 * "INTERSTITIAL:home".
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Full-screen ad formats; the short id is the "at" value of events.
 */
public enum AdType implements Proguard.Keep {
    INTERSTITIAL("i"),
    REWARDED_VIDEO("rv");

    private final String shortId;

    AdType(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return shortId;
    }
}
