/*
 * Stand-in for the AppLovin SDK (an ad service that is not here): loads fill at once, answering on
 * the main looper; AppLovinSdk.nextLoadFails, set by a test, makes the next load a no-fill (204).
 */
package com.applovin.sdk;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk
{
	public static final String VERSION = "9.14.8";
	public static boolean nextLoadFails;
	private static final Map<String, AppLovinSdk> instances = new HashMap<> ();

	public final String sdkKey;
	private final AppLovinSdkSettings settings;
	private final AppLovinAdService adService = new AppLovinAdService ();

	private AppLovinSdk (String sdkKey, AppLovinSdkSettings settings)
	{
		this.sdkKey = sdkKey;
		this.settings = settings;
	}

	public static synchronized AppLovinSdk getInstance (String sdkKey, AppLovinSdkSettings settings, Context context)
	{
		return instances.computeIfAbsent (sdkKey, key -> new AppLovinSdk (key, settings));
	}

	public AppLovinSdkSettings getSettings ()
	{
		return settings;
	}

	public AppLovinAdService getAdService ()
	{
		return adService;
	}
}
