/*
 * Stand-in for the Unity Ads SDK (an ad service that is not here). Initialising makes every
 * placement ready on the main looper; UnityAds.nextLoadFails, set by a test, makes the next
 * readiness check answer not ready (a no-fill).
 */
package com.unity3d.ads.mediation;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public interface IUnityAdsExtendedListener extends IUnityAdsListener
{
	void onUnityAdsClick (String placementId);

	/**
	 * This stub never calls it, nor onUnityAdsClick.
	 */
	void onUnityAdsPlacementStateChanged (String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState);
}
