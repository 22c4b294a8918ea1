/*
 * Stand-in for the AppLovin SDK (an ad service that is not here): loads fill at once, answering on
 * the main looper; AppLovinSdk.nextLoadFails, set by a test, makes the next load a no-fill (204).
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService
{
	public static final int NO_FILL = 204;

	/** Answers a load on the main looper: an ad, or the no-fill code. */
	public static void load (AppLovinAdLoadListener listener)
	{
		new Handler (Looper.getMainLooper ()).post (() -> {
			boolean fails = AppLovinSdk.nextLoadFails;
			AppLovinSdk.nextLoadFails = false;
			if (fails)
				listener.failedToReceiveAd (NO_FILL);
			else
				listener.adReceived (new AppLovinAd () { });
		});
	}

	/**
	 * The size is ignored here, unlike AppLovin, where it chooses the kind of ad loaded.
	 */
	public void loadNextAd (AppLovinAdSize size, AppLovinAdLoadListener listener)
	{
		load (listener);
	}

	public void loadNextAdForZoneId (String zoneId, AppLovinAdLoadListener listener)
	{
		load (listener);
	}
}
