/*
 * Stand-in for the ironSource SDK, demand-only mode (an ad service that is not here): loads fill at
 * once, answering on the main looper; IronSource.nextLoadFails, set by a test, makes the next load a
 * no-fill (509).
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyRewardedVideoListener
{
	void onRewardedVideoAdLoadSuccess (String instanceId);

	void onRewardedVideoAdLoadFailed (String instanceId, IronSourceError error);

	void onRewardedVideoAdOpened (String instanceId);

	void onRewardedVideoAdClosed (String instanceId);

	void onRewardedVideoAdShowFailed (String instanceId, IronSourceError error);

	/**
	 * Never called by this stub, as it simulates no clicks.
	 */
	void onRewardedVideoAdClicked (String instanceId);

	void onRewardedVideoAdRewarded (String instanceId);
}
