/*
 * Stand-in for the ironSource SDK, demand-only mode (an ad service that is not here): loads fill at
 * once, answering on the main looper; IronSource.nextLoadFails, set by a test, makes the next load a
 * no-fill (509).
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener
{
	void onInterstitialAdReady (String instanceId);

	void onInterstitialAdLoadFailed (String instanceId, IronSourceError error);

	void onInterstitialAdOpened (String instanceId);

	void onInterstitialAdClosed (String instanceId);

	void onInterstitialAdShowFailed (String instanceId, IronSourceError error);

	/**
	 * Never called by this stub, as it simulates no clicks.
	 */
	void onInterstitialAdClicked (String instanceId);
}
