/*
 * Wraps a MediationAdLoader for one full-screen placement and tracks its state with two atomic
 * flags, loading and loaded. loadAd checks the network, claims the loading flag and makes a fresh
 * request id. Then, on the main thread, it either reports an ad that is already loaded or installs
 * an event-sending listener and starts the loader. That listener updates the flags before passing
 * each callback on to the caller's listener. showAd reaches the loader only when loaded is set,
 * and it clears the flag after showing.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.UiThread;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class FullScreenAdHolder implements Proguard.KeepMethods {

    private MediationAdLoader provider;
    private Activity activity;
    private Handler mainHandler;
    private AdListener listener = null;
    private String placementName;
    private AdType adType;
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private AtomicBoolean loading = new AtomicBoolean(false);

    private String requestId;
    private boolean ipFlag;
    private String loadedAdId;

    /**
     * Errors during construction are logged and reported, not thrown to the caller.
     */
    FullScreenAdHolder(Activity activity, String placementName, AdType adType) {
        try {
            this.activity = activity;
            this.placementName = placementName;
            this.adType = adType;
            this.provider = new MediationAdLoader(activity, placementName, adType);
            this.mainHandler = new Handler(Looper.getMainLooper());
        } catch (Throwable t) {
            Logger.logError("error: ", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    /**
     * Sends the OFS event at once, then delivers SHOW_FAILED to the listener on the main thread.
     * Errors thrown by the listener are reported, not propagated.
     */
    private void notifyFailedToShow(String reason) {
        try {
            Logger.logEnter();
            sendEvent("OFS", "re", "FullScreenAd: " + reason);

            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToShow(AdError.SHOW_FAILED);
                        } catch (Throwable t) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    /**
     * Every event carries the same five key/value pairs (context, request id, placement, ad type
     * and ip flag), followed by any extra pairs. For example, sendEvent("OFS", "re", reason) adds
     * one more pair.
     */
    private void sendEvent(String eventName, String... extraParams) {
        List<Serializable> eventParams = new ArrayList<>(5);
        eventParams.addAll(Arrays.asList(
                "c", EventsSender.EventContext.PLACEMENT.getShortId(),
                "r", requestId,
                "pn", placementName,
                "at", adType.getShortId(),
                "ip", ipFlag
        ));
        eventParams.addAll(Arrays.asList(extraParams));
        EventsSender.getInstance().enqueue(new EventsSender.Event(eventName, eventParams.toArray(new Object[0])));
    }

    private void setStateToLoaded() {
        loading.set(false);
        loaded.set(true);
    }

    private void setStateToNotLoaded() {
        loading.set(false);
        loaded.set(false);
    }

    public void destroy() {
        provider.destroy();
    }

    boolean isLoading() {
        return loading.get();
    }

    public boolean isReady() {
        return loaded.get();
    }

    /**
     * When offline, both flags are cleared, even if a load was in progress. NETWORK_ERROR is then
     * reported synchronously on the calling thread.
     */
    void loadAd(boolean ipFlag) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Logger.logInfo("Offline. not loading.");
            setStateToNotLoaded();

            if (listener != null) {
                listener.onFailedToLoad(AdError.NETWORK_ERROR);
            }
            return;
        }

        // getAndSet checks and claims the flag in one atomic step, so only the first of several
        // concurrent callers starts a load. The others return and rely on the listener that the
        // first one installs.
        if (loading.getAndSet(true)) {
            Logger.logDebug("Already loading. will be notified when done.");
            return;
        }

        // Each load gets a new request id, which is also pushed to the loader, so events from this
        // load can be told apart from earlier ones.
        this.requestId = AdHelper.generateRequestId();
        provider.setRequestId(requestId);
        this.ipFlag = ipFlag;
        sendEvent("LC");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If an earlier ad is still loaded, the caller is told at once with that ad's id
                // and no new load starts. setStateToLoaded also clears the loading flag claimed
                // above.
                if (loaded.get()) {
                    setStateToLoaded();
                    if (listener != null) {
                        Logger.logDebug("Already loaded, not-reloading, notifying caller.");
                        listener.onLoaded(loadedAdId);
                    }
                    sendEvent("OL");
                    return;
                }

                // The wrapper tags its events with the same keys as sendEvent. The values are
                // captured when this runnable runs.
                DelegatingAdListenerWithEventSending listenerWithEvents = new DelegatingAdListenerWithEventSending(listener,
                        "FulScreenAd",
                        placementName,
                        new HashMap<String, Object>() {{
                            put("c", EventsSender.EventContext.PLACEMENT.getShortId());
                            put("r", requestId);
                            put("pn", placementName);
                            put("at", adType.getShortId());
                            put("ip", ipFlag);
                        }}) {

                    @Override
                    public void onFailedToLoad(AdError why) {
                        setStateToNotLoaded();
                        super.onFailedToLoad(why);
                    }

                    @Override
                    public void onLoaded(String adId) {
                        loadedAdId = adId;
                        setStateToLoaded();
                        super.onLoaded(adId);
                    }

                    @Override
                    public void onNoLongerAvailable() {
                        // Only loaded is cleared here, because the earlier onLoaded has already
                        // cleared loading.
                        loaded.set(false);
                        super.onNoLongerAvailable();
                    }
                };
                provider.setListener(listenerWithEvents);
                provider.load(activity);
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @UiThread
    public void showAd() {
        sendEvent("SC");
        // Without a loaded ad, the SC event is still sent and a show failure is reported, but the
        // loader is never called.
        if (!loaded.get()) {
            Logger.logWarning("Not loaded, not showing");
            notifyFailedToShow("not ready");
            return;
        }
        try {
            Logger.logEnter();
            provider.showAd(activity);
            // loaded is cleared only after the loader's showAd returns normally. If it throws, the
            // flag stays set and a show failure is reported.
            loaded.set(false);
        } catch (Throwable t) {
            Logger.logError("error: ", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            notifyFailedToShow("exception");
        }
    }
}
