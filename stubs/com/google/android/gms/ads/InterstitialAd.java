/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not here): loads fill at once,
 * answering on the main looper; MobileAds.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	public String adUnitId;
	public AdRequest request;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd (Context context)
	{
	}

	public void setAdUnitId (String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener (AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd (AdRequest request)
	{
		this.request = request;
		MobileAds.lastRequests.put (adUnitId, request);
		MobileAds.post (() -> {
			loaded = MobileAds.fills ();
			if (loaded)
				listener.onAdLoaded ();
			else
				listener.onAdFailedToLoad (AdRequest.ERROR_CODE_NO_FILL);
		});
	}

	public boolean isLoaded ()
	{
		return loaded;
	}

	public void show ()
	{
		if (!loaded)
			return;
		loaded = false;
		// Both come at once here; the real SDK calls onAdClosed when the user dismisses the ad.
		MobileAds.post (() -> {
			listener.onAdOpened ();
			listener.onAdClosed ();
		});
	}
}
