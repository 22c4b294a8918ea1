/*
 * Stand-in for the AppLovin SDK (an ad service that is not here): loads fill at once, answering on
 * the main looper; AppLovinSdk.nextLoadFails, set by a test, makes the next load a no-fill (204).
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings
{
	public static Boolean hasUserConsent;
	public static Boolean isAgeRestrictedUser;

	public static void setHasUserConsent (boolean consent, Context context)
	{
		hasUserConsent = consent;
	}

	public static void setIsAgeRestrictedUser (boolean restricted, Context context)
	{
		isAgeRestrictedUser = restricted;
	}
}
