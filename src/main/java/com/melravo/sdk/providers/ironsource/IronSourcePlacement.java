/*
 * Pairs an ad type with an ironSource instance id and builds the one string key that identifies
 * that pair.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.mediation.AdType;

/**
 * One ironSource instance of an ad type. The key is "IS:<ad type>:<instance id>", since the SDK's
 * callbacks give only the type and the instance id.
 */
class IronSourcePlacement
{
    private final AdType adType;
    private final String instanceId;

    IronSourcePlacement(AdType adType, String instanceId)
    {
        this.adType = adType;
        this.instanceId = instanceId;
    }

    static String keyFor(AdType adType, String instanceId)
    {
        // Uses the type's short id, so a short id X and instance 5 give "IS:X:5"; the same
        // instance id under two ad types yields two distinct keys.
        return "IS:" + adType.getShortId() + ":" + instanceId;
    }

    String getInstanceId()
    {
        return instanceId;
    }

    AdType getAdType()
    {
        return adType;
    }

    String getKey()
    {
        return keyFor(adType, instanceId);
    }
}
