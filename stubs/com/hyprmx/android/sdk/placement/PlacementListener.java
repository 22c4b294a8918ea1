/*
 * Stand-in for the HyprMX SDK 5.x (an ad service that is not here): loads fill at once, answering on
 * the main looper; HyprMX.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.hyprmx.android.sdk.placement;

import com.hyprmx.android.sdk.utility.HyprMXErrors;

public interface PlacementListener
{
	void onAdAvailable (Placement placement);

	void onAdNotAvailable (Placement placement);

	void onAdStarted (Placement placement);

	void onAdClosed (Placement placement, boolean finished);

	void onAdDisplayError (Placement placement, HyprMXErrors error);

	/**
	 * Never called here, unlike the real SDK on expiry.
	 */
	void onAdExpired (Placement placement);
}
