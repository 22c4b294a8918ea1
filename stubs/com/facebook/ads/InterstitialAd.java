/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not here): loads fill at
 * once, answering on the main looper; AudienceNetworkAds.nextLoadFails, set by a test, makes the
 * next load a no-fill (1001).
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener>
{
	private InterstitialAdListener listener;

	public InterstitialAd (Context context, String placementId)
	{
		super (placementId);
	}

	public class InterstitialAdLoadConfigBuilder
	{
		public InterstitialAdLoadConfigBuilder withAdListener (InterstitialAdListener adListener)
		{
			listener = adListener;
			return this;
		}

		public InterstitialLoadAdConfig build ()
		{
			return new InterstitialLoadAdConfig ();
		}
	}

	public class InterstitialLoadAdConfig
	{
	}

	public InterstitialAdLoadConfigBuilder buildLoadAdConfig ()
	{
		return new InterstitialAdLoadConfigBuilder ();
	}

	public void loadAd (InterstitialLoadAdConfig config)
	{
		load (listener);
	}

	public boolean show ()
	{
		return show (listener);
	}

	/**
	 * Every show here runs displayed, impression and dismissed at once with no click. The real ad
	 * waits for the user to close it.
	 */
	@Override
	void played (InterstitialAdListener listener)
	{
		listener.onInterstitialDisplayed (this);
		listener.onLoggingImpression (this);
		listener.onInterstitialDismissed (this);
	}
}
