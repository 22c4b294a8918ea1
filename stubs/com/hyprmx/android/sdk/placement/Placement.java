/*
 * Stand-in for the HyprMX SDK 5.x (an ad service that is not here): loads fill at once, answering on
 * the main looper; HyprMX.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.utility.HyprMXErrors;

public class Placement
{
	private final String name;
	private PlacementListener listener;
	private boolean available;

	public Placement (String name)
	{
		this.name = name;
	}

	private static void post (Runnable callback)
	{
		new Handler (Looper.getMainLooper ()).post (callback);
	}

	public String getName ()
	{
		return name;
	}

	public void setPlacementListener (PlacementListener listener)
	{
		this.listener = listener;
	}

	public void loadAd ()
	{
		post (() -> {
			available = HyprMX.INSTANCE.fills ();
			if (available)
				listener.onAdAvailable (this);
			else
				listener.onAdNotAvailable (this);
		});
	}

	public boolean isAdAvailable ()
	{
		return available;
	}

	public void showAd ()
	{
		boolean ready = available;
		available = false;
		post (() -> {
			if (!ready) {
				listener.onAdDisplayError (this, HyprMXErrors.DISPLAY_ERROR);
				return;
			}
			// Started, rewarded and closed come in one posted step here, not over playback as in
			// the real SDK.
			listener.onAdStarted (this);
			if (listener instanceof RewardedPlacementListener)
				((RewardedPlacementListener) listener).onAdRewarded (this, "coins", 1);
			listener.onAdClosed (this, true);
		});
	}
}
