/*
 * Stand-in for the Facebook Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.facebook;

public final class FacebookSdk
{
	public interface InitializeCallback
	{
		void onInitialized ();
	}
}
