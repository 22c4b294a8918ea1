/*
 * Stand-in for the Unity Ads SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.unity3d.ads;

public final class UnityAds
{
	public enum FinishState
	{
		ERROR, SKIPPED, COMPLETED
	}

	public enum UnityAdsError
	{
		NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR
	}
}
