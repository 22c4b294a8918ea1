/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not here): loads fill at
 * once, answering on the main looper; AudienceNetworkAds.nextLoadFails, set by a test, makes the
 * next load a no-fill (1001).
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds
{
	public static boolean initialized;
	public static boolean nextLoadFails;

	public static void initialize (Context context)
	{
		initialized = true;
	}

	static void post (Runnable callback)
	{
		new Handler (Looper.getMainLooper ()).post (callback);
	}

	static boolean fills ()
	{
		boolean fails = nextLoadFails;
		nextLoadFails = false;
		return !fails;
	}
}
