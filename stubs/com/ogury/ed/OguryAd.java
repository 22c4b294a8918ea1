/*
 * Stand-in for the Ogury SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Ogury.nextLoadFails, set by a test, makes the next load a no-fill (2008).
 */
package com.ogury.ed;

import android.os.Handler;
import android.os.Looper;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;

/** What both formats share: load, readiness and show; the opt-in video also rewards. */
abstract class OguryAd
{
	public final String adUnitId;
	OguryInterstitialAdListener listener;
	OguryOptinVideoAdListener rewards;
	private boolean loaded;

	OguryAd (String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void load ()
	{
		new Handler (Looper.getMainLooper ()).post (() -> {
			loaded = !Ogury.nextLoadFails;
			Ogury.nextLoadFails = false;
			if (loaded)
				listener.onAdLoaded ();
			else
				listener.onAdError (new OguryError (OguryError.AD_NOT_AVAILABLE, "No fill"));
		});
	}

	public boolean isLoaded ()
	{
		return loaded;
	}

	public void show ()
	{
		boolean ready = loaded;
		loaded = false;
		// Displayed, rewarded and closed come in one posted step here, rather than over the ad's
		// display as in the real SDK.
		new Handler (Looper.getMainLooper ()).post (() -> {
			if (!ready) {
				listener.onAdError (new OguryError (OguryError.NOT_LOADED, "Not loaded"));
				return;
			}
			listener.onAdDisplayed ();
			if (rewards != null)
				rewards.onAdRewarded (new OguryReward ());
			listener.onAdClosed ();
		});
	}
}
