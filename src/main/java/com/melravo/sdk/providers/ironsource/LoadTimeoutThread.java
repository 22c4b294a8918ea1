/*
 * Runs one background thread per load that blocks on the provider's PlacementStateTracker until
 * the placement key reaches NO_FILL or READY or loadTimeMillis elapses. It then hands the result
 * to a LoadResultNotifier on the main thread, so the blocking wait stays off that thread.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.providers.common.PlacementStateTracker;

class LoadTimeoutThread extends Thread
{
    final IronSourceDemandOnlyProvider provider;
    final IronSourcePlacement placement;
    final AdListener listener;

    LoadTimeoutThread(IronSourceDemandOnlyProvider provider, IronSourcePlacement placement, AdListener listener)
    {
        this.provider=provider;
        this.placement=placement;
        this.listener=listener;
    }

    @Override
    public void run()
    {
        // wait for load or timeout
        PlacementStateTracker.State state = provider.placementStateTracker.waitForState(placement.getKey(), provider.loadTimeMillis, PlacementStateTracker.State.NO_FILL, PlacementStateTracker.State.READY);

        // deliver the result on the main thread
        AndroidUtils.runOnMainThread(new LoadResultNotifier(this, state));
    }
}
