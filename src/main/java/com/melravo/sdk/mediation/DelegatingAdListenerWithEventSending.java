/*
 * Wraps an AdListener so that each callback first enqueues an analytics event through the
 * EventsSender singleton, carrying the extra parameters given at construction, and then runs the
 * parent's handling of that callback.
 */
package com.melravo.sdk.mediation;

import java.util.Map;

public class DelegatingAdListenerWithEventSending extends DelegatingAdListener {

    /**
     * Merged into every event after the callback's own key/value pairs, so on a shared key the
     * value from this map wins.
     */
    private Map<String, Object> extraParams;

    DelegatingAdListenerWithEventSending(AdListener delegate,
                                         String sharedAdUnitId,
                                         String placementName,
                                         Map<String, Object> extraParams) {
        super(delegate, sharedAdUnitId, placementName);
        this.extraParams = extraParams;
    }

    @Override
    public void onClicked() {
        sendEvent("OIC");
        super.onClicked();
    }

    @Override
    public void onClosed() {
        sendEvent("OC");
        super.onClosed();
    }

    @Override
    public void onFailedToLoad(AdError error) {
        // Failure events carry the error's name under key "re".
        sendEvent("OF", "re", error.name());
        super.onFailedToLoad(error);
    }

    @Override
    public void onFailedToShow(AdError error) {
        sendEvent("OFS", "re", error.name());
        super.onFailedToShow(error);
    }

    @Override
    public void onImpression() {
        sendEvent("OI");
        super.onImpression();
    }

    @Override
    public void onLoaded(String advertId) {
        sendEvent("OL");
        super.onLoaded(advertId);
    }

    @Override
    public void onOpened() {
        sendEvent("OO");
        super.onOpened();
    }

    /**
     * keyValuePairs alternate key and value and must have even length, which EventsSender checks
     * when it turns them into a map.
     */
    protected void sendEvent(String name, String... keyValuePairs) {
        EventsSender.Event event = new EventsSender.Event(name, extraParams, keyValuePairs);
        EventsSender.getInstance().enqueue(event);
    }
    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        // The varargs here are Strings, so the reward name and amount are both sent as the strings
        // their getters return.
        sendEvent("ORC",
                "rn", reward.getName(),
                "ra", reward.getAmount());
        super.onRewardedVideoCompleted(reward);
    }
}
