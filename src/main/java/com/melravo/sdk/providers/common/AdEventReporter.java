/*
 * Tags analytics events with one ad request's fixed identity. The constructor stores the short ids
 * and strings, and each sendEvent call prepends them as seven key-value pairs before putting the
 * event on the shared EventsSender queue.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.EventsSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdEventReporter {

    /**
     * Set once in the constructor and sent unchanged with every event from this reporter.
     */
    private String requestId;
    private String adNetworkId;
    private String adTypeId;
    private String adInstanceId;
    private String adUnitId;
    private String sdkVersion;

    public AdEventReporter(String requestId, AdNetworkType adNetworkType, AdType adType, String adInstanceId, String adUnitId, String sdkVersion) {
        this.requestId = requestId;
        this.adNetworkId = adNetworkType.getShortId();
        this.adTypeId = adType.getShortId();
        this.adInstanceId = adInstanceId;
        this.adUnitId = adUnitId;
        this.sdkVersion = sdkVersion;
    }


    /**
     * Extras are appended as given, so callers pass them key then value. For example,
     * sendEvent("OF", "re", "TIMEOUT") gives 14 fixed items plus 2, 16 in all, in an Event named
     * "OF".
     */
    public void  sendEvent(String eventId, Object... other) {

        List<Object> p = new ArrayList<>(5);

        p.addAll(Arrays.asList(
                "ri", requestId,
                "c", EventsSender.EventContext.AD_NETWORK.getShortId(),
                "at", adTypeId,
                "an", adNetworkId,
                "au", adUnitId,
                "ai", adInstanceId,
                "av", sdkVersion));

        p.addAll(Arrays.asList(other));

        EventsSender.getInstance().enqueue(
                new EventsSender.Event(eventId, p.toArray(new Object[]{})));
    }


}
