/*
 * Turns a load timeout into a load failure. When the TimeoutHelper run fires, it sends an "OF"
 * event with reason TIMEOUT, then calls the listener's onFailedToLoad(TIMEOUT) on the main thread.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;

public class LoadTimeout extends TimeoutHelper {

    private final AdEventReporter eventReporter;

    public LoadTimeout(int timeoutSeconds, AdEventReporter eventReporter) {
        // Seconds are scaled by 1000 for the helper, so 30 becomes 30000.
        super(timeoutSeconds * 1000);
        this.eventReporter = eventReporter;
    }

    public void startTimeout(final AdListener adListener) {
        super.start(new Runnable() {
            @Override
            public void run() {
                eventReporter.sendEvent("OF", "re", AdError.TIMEOUT.name());
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        if (adListener != null) {
                            adListener.onFailedToLoad(AdError.TIMEOUT);
                        }
                    }
                });
            }
        });
    }


}
