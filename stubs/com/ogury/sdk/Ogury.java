/*
 * Stand-in for the Ogury SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Ogury.nextLoadFails, set by a test, makes the next load a no-fill (2008).
 */
package com.ogury.sdk;

public final class Ogury
{
	public static String assetKey;
	public static boolean nextLoadFails;

	public static void start (OguryConfiguration configuration)
	{
		assetKey = configuration.assetKey;
	}

	public static String getSdkVersion ()
	{
		// Fixed here, unlike the real SDK's.
		return "5.0.3";
	}
}
