/*
 * Stand-in for the Unity Ads SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.unity3d.services.core.configuration;

public interface IInitializationListener
{
	void onSdkInitialized ();

	void onSdkInitializationFailed (String message, int errorCode);
}
