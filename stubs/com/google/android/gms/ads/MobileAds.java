/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not here): loads fill at once,
 * answering on the main looper; MobileAds.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobileAds
{
	public static boolean initialized;
	public static boolean nextLoadFails;
	/** The request of the latest load of each ad unit. */
	public static final Map<String, AdRequest> lastRequests = new ConcurrentHashMap<> ();

	public static void initialize (Context context)
	{
		initialized = true;
	}

	public static String getVersionString ()
	{
		// Fixed here; the real SDK reports the version linked in.
		return "19.8.0";
	}

	/** The answer to a load: true when it fills. */
	public static boolean fills ()
	{
		boolean fails = nextLoadFails;
		nextLoadFails = false;
		return !fails;
	}

	public static void post (Runnable callback)
	{
		new Handler (Looper.getMainLooper ()).post (callback);
	}
}
