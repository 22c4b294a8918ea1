/*
 * Stand-in for the Unity Ads SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.unity3d.services;

public final class UnityServices
{
	public enum UnityServicesError
	{
		INVALID_ARGUMENT, INIT_SANITY_CHECK_FAIL
	}
}
