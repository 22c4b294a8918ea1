/*
 * Starts a show timeout on the inherited TimeoutHelper which, when it fires, runs a
 * ShowTimeoutTask for the given listener and event reporter.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.TimeoutHelper;

public class ShowTimeoutHelper extends TimeoutHelper
{
    public ShowTimeoutHelper(long timeoutMillis) {
        super(timeoutMillis);
    }

    public void startShowTimeout(AdListener listener, AdEventReporter eventReporter)
    {
        if(timeoutMillis==-1) // -1 disables the timeout
        {
            return;
        }

        // A new task is created for each start, carrying this call's listener and reporter.
        super.start(new ShowTimeoutTask(this, eventReporter, listener));
    }
}
