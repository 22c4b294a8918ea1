/*
 * Stand-in for the AppLovin SDK (an ad service that is not here): loads fill at once, answering on
 * the main looper; AppLovinSdk.nextLoadFails, set by a test, makes the next load a no-fill (204).
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener
{
	void adDisplayed (AppLovinAd ad);

	void adHidden (AppLovinAd ad);
}
