/*
 * Holds an app's mediation tuning values, sets every one to a default in the constructor, and
 * exposes them through getters. Per-network lookups key a map by the network's short id and fall
 * back when that network has no entry: load timeouts fall back to the shared timeout, and
 * expiration falls back to -1.
 */
package com.melravo.sdk.mediation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class AppMediationSettings {
    private boolean isInTestMode;
    private AdNetworkInitializationMode adNetworksInitializationPolicy;
    private int vungleMaxSecondsToWaitForInit;
    private int unityExactSecondsToWaitForInit;
    private int minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds;
    private long minimumTimeBetweenInstructionsRefreshMills;
    /**
     * Expiration durations in milliseconds, keyed by short id; by default only FAN, ADMOB,
     * IRONSOURCE and OGURY have entries.
     */
    private Map<String, Long> adExpirationTimeByNetwork;

    /**
     * Starts empty, so every network gets loadAdTimeoutSeconds until an entry is added for it.
     */
    private Map<String, Integer> loadAdTimeoutSecondsByNetwork;
    private int loadAdTimeoutSeconds;
    private int ironSourceShowTimeoutMillis;

    public AppMediationSettings() {
        this.isInTestMode = false;
        this.adNetworksInitializationPolicy = AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD;
        this.loadAdTimeoutSeconds = 30;
        this.vungleMaxSecondsToWaitForInit = 30;
        this.unityExactSecondsToWaitForInit = 7;
        // Five minutes becomes 300 seconds; the cast from long loses nothing at this size.
        this.minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds = (int)TimeUnit.MINUTES.toSeconds(5);
        this.minimumTimeBetweenInstructionsRefreshMills = TimeUnit.HOURS.toMillis(1);
        this.adExpirationTimeByNetwork = new HashMap<>();
        this.adExpirationTimeByNetwork.put(AdNetworkType.FAN.getShortId(), TimeUnit.MINUTES.toMillis(59));
        this.adExpirationTimeByNetwork.put(AdNetworkType.ADMOB.getShortId(), TimeUnit.MINUTES.toMillis(59));
        this.adExpirationTimeByNetwork.put(AdNetworkType.IRONSOURCE.getShortId(), TimeUnit.MINUTES.toMillis(29));
        // 60*4 - 1 is 239 minutes, one minute under four hours, which toMillis turns into
        // 14,340,000 ms.
        this.adExpirationTimeByNetwork.put(AdNetworkType.OGURY.getShortId(), TimeUnit.MINUTES.toMillis(60*4 - 1));
        this.loadAdTimeoutSecondsByNetwork = new HashMap<>();
        this.ironSourceShowTimeoutMillis = 5000;
    }

    public boolean isInTestMode() {
        return isInTestMode;
    }


    public AdNetworkInitializationMode getAdNetworksInitializationPolicy() {
        return adNetworksInitializationPolicy;
    }

    /**
     * @param adNetworkType The network for which we want the timeout.
     * @return the number of seconds SDK is allowed to wait for a loadAd call to be concluded,
     *         or the default timeout if none is set for the network.
     */
    public int getLoadAdTimeoutSecondsByNetwork(AdNetworkType adNetworkType) {
        // Example: with the map empty, every network misses here, so the method returns the
        // default of 30 seconds.
        Integer timeout = loadAdTimeoutSecondsByNetwork.get(adNetworkType.getShortId());
        if (timeout == null) timeout = loadAdTimeoutSeconds;
        return timeout;
    }

    public int getVungleMaxSecondsToWaitForInit() {
        return vungleMaxSecondsToWaitForInit;
    }

    public int getIronSourceShowTimeoutMillis() { return ironSourceShowTimeoutMillis; }

    public int getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds() {
        return minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds;
    }

    public long getAdExpirationTimeByNetwork(AdNetworkType adNetworkType) {
        Long expirationDuration = adExpirationTimeByNetwork.get(adNetworkType.getShortId());
        // -1 marks a network with no configured expiration, which by default is any type other
        // than the four put in the constructor.
        return expirationDuration != null ? expirationDuration : -1;
    }

    public int getUnityExactSecondsToWaitForInit() {
        return unityExactSecondsToWaitForInit;
    }
}
