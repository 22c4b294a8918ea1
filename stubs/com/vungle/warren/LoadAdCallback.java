/*
 * Stand-in for the Vungle SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Vungle.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback
{
	void onAdLoad (String placementId);

	void onError (String placementId, VungleException exception);
}
