/*
 * Runs on the main thread and turns the state that a LoadTimeoutThread's wait returned into
 * exactly one listener call, or none for states it does not handle.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.providers.common.PlacementStateTracker;

class LoadResultNotifier implements Runnable{
    final LoadTimeoutThread thread;
    final PlacementStateTracker.State resultState;

    LoadResultNotifier(LoadTimeoutThread thread, PlacementStateTracker.State resultState)
    {
        this.thread = thread;
        this.resultState=resultState;
    }

    @Override
    public void run()
    {
        // A null state means the wait ended without READY or NO_FILL, so the load is reported as
        // timed out.
        if (resultState==null)
        {
            thread.listener.onFailedToLoad(AdError.TIMEOUT);
        }
        else
        {
            switch(resultState)
            {
                case READY:
                    // The loaded name depends on ad type: rewarded video gets one name and every
                    // other type gets the interstitial name.
                    thread.listener.onLoaded(thread.placement.getAdType()== AdType.REWARDED_VIDEO?"IronSourceRewardedVideoProvider":"IronSourceInterstitialProvider");
                    break;

                case NO_FILL:
                    thread.listener.onFailedToLoad(AdError.NO_FILL);
                    break;
            }
        }
    }
}
