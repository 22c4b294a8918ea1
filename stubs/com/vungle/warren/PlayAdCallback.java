/*
 * Stand-in for the Vungle SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Vungle.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback
{
	void onAdStart (String placementId);

	void onAdEnd (String placementId, boolean completed, boolean isCTAClicked);

	void onAdEnd (String placementId);

	void onAdClick (String placementId);

	void onAdRewarded (String placementId);

	void onAdLeftApplication (String placementId);

	void onAdViewed (String placementId);

	void onError (String placementId, VungleException exception);
}
