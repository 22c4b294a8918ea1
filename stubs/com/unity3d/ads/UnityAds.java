/*
 * Stand-in for the Unity Ads SDK (an ad service that is not here). Initialising makes every
 * placement ready on the main looper; UnityAds.nextLoadFails, set by a test, makes the next
 * readiness check answer not ready (a no-fill).
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UnityAds
{
	public enum FinishState
	{
		ERROR, SKIPPED, COMPLETED
	}

	public enum UnityAdsError
	{
		NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR
	}

	public enum PlacementState
	{
		READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL
	}

	public static String gameId;
	public static boolean testMode;
	public static boolean nextLoadFails;
	private static boolean initialized;
	private static final Set<String> playing = new HashSet<> ();
	private static final List<IUnityAdsListener> listeners = new ArrayList<> ();

	private UnityAds ()
	{
	}

	private static void post (Runnable callback)
	{
		new Handler (Looper.getMainLooper ()).post (callback);
	}

	public static String getVersion ()
	{
		return "3.4.8";
	}

	public static boolean isInitialized ()
	{
		return initialized;
	}

	public static void initialize (Activity activity, String id, boolean test)
	{
		gameId = id;
		testMode = test;
		post (() -> initialized = true);
	}

	public static boolean isReady (String placementId)
	{
		// Unlike the real isReady, a plain query, this one uses up nextLoadFails, so the next call
		// can answer ready.
		if (nextLoadFails) {
			nextLoadFails = false;
			return false;
		}
		return initialized && !playing.contains (placementId);
	}

	public static synchronized void addListener (IUnityAdsListener listener)
	{
		listeners.add (listener);
	}

	public static synchronized void removeListener (IUnityAdsListener listener)
	{
		listeners.remove (listener);
	}

	private static synchronized List<IUnityAdsListener> listeners ()
	{
		return new ArrayList<> (listeners);
	}

	/** Plays a ready placement: start, then finish completed; it is ready again afterwards. */
	public static void show (Activity activity, String placementId)
	{
		if (!isReady (placementId)) {
			post (() -> {
				for (IUnityAdsListener listener : listeners ())
					listener.onUnityAdsError (UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
			});
			return;
		}
		playing.add (placementId);
		// Start and a completed finish come in one posted step; the real SDK reports finish after
		// playback, possibly skipped.
		post (() -> {
			for (IUnityAdsListener listener : listeners ())
				listener.onUnityAdsStart (placementId);
			playing.remove (placementId);
			for (IUnityAdsListener listener : listeners ())
				listener.onUnityAdsFinish (placementId, FinishState.COMPLETED);
		});
	}
}
