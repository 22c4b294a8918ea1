/*
 * Rewarded-video variant of the ironSource full-screen provider, which also exposes the SDK
 * version by delegating to the demand-only provider.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.config.ProviderConfig;

/**
 * ironSource demand-only rewarded video.
 */
public class IronSourceRewardedVideoProvider extends IronSourceFullScreenAdProvider
{
    public IronSourceRewardedVideoProvider(ProviderConfig config)
    {
        super(config, "IronSourceRewardedVideoProvider");
    }

    public static String getSdkVersion()
    {
        return IronSourceDemandOnlyProvider.getSdkVersion();
    }
}
