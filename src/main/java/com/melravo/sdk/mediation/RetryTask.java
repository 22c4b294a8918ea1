/*
 * Runnable that reopens a failed placement through PlacementPreloader.openPlacement, using the
 * activity held by the RetryPlacement's listener and rebuilding the placement from its stored name
 * and ad type.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Logger;

class RetryTask implements Runnable {
    final RetryPlacement retryPlacement;

    RetryTask(RetryPlacement retryPlacement) {
        this.retryPlacement = retryPlacement;
    }

    @Override
    public void run() {
        Logger.logDebug("Scheduled load retry of failed placement: " + retryPlacement.placementName + " after: " + retryPlacement.delaySeconds + " seconds.");
        PlacementPreloader.openPlacement(retryPlacement.listener.activityContext, new AdsManager.Placement(retryPlacement.placementName, retryPlacement.adType));
    }
}
