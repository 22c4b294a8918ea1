/*
 * Stand-in for the AppLovin SDK (an ad service that is not here): loads fill at once, answering on
 * the main looper; AppLovinSdk.nextLoadFails, set by a test, makes the next load a no-fill (204).
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public interface AppLovinInterstitialAdDialog
{
	void setAdDisplayListener (AppLovinAdDisplayListener listener);

	void setAdClickListener (AppLovinAdClickListener listener);

	void setAdVideoPlaybackListener (AppLovinAdVideoPlaybackListener listener);

	void showAndRender (AppLovinAd ad);
}
