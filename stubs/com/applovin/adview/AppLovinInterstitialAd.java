/*
 * Stand-in for the AppLovin SDK (an ad service that is not here): loads fill at once, answering on
 * the main looper; AppLovinSdk.nextLoadFails, set by a test, makes the next load a no-fill (204).
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd
{
	private AppLovinInterstitialAd ()
	{
	}

	/** Plays a loaded ad: displayed, playback began and ended fully watched, hidden. */
	static void play (AppLovinAd ad, AppLovinAdDisplayListener display, AppLovinAdVideoPlaybackListener playback)
	{
		new Handler (Looper.getMainLooper ()).post (() -> {
			display.adDisplayed (ad);
			if (playback != null) {
				playback.videoPlaybackBegan (ad);
				// Playback always ends at 100 percent and fully watched. The AppLovin SDK reports
				// how much was really viewed.
				playback.videoPlaybackEnded (ad, 100, true);
			}
			display.adHidden (ad);
		});
	}

	public static AppLovinInterstitialAdDialog create (AppLovinSdk sdk, Context context)
	{
		return new AppLovinInterstitialAdDialog () {
			private AppLovinAdDisplayListener display;
			private AppLovinAdVideoPlaybackListener playback;

			@Override
			public void setAdDisplayListener (AppLovinAdDisplayListener listener)
			{
				display = listener;
			}

			// The listener is dropped, so adClicked never fires, unlike AppLovin.
			@Override
			public void setAdClickListener (AppLovinAdClickListener listener)
			{
			}

			@Override
			public void setAdVideoPlaybackListener (AppLovinAdVideoPlaybackListener listener)
			{
				playback = listener;
			}

			@Override
			public void showAndRender (AppLovinAd ad)
			{
				play (ad, display, playback);
			}
		};
	}
}
