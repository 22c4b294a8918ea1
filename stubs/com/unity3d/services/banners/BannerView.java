/*
 * Stand-in for the Unity Ads SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.unity3d.services.banners;

/**
 * Not a View in this stub, unlike the real banner, which extends RelativeLayout.
 */
public class BannerView
{
	public interface IListener
	{
		void onBannerLoaded (BannerView bannerAdView);

		void onBannerClick (BannerView bannerAdView);

		void onBannerFailedToLoad (BannerView bannerAdView, BannerErrorInfo errorInfo);

		void onBannerLeftApplication (BannerView bannerView);
	}
}
