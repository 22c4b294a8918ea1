/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not here): loads fill at
 * once, answering on the main looper; AudienceNetworkAds.nextLoadFails, set by a test, makes the
 * next load a no-fill (1001).
 */
package com.facebook.ads;

/** What the interstitial and the rewarded video share: load, readiness, show and destroy. */
abstract class FullScreenAd<L extends AdListener> implements Ad
{
	public final String placementId;
	private boolean loaded;
	private boolean destroyed;

	FullScreenAd (String placementId)
	{
		this.placementId = placementId;
	}

	void load (L listener)
	{
		AudienceNetworkAds.post (() -> {
			if (destroyed)
				return;
			loaded = AudienceNetworkAds.fills ();
			if (loaded)
				listener.onAdLoaded (this);
			else
				listener.onError (this, new AdError (AdError.NO_FILL_ERROR_CODE, "No fill"));
		});
	}

	public boolean isAdLoaded ()
	{
		return loaded;
	}

	/**
	 * Only destroy makes this true here. In Audience Network a loaded ad also becomes invalidated
	 * when it expires.
	 */
	public boolean isAdInvalidated ()
	{
		return destroyed;
	}

	boolean show (L listener)
	{
		if (!loaded || destroyed)
			return false;
		loaded = false;
		AudienceNetworkAds.post (() -> played (listener));
		return true;
	}

	abstract void played (L listener);

	public void destroy ()
	{
		destroyed = true;
		loaded = false;
	}
}
