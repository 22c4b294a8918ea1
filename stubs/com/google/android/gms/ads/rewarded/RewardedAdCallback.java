/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not here): loads fill at once,
 * answering on the main looper; MobileAds.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback
{
	public static final int ERROR_CODE_NOT_READY = 2;

	public void onRewardedAdOpened ()
	{
	}

	public void onRewardedAdClosed ()
	{
	}

	public abstract void onUserEarnedReward (RewardItem reward);

	public void onRewardedAdFailedToShow (int errorCode)
	{
	}
}
