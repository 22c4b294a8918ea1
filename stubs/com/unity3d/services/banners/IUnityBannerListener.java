/*
 * Stand-in for the Unity Ads SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.unity3d.services.banners;

public interface IUnityBannerListener
{
	void onUnityBannerLoaded (String placementId, android.view.View view);

	void onUnityBannerUnloaded (String placementId);

	void onUnityBannerShow (String placementId);

	void onUnityBannerClick (String placementId);

	void onUnityBannerHide (String placementId);

	void onUnityBannerError (String message);
}
