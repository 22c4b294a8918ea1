/*
 * An interstitial variant of the ironSource full-screen provider, differing from its siblings only
 * in the name it passes to the shared base class.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.config.ProviderConfig;

/**
 * ironSource demand-only interstitial.
 */
public class IronSourceInterstitialProvider extends IronSourceFullScreenAdProvider
{
    public IronSourceInterstitialProvider(ProviderConfig config)
    {
        super(config, "IronSourceInterstitialProvider");
    }
}
