/*
 * Maps a load error to a retry delay in seconds, and makes the request ids that tag ad events.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.StringGenerator;

import java.util.concurrent.TimeUnit;

public class AdHelper {

    /**
     * DISABLED gives 10800 seconds, NETWORK_ERROR 30, NO_FILL the configured setting, and any
     * other error 600.
     */
    static int getRetryDelaySeconds(AdError why, AppMediationSettings settings) {
        switch (why) {
            case DISABLED:
                return (int) TimeUnit.HOURS.toSeconds(3);

            case NETWORK_ERROR:
                return 30;

            case NO_FILL:
                return settings.getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds();

            default:
                return (int) TimeUnit.MINUTES.toSeconds(10);
        }
    }

    public static String generateRequestId() {
        // Passes the ALPHANUMERIC alphabet and a length of 8 to StringGenerator.
        return StringGenerator.a(StringGenerator.AlphaBet.ALPHANUMERIC, 8);
    }
}
