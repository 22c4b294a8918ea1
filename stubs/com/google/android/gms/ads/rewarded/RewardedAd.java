/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not here): loads fill at once,
 * answering on the main looper; MobileAds.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd
{
	public final String adUnitId;
	public AdRequest request;
	private boolean loaded;

	public RewardedAd (Context context, String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd (AdRequest request, RewardedAdLoadCallback callback)
	{
		this.request = request;
		MobileAds.lastRequests.put (adUnitId, request);
		MobileAds.post (() -> {
			loaded = MobileAds.fills ();
			if (loaded)
				callback.onRewardedAdLoaded ();
			else
				callback.onRewardedAdFailedToLoad (AdRequest.ERROR_CODE_NO_FILL);
		});
	}

	public boolean isLoaded ()
	{
		return loaded;
	}

	public void show (Activity activity, RewardedAdCallback callback)
	{
		boolean ready = loaded;
		loaded = false;
		// All callbacks come in one posted step here; the real SDK spaces them over playback and
		// closing.
		MobileAds.post (() -> {
			if (!ready) {
				callback.onRewardedAdFailedToShow (RewardedAdCallback.ERROR_CODE_NOT_READY);
				return;
			}
			callback.onRewardedAdOpened ();
			callback.onUserEarnedReward (new RewardItem () { });
			callback.onRewardedAdClosed ();
		});
	}
}
