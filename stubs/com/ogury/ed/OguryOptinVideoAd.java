/*
 * Stand-in for the Ogury SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Ogury.nextLoadFails, set by a test, makes the next load a no-fill (2008).
 */
package com.ogury.ed;

import android.content.Context;
import com.ogury.core.OguryError;

public class OguryOptinVideoAd extends OguryAd
{
	public OguryOptinVideoAd (Context context, String adUnitId)
	{
		super (adUnitId);
	}

	public void setListener (OguryOptinVideoAdListener listener)
	{
		rewards = listener;
		this.listener = new OguryInterstitialAdListener () {
			@Override
			public void onAdLoaded ()
			{
				listener.onAdLoaded ();
			}

			@Override
			public void onAdDisplayed ()
			{
				listener.onAdDisplayed ();
			}

			@Override
			public void onAdClicked ()
			{
				listener.onAdClicked ();
			}

			@Override
			public void onAdClosed ()
			{
				listener.onAdClosed ();
			}

			@Override
			public void onAdError (OguryError error)
			{
				listener.onAdError (error);
			}
		};
	}
}
