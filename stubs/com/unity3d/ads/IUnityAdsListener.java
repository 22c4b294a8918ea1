/*
 * Stand-in for the Unity Ads SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.unity3d.ads;

public interface IUnityAdsListener
{
	void onUnityAdsReady (String placementId);

	void onUnityAdsStart (String placementId);

	void onUnityAdsFinish (String placementId, UnityAds.FinishState result);

	void onUnityAdsError (UnityAds.UnityAdsError error, String message);
}
