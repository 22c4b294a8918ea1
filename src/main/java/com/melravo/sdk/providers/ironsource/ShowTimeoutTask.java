/*
 * Acts when a show timeout fires: logs a warning, sends an "OFS" event with a TIMEOUT reason, then
 * posts a ShowTimeoutFailureTask so the listener hears of it on the main thread.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.providers.common.AdEventReporter;

class ShowTimeoutTask implements Runnable
{
    final AdEventReporter eventReporter;
    final AdListener listener;

    ShowTimeoutTask(ShowTimeoutHelper shelter, AdEventReporter tracker, AdListener listener)
    {
        this.eventReporter=tracker;
        this.listener=listener;
    }

    @Override
    public void run()
    {
        Logger.logWarning("Show timed out.");

        // The event is sent on the timer's thread, before the listener is notified.
        eventReporter.sendEvent("OFS", "re", AdError.TIMEOUT);

        // report the timeout to the listener on the main thread
        AndroidUtils.runOnMainThread(new ShowTimeoutFailureTask(this));
    }
}
