/*
 * Stand-in for the AppsFlyer Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.appsflyer;

public interface AppsFlyerTrackingRequestListener
{
	void onTrackingRequestSuccess ();

	void onTrackingRequestFailure (String error);
}
