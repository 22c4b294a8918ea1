/*
 * Stand-in for the AppLovin SDK (an ad service that is not here): loads fill at once, answering on
 * the main looper; AppLovinSdk.nextLoadFails, set by a test, makes the next load a no-fill (204).
 */
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Unlike the AppLovin SDK, which calls the reward listener when it validates a reward and the
 * click listener on a tap, show here passes neither on.
 */
public class AppLovinIncentivizedInterstitial
{
	public final String zoneId;
	private AppLovinAd ad;

	private AppLovinIncentivizedInterstitial (String zoneId)
	{
		this.zoneId = zoneId;
	}

	public static AppLovinIncentivizedInterstitial create (AppLovinSdk sdk)
	{
		return new AppLovinIncentivizedInterstitial (null);
	}

	public static AppLovinIncentivizedInterstitial create (String zoneId, AppLovinSdk sdk)
	{
		return new AppLovinIncentivizedInterstitial (zoneId);
	}

	public void preload (AppLovinAdLoadListener listener)
	{
		AppLovinAdService.load (new AppLovinAdLoadListener () {
			@Override
			public void adReceived (AppLovinAd received)
			{
				ad = received;
				listener.adReceived (received);
			}

			@Override
			public void failedToReceiveAd (int errorCode)
			{
				listener.failedToReceiveAd (errorCode);
			}
		});
	}

	public void show (Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener)
	{
		if (ad == null)
			return;
		AppLovinInterstitialAd.play (ad, displayListener, playbackListener);
		ad = null;
	}
}
