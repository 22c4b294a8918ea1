/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not here): loads fill at
 * once, answering on the main looper; AudienceNetworkAds.nextLoadFails, set by a test, makes the
 * next load a no-fill (1001).
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener>
{
	private RewardedVideoAdListener listener;

	public RewardedVideoAd (Context context, String placementId)
	{
		super (placementId);
	}

	public class RewardedVideoAdLoadConfigBuilder
	{
		public RewardedVideoAdLoadConfigBuilder withAdListener (RewardedVideoAdListener adListener)
		{
			listener = adListener;
			return this;
		}

		public RewardedVideoLoadAdConfig build ()
		{
			return new RewardedVideoLoadAdConfig ();
		}
	}

	public class RewardedVideoLoadAdConfig
	{
	}

	public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig ()
	{
		return new RewardedVideoAdLoadConfigBuilder ();
	}

	public void loadAd (RewardedVideoLoadAdConfig config)
	{
		load (listener);
	}

	public boolean show ()
	{
		return show (listener);
	}

	/**
	 * Every show here completes the video and closes at once. The real ad reports completion only
	 * if the user watches to the end.
	 */
	@Override
	void played (RewardedVideoAdListener listener)
	{
		listener.onLoggingImpression (this);
		listener.onRewardedVideoCompleted ();
		listener.onRewardedVideoClosed ();
	}
}
