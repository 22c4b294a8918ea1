/*
 * Presents an ordered list of shared network providers as one ad source for a placement. load
 * restarts at the first provider and registers a WaterfallListener as its holder; each load
 * failure moves the holder to the next provider until the last one fails with NO_FILL. showAd
 * shows from whichever provider is current, subject to the impression limiter. The listener also
 * forwards callbacks to the app listener, adds unit and rule data to every event, and sends the
 * server reward callback when notifyServer is set.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class WaterfallAdProvider implements AdNetworkAdapter, Proguard.KeepMethods {

    private WaterfallListener waterfallListener;
    private final String placementName;
    private List<SharedAdProvider> providers;
    private Reward reward;
    private boolean notifyServer;
    private ServingParams servingParams;
    private AdListener listener;
    private AdType adType;
    private final String mediationRuleId;
    private final String ruleName;

    /**
     * Index into providers of the one being loaded or shown; it is valid only for a non-empty
     * list, so callers check isEmptyWaterfall first.
     */
    private int currentIndex = 0;

    WaterfallAdProvider(String mediationRuleId, String placementName,
                        @NonNull SharedAdProvider[] providers,
                        AdType adType,
                        @Nullable Reward reward,
                        boolean notifyServer,
                        ServingParams servingParams,
                        String ruleName) {
        this.mediationRuleId = mediationRuleId;
        this.placementName = placementName;
        // The array is copied into a new list, so later changes to the caller's array do not reach
        // the waterfall.
        this.providers = new ArrayList<>(providers.length);
        Collections.addAll(this.providers, providers);
        this.reward = reward;
        this.notifyServer = notifyServer;
        this.servingParams = servingParams;
        this.adType = adType;
        this.ruleName = ruleName;
    }

    @NonNull
    private SharedAdProvider getCurrentSharedAdProvider() {
        return providers.get(currentIndex);
    }

    private boolean isEmptyWaterfall() {
        return providers.isEmpty();
    }

    /**
     * The unit is recorded on the listener before loading, so events raised during the load carry
     * the unit being tried, and the listener becomes this placement's holder so that provider's
     * callbacks reach it.
     */
    private void loadNextInternal(Context context) {
        SharedAdProvider p = getCurrentSharedAdProvider();
        Logger.logDebug(placementName + " trying: " + getCurrentSharedAdProvider().getAdapterName());
        waterfallListener.setCurrentAdUnitIfo(p.getUnit());
        p.addHolder(placementName, waterfallListener);
        p.loadAd(context, placementName);
    }

    private String providersToString() {
        try {
            StringBuilder sb = new StringBuilder();
            for (SharedAdProvider p : providers) {
                sb.append(p.getAdapterName());
                sb.append(", ");
            }
            // Drops the trailing ", "; on an empty list this throws and "ERROR" is returned, but
            // load calls it only after its empty check.
            sb.delete(sb.length() - 2, sb.length());
            return sb.toString();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, e);
            return "ERROR";
        }

    }

    /**
     * The base pairs ri, c, pn, r and at come first, followed by the caller's extra key and value
     * pairs in order.
     */
    private void sendEvent(String name, Object... parameters) {
        List<Object> params = new ArrayList<>(5);
        params.addAll(Arrays.asList(
                "ri", mediationRuleId,
                "c", EventsSender.EventContext.SHARED_AD_UNIT.getShortId(),
                "pn", placementName,
                "r", ruleName,
                "at", adType.getShortId()));

        params.addAll(Arrays.asList(parameters));
        EventsSender.getInstance().enqueue(new EventsSender.Event(name, params.toArray(new Object[0])));
    }

    /**
     * The event is sent from the calling thread, while the listener callback is posted to the main
     * thread and any exception it throws is reported rather than propagated.
     */
    private void sendFailToShowEvent(String message) {
        sendEvent("OFS",
                "re", "WatefallAdProvier: " + message);
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onFailedToShow(AdError.SHOW_FAILED);
                    }
                } catch (Throwable t) {
                    ErrorReporter.getInstance().reportException(
                            HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                }
            }
        });
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void destroy() {
        Logger.logEnter(placementName);
        // With no providers there is no holder to remove.
        if (isEmptyWaterfall()) {
            return;
        }
        getCurrentSharedAdProvider().removeHolder(placementName);
    }

    public String getMediationRuleId() {
        return mediationRuleId;
    }

    Reward getReward() {
        return reward;
    }

    @Override
    public void load(Context context) {
        Logger.logEnter(placementName);

        sendEvent("LC");

        // An empty waterfall fails at once with DISABLED and logs an OF event without touching any
        // provider.
        if (isEmptyWaterfall()) {
            Logger.logDebug(placementName + " Called with empty providers - returning ADS_DISABLED");
            if (listener != null) {
                listener.onFailedToLoad(AdError.DISABLED);
            }
            sendEvent("OF",
                    "re", AdError.DISABLED.name());
            return;
        }
        // The holder is removed from whatever provider an earlier load left current, then the
        // search restarts at index 0. Example: if the last load stopped on the third provider,
        // that one is released and loading begins again with the first.
        final SharedAdProvider oldProvider = getCurrentSharedAdProvider();
        oldProvider.removeHolder(placementName);
        currentIndex = 0;
        Logger.logDebug(placementName + " with: " + providersToString());
        // Created once and reused; it takes the listener set at this moment, so setListener must
        // be called before the first load for the waterfall's callbacks to reach it.
        if (waterfallListener == null) {
            waterfallListener = new WaterfallListener(context);
        }

        loadNextInternal(context);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAd(Context context) {
        sendEvent("SC");

        if (isEmptyWaterfall()) {
            sendFailToShowEvent("empty waterfall");
            return;
        }

        // The cap and pace check runs before the show, and the show is recorded as soon as the
        // provider's show call returns, without waiting for any callback.
        ImpressionLimiter limiter = ImpressionLimiter.getInstance(context);
        if (!limiter.canShow(servingParams, placementName)) {
            Logger.logWarning(placementName + " Not showing ad - over cap/pace.");
            sendFailToShowEvent("over cap");
            return;
        }

        getCurrentSharedAdProvider().show(context, placementName);
        limiter.recordShow(placementName);
    }

    class WaterfallListener extends DelegatingAdListenerWithEventSending {

        private Context context;
        private AdUnit adUnit;

        WaterfallListener(Context context) {
            // Events from this listener are tagged with the shared-ad-unit context and the rule
            // name.
            super(WaterfallAdProvider.this.listener,
                    "WaterfallAdProvider",
                    WaterfallAdProvider.this.placementName,
                    new HashMap<String, Object>() {{
                        put("c", EventsSender.EventContext.SHARED_AD_UNIT.getShortId());
                        put("r", ruleName);
                    }});
            this.context = context;
        }

        /**
         * The added pairs go first and the caller's parameters after them.
         */
        private String[] merge(String[] array, String... toAdd) {
            List<String> list = new ArrayList<>(array.length + toAdd.length);
            list.addAll(Arrays.asList(toAdd));
            list.addAll(Arrays.asList(array));
            return list.toArray(new String[0]);
        }

        /**
         * Called when failed to load the placement with specified error.
         */
        @Override
        public void onFailedToLoad(AdError error) {
            SharedAdProvider prevProvider = getCurrentSharedAdProvider();
            // The failed provider is released before moving on, so only one provider holds this
            // placement at a time.
            prevProvider.removeHolder(placementName);
            // Example: with three providers, failures at index 0 and 1 move on to the next, and a
            // failure at index 2 ends the waterfall with NO_FILL rather than the network's own
            // error.
            if (currentIndex == providers.size() - 1) {
                // This was the last provider, and it's empty.
                Logger.logDebug(placementName + " Exhausted all providers or providers no ad found.");
                super.onFailedToLoad(AdError.NO_FILL);
            } else {
                Logger.logDebug(placementName + " Failed. error: " + error.name() + " trying to load next");
                currentIndex++;
                loadNextInternal(context);
            }
        }

        @Override
        public void onRewardedVideoCompleted(final Reward mediatorRequestedReward) {
            // The configured reward wins; a rule without one passes on the network's reward.
            final Reward vendorReward = WaterfallAdProvider.this.reward != null ? WaterfallAdProvider.this.reward : mediatorRequestedReward;

            // The network sent to the server is the one at the current index, where the waterfall
            // stopped after loading.
            if (notifyServer) {
                RewardCallbackTask.execute(
                        new RewardCallbackTask.RewardCallbackParams(context, vendorReward, getCurrentSharedAdProvider().getUnit().network, placementName));
            }
            super.onRewardedVideoCompleted(vendorReward);
        }

        @Override
        protected void sendEvent(String name, String... parameters) {
            // adUnit comes from setCurrentAdUnitIfo, which runs before every load, so each event
            // names the unit currently being tried.
            super.sendEvent(name, merge(parameters,
                    "pn", placementName,
                    "r", ruleName,
                    "at", adType.getShortId(),
                    "an", adUnit.network.getShortId(),
                    "au", adUnit.unitId,
                    "ai", adUnit.appId));
        }

        public void setCurrentAdUnitIfo(AdUnit adUnit) {
            this.adUnit = adUnit;
        }
    }
}
