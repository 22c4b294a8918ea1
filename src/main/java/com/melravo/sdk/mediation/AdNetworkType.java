/*
 * Each network constant carries a short id fixed at construction. Because those ids key stored
 * consent and settings, changing an id leaves existing entries under the old key. Keep preserves
 * the constant names through shrinking.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Ad networks. The short id keys the per-network maps of the mediation settings and the stored
 * per-network consent.
 */
public enum AdNetworkType implements Proguard.Keep {
    ADMOB("am"),
    GAM("gam"),
    UNITY("un"),
    VUNGLE("vu"),
    FAN("fan"),
    APPLOVIN("al"),
    IRONSOURCE("is"),
    HYPRMX("hm"),
    OGURY("og");

    /**
     * Each constant has its own short id, and lookups keyed by it depend on the ids staying
     * distinct.
     */
    private final String shortId;

    AdNetworkType(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return shortId;
    }
}
