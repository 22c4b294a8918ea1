/*
 * Shares one ad network adapter per AdUnit across placements, with a reference count.
 * acquireProvider returns the cached SharedAdProvider for a unit or builds one through
 * createProvider, counting each acquisition, and release lowers the count and drops the cache
 * entry when it reaches zero. Both maps are guarded by one lock. createProvider picks the concrete
 * adapter from the unit's network and the ad type and falls back to NoFillAdProvider.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.providers.admob.AdmobInterstitialProvider;
import com.melravo.sdk.providers.admob.AdmobRewardedVideoProvider;
import com.melravo.sdk.providers.applovin.AppLovinInterstitialProvider;
import com.melravo.sdk.providers.applovin.AppLovinRewardedVideoProvider;
import com.melravo.sdk.providers.facebook.FacebookInterstitialProvider;
import com.melravo.sdk.providers.facebook.FacebookRewardedVideoProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceInterstitialProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

import java.util.HashMap;
import java.util.Map;

public class SharedProviderRegistry {

    /**
     * Cached providers and their counts, keyed by AdUnit; both maps are read and written only
     * inside blocks synchronized on lock.
     */
    private static Map<AdUnit, SharedAdProvider> providers = new HashMap<>();
    private static Map<AdUnit, Integer> refCounts = new HashMap<>();
    private static final Object lock = new Object();

    /**
     * The activity, placement name, ad type and settings are used only when the unit has no cached
     * provider; later callers for the same unit get the adapter built for the first caller. Every
     * call raises the count by one, so each must be paired with one release.
     */
    static SharedAdProvider acquireProvider(Activity activity, String placementName, AdUnit unit, AdType adType, AppMediationSettings settings) {
        SharedAdProvider provider;
        synchronized (lock) {
            provider = providers.get(unit);
            if (provider == null) {
                Logger.logDebug("Creating " + unit);
                AdNetworkAdapter realProvider = createProvider(activity, placementName, adType, unit, settings);
                provider = new SharedAdProvider(settings, unit, realProvider);
                providers.put(unit, provider);
            }
            retain(unit);
        }
        return provider;
    }

    /**
     * Lowers the unit's count by one and returns the result clamped at zero, asserting it did not
     * go negative. Example: a unit acquired twice gives 1 on the first release and 0 on the
     * second.
     */
    private static int currentRefCount(AdUnit unit) {
        int count = adjustRefCount(unit, -1);
        Logger.assertTrueWithMessage(count >= 0, "Invalid reference count");
        return Math.max(0, count);
    }

    private static void retain(AdUnit unit) {
        adjustRefCount(unit, 1);
    }

    /**
     * A unit without an entry counts as 0, so its first retain stores 1. It must run under lock,
     * since HashMap is not thread-safe.
     */
    private static int adjustRefCount(AdUnit unit, int adjustBy) {
        Integer refCount = refCounts.get(unit);
        if (refCount == null) {
            refCount = 0;
        }
        int newRefCount = refCount + adjustBy;
        refCounts.put(unit, newRefCount);
        return newRefCount;
    }

    /**
     * Removal only drops the unit from the cache, so the next acquire builds a fresh adapter; the
     * count entry stays at zero and this method does not destroy the removed provider.
     */
    static void release(SharedAdProvider provider) {
        synchronized (lock) {
            AdUnit unit = provider.getUnit();
            if (currentRefCount(unit) == 0) {
                Logger.logDebug("Removing " + unit);
                providers.remove(unit);
            }
        }
    }

    /**
     * Builds a new adapter from a ProviderConfig of the given values; acquireProvider calls it
     * while holding lock, and it is not synchronized itself.
     */
    static AdNetworkAdapter createProvider(Activity activity,
                                           String placementName,
                                           AdType adType,
                                           AdUnit unit,
                                           AppMediationSettings settings) {
        AdNetworkAdapter toReturn = null;
        ProviderConfig config = new ProviderConfig(
                activity,
                adType,
                placementName,
                unit.network,
                unit.appId,
                unit.unitId,
                settings);
        try {
            // ADMOB and GAM share the Admob adapters; Unity, Vungle, HyprMX and Ogury use one
            // full-screen adapter for any ad type, while the Admob and FAN branches leave toReturn
            // null for types other than rewarded video and interstitial.
            switch (unit.network) {
                case ADMOB:
                case GAM: {
                    switch (adType) {
                        case REWARDED_VIDEO: {
                            toReturn = new AdmobRewardedVideoProvider(config);
                            break;
                        }
                        case INTERSTITIAL: {
                            toReturn = new AdmobInterstitialProvider(config);
                            break;
                        }
                    }
                    break;
                }
                case UNITY: {
                    toReturn = new UnityFullScreenAdProvider(config);
                    break;
                }
                case VUNGLE: {
                    toReturn = new VungleFullScreenAdProvider(config);
                    break;
                }
                case FAN: {
                    switch (adType) {
                        case REWARDED_VIDEO: {
                            toReturn = new FacebookRewardedVideoProvider(config);
                            break;
                        }
                        case INTERSTITIAL: {
                            toReturn = new FacebookInterstitialProvider(config);
                            break;
                        }
                    }
                    break;
                }
                case APPLOVIN: {
                    switch (adType) {
                        case REWARDED_VIDEO: {
                            toReturn = new AppLovinRewardedVideoProvider(config);
                            break;
                        }
                        case INTERSTITIAL: {
                            toReturn = new AppLovinInterstitialProvider(config);
                            break;
                        }
                    }
                    // Example: an APPLOVIN unit with a type that is neither rewarded video nor
                    // interstitial passes through the IronSource switch unchanged and ends with a
                    // HyprMX adapter.
                    if (toReturn != null) {
                        break;
                    }
                    // Other ad types fall through to IronSource and then HyprMX.
                }
                case IRONSOURCE: {
                    switch (adType) {
                        case REWARDED_VIDEO: {
                            toReturn = new IronSourceRewardedVideoProvider(config);
                            break;
                        }
                        case INTERSTITIAL: {
                            toReturn = new IronSourceInterstitialProvider(config);
                            break;
                        }
                    }
                    if (toReturn != null) {
                        break;
                    }
                    // Other ad types fall through to HyprMX.
                }
                case HYPRMX: {
                    toReturn = new HyprmxFullScreenAdProvider(config);
                    break;
                }
                case OGURY: {
                    toReturn = new OguryFullScreenAdProvider(config);
                    break;
                }
            }
        } catch (Throwable t) {
            // A failing adapter constructor is reported rather than thrown, so acquireProvider
            // always gets an adapter back.
            ErrorReporter.getInstance().reportExceptionWithMessage(
                    HandledExceptionKeys.UNEXPECTED_EXCEPTION, "No provider for: " + unit, t);
        }

        // Networks without a case, unsupported types and failed constructions all end with a
        // NoFillAdProvider for the same config.
        return toReturn != null ? toReturn : new NoFillAdProvider(config);
    }
}
