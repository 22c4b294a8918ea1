/*
 * Stand-in for the HyprMX SDK 5.x (an ad service that is not here): loads fill at once, answering on
 * the main looper; HyprMX.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.hyprmx.android.sdk.core;

public interface HyprMXIf
{
	interface HyprMXInitializationListener
	{
		void initializationComplete ();

		void initializationFailed ();
	}
}
