/*
 * Stand-in for the ironSource SDK, demand-only mode (an ad service that is not here): loads fill at
 * once, answering on the main looper; IronSource.nextLoadFails, set by a test, makes the next load a
 * no-fill (509).
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class IronSource
{
	public enum AD_UNIT
	{
		REWARDED_VIDEO, INTERSTITIAL
	}

	public static final int NO_FILL = 509;
	public static final int SHOW_NOT_READY = 1023;

	public static String appKey;
	public static Boolean consent;
	public static final Map<String, String> metaData = new HashMap<> ();
	public static boolean nextLoadFails;
	private static ISDemandOnlyRewardedVideoListener rewardedListener;
	private static ISDemandOnlyInterstitialListener interstitialListener;
	private static final Set<String> readyInterstitials = new HashSet<> ();
	private static final Set<String> readyVideos = new HashSet<> ();

	private IronSource ()
	{
	}

	private static void post (Runnable callback)
	{
		new Handler (Looper.getMainLooper ()).post (callback);
	}

	private static boolean fills ()
	{
		boolean fails = nextLoadFails;
		nextLoadFails = false;
		return !fails;
	}

	/**
	 * Only the key is kept here; the activity and ad units are ignored, and no initialisation
	 * happens.
	 */
	public static void initISDemandOnly (Activity activity, String key, AD_UNIT... adUnits)
	{
		appKey = key;
	}

	public static void setISDemandOnlyRewardedVideoListener (ISDemandOnlyRewardedVideoListener listener)
	{
		rewardedListener = listener;
	}

	public static void setISDemandOnlyInterstitialListener (ISDemandOnlyInterstitialListener listener)
	{
		interstitialListener = listener;
	}

	public static void setConsent (boolean given)
	{
		consent = given;
	}

	public static void setMetaData (String key, String value)
	{
		metaData.put (key, value);
	}

	public static void loadISDemandOnlyInterstitial (String instanceId)
	{
		post (() -> {
			if (!fills ()) {
				interstitialListener.onInterstitialAdLoadFailed (instanceId, new IronSourceError (NO_FILL, "No fill"));
				return;
			}
			readyInterstitials.add (instanceId);
			interstitialListener.onInterstitialAdReady (instanceId);
		});
	}

	public static void loadISDemandOnlyRewardedVideo (String instanceId)
	{
		post (() -> {
			if (!fills ()) {
				rewardedListener.onRewardedVideoAdLoadFailed (instanceId, new IronSourceError (NO_FILL, "No fill"));
				return;
			}
			readyVideos.add (instanceId);
			rewardedListener.onRewardedVideoAdLoadSuccess (instanceId);
		});
	}

	public static boolean isISDemandOnlyInterstitialReady (String instanceId)
	{
		return readyInterstitials.contains (instanceId);
	}

	public static boolean isISDemandOnlyRewardedVideoAvailable (String instanceId)
	{
		return readyVideos.contains (instanceId);
	}

	public static void showISDemandOnlyInterstitial (String instanceId)
	{
		boolean ready = readyInterstitials.remove (instanceId);
		post (() -> {
			if (!ready) {
				interstitialListener.onInterstitialAdShowFailed (instanceId, new IronSourceError (SHOW_NOT_READY, "No ad to show"));
				return;
			}
			interstitialListener.onInterstitialAdOpened (instanceId);
			interstitialListener.onInterstitialAdClosed (instanceId);
		});
	}

	public static void showISDemandOnlyRewardedVideo (String instanceId)
	{
		boolean ready = readyVideos.remove (instanceId);
		// Open, reward and close come in one posted step here; the real SDK spaces them over
		// playback and the user's close.
		post (() -> {
			if (!ready) {
				rewardedListener.onRewardedVideoAdShowFailed (instanceId, new IronSourceError (SHOW_NOT_READY, "No ad to show"));
				return;
			}
			rewardedListener.onRewardedVideoAdOpened (instanceId);
			rewardedListener.onRewardedVideoAdRewarded (instanceId);
			rewardedListener.onRewardedVideoAdClosed (instanceId);
		});
	}
}
