/*
 * Stand-in for the Vungle SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Vungle.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.vungle.warren.error.VungleException;
import java.util.HashSet;
import java.util.Set;

public final class Vungle
{
	public enum Consent
	{
		OPTED_IN, OPTED_OUT
	}

	public static String appId;
	public static Consent consent;
	public static Consent ccpaStatus;
	public static boolean nextLoadFails;
	private static boolean initialized;
	private static final Set<String> loaded = new HashSet<> ();

	private Vungle ()
	{
	}

	private static void post (Runnable callback)
	{
		new Handler (Looper.getMainLooper ()).post (callback);
	}

	public static boolean isInitialized ()
	{
		return initialized;
	}

	/**
	 * Init never fails in this stub and the settings are ignored; the real SDK reaches its servers
	 * and may call onError.
	 */
	public static void init (String id, Context context, InitCallback callback, VungleSettings settings)
	{
		appId = id;
		post (() -> {
			initialized = true;
			callback.onSuccess ();
		});
	}

	public static void loadAd (String placementId, LoadAdCallback callback)
	{
		post (() -> {
			if (nextLoadFails) {
				nextLoadFails = false;
				callback.onError (placementId, new VungleException (VungleException.NO_SERVE, "No fill"));
				return;
			}
			loaded.add (placementId);
			callback.onAdLoad (placementId);
		});
	}

	public static boolean canPlayAd (String placementId)
	{
		return loaded.contains (placementId);
	}

	/**
	 * Nothing is shown in this stub: a loaded placement gets every callback at once, with a
	 * reward; the real SDK plays the ad first.
	 */
	public static void playAd (String placementId, AdConfig config, PlayAdCallback callback)
	{
		boolean ready = loaded.remove (placementId);
		post (() -> {
			if (!ready) {
				callback.onError (placementId, new VungleException (VungleException.AD_UNABLE_TO_PLAY, "Ad not loaded"));
				return;
			}
			callback.onAdStart (placementId);
			callback.onAdViewed (placementId);
			callback.onAdRewarded (placementId);
			callback.onAdEnd (placementId, true, false);
			callback.onAdEnd (placementId);
		});
	}

	public static void updateConsentStatus (Consent status, String consentMessageVersion)
	{
		consent = status;
	}

	public static void updateCCPAStatus (Consent status)
	{
		ccpaStatus = status;
	}
}
