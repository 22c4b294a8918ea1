/*
 * Wraps one Unity Ads placement as a mediation adapter. The constructor takes the placement from
 * the ad unit id, builds an event reporter and may start Unity, depending on the configured
 * initialization policy. load may start Unity instead, then waits a configured number of seconds
 * before a main-thread task applies consent metadata and reports loaded or no fill from Unity's
 * readiness. showAd registers the inner listener and shows; its callbacks send tracker events,
 * forward to the AdListener on the main thread and unregister when the ad finishes or errors.
 * Consent is cached in a static field shared by all instances, so metadata is written only when it
 * changes.
 */
package com.melravo.sdk.providers.unity;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.AdNetworkAdapter;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapter for one Unity placement, shown as the ad type from the config. Listener callbacks are
 * posted to the main thread. Unity callbacks that name a placement are ignored unless it is this
 * adapter's.
 */
public class UnityFullScreenAdProvider implements AdNetworkAdapter, Proguard.KeepMethods {
    /**
     * Matched against the placement id in each Unity callback that names one, so one adapter
     * ignores events for other placements.
     */
    private final String placementId;
    private final AdType adType;
    private final AppMediationSettings settings;
    private final String gameId;
    private final AdEventReporter tracker;
    private AdListener listener;
    private UnityAdsListener unityListener = new UnityAdsListener();
    /**
     * True only while UnityAds.initialize runs here; the load runner also clears it, and
     * onUnityAdsError reads it to tell init errors from show errors.
     */
    private AtomicBoolean initializing = new AtomicBoolean();
    /**
     * Static and starting as null, so the first load writes consent metadata and later loads from
     * any instance write it only when the stored consent differs.
     */
    private static Pam.PrivacyConsent consentState;

    public static String getSdkVersion() {
        return UnityAds.getVersion();
    }

    public UnityFullScreenAdProvider(ProviderConfig config) {
        // the network ad unit id has the form "<prefix>:<placementId>"
        placementId = config.adUnitId.split(":")[1];
        adType = config.adType;
        settings = config.settings;
        gameId = config.appId;
        // The reporter gets the full ad unit id, not just the placement part.
        tracker = new AdEventReporter(config.requestId, AdNetworkType.UNITY, adType, gameId, config.adUnitId, getSdkVersion());
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {

        // The constructor and load pass different modes, so under a given policy only one of them
        // can start Unity, and only if it is not yet initialized.
        if ((mode == settings.getAdNetworksInitializationPolicy()) && !UnityAds.isInitialized()) {

            initializing.set(true);

            try {
                // The Context must be an Activity; otherwise the cast throws, which escapes the
                // constructor but is caught in load and reported as INTERNAL_ERROR. The finally
                // clears the flag even then.
                UnityAds.initialize((Activity) context, gameId, settings.isInTestMode());
            } finally {
                initializing.set(false);
            }
        }

    }

    private void sendFailToShowEvent(final String errorMsg) {
        // The tracker event is sent at once; the listener is read only when the posted task runs,
        // so a listener set in between still receives the failure.
        tracker.sendEvent("OFS", "re", "UnityFullScreenAdProvider: " + errorMsg);

        AndroidUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onFailedToShow(AdError.SHOW_FAILED);
                    }
                } catch (Throwable t) {
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                }
            }
        });
    }

    private void sendFailedToLoad(final AdError e) {
        // The event carries the error name, e.g. "NO_FILL", as its "re" value.
        tracker.sendEvent("OF", "re", e.name());
        if (listener != null) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onFailedToLoad(e);
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            });
        }
    }


    public AdType getAdType() {
        return adType;
    }

    @Override
    public void load(final Context context) {
        try {
            Logger.logExit();
            tracker.sendEvent("LC");

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            Runnable loadRunner = new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.logEnter("Unity Load Runner");
                        // Clears the flag after the wait, so any Unity error arriving from now on
                        // is treated as a show failure.
                        initializing.set(false);

                        Pam.PrivacyConsent consentForNetwork = SdkPreferences.getInstance(context).getConsentForNetwork(AdNetworkType.UNITY);
                        if (consentState != consentForNetwork) {
                            consentState = consentForNetwork;

                            Logger.logDebug("Setting unity consent to: " + consentForNetwork.name());
                            MetaData metaData = new MetaData(context);
                            // Only NON_RESTRICTED counts as consent; every other value writes
                            // false to both keys.
                            boolean nonRestricted = (consentForNetwork == Pam.PrivacyConsent.NON_RESTRICTED);
                            metaData.set("gdpr.consent", nonRestricted);
                            metaData.set("privacy.consent", nonRestricted);
                            metaData.commit();
                        }


                        // Readiness is checked once, after the wait; if the placement is not ready
                        // yet the result is NO_FILL and nothing retries.
                        if (UnityAds.isReady(placementId)) {
                            tracker.sendEvent("OL");

                            if (listener != null) {
                                AndroidUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onLoaded("UnityFullScreenAd");
                                        } catch (Throwable t) {
                                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                                        }
                                    }
                                });

                            }
                        } else {
                            sendFailedToLoad(AdError.NO_FILL);
                        }

                    } catch (Throwable t) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
                        sendFailedToLoad(AdError.INTERNAL_ERROR);
                    }
                }
            };

            // The setting is in seconds: 3 gives 3000 ms. The delay applies even when Unity is
            // already initialized.
            long milliSecondsToWait = settings.getUnityExactSecondsToWaitForInit() * 1000;
            Logger.logDebug("Waiting for Unity to initialize for " + milliSecondsToWait + "ms.");
            // load returns at once; the outcome arrives later through the listener from the runner
            // on the main thread.
            AndroidUtils.runOnMainThreadDelayed(milliSecondsToWait, loadRunner);

        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            sendFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }

    @Override
    public void setListener(AdListener listener) {
        // Posted tasks read this field when they run, so replacing it redirects callbacks that are
        // already queued.
        this.listener = listener;
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.logEnter(placementId);
            tracker.sendEvent("SC");
            // Registered on every show and removed again in onUnityAdsFinish or onUnityAdsError,
            // so only the showing adapter receives the SDK's unplaced error callback.
            UnityAds.addListener(unityListener);
            // A non-Activity Context throws here and is reported as a show failure with the
            // message "exception".
            UnityAds.show((Activity) context, placementId);
        } catch (Throwable e) {
            Logger.logError("error:", e);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            sendFailToShowEvent("exception");
        }
    }

    @Override
    public void destroy() {
    }

    private class UnityAdsListener implements IUnityAdsExtendedListener {
        @Override
        public void onUnityAdsClick(String placementId) {

            // The shadowed name is the callback argument; the outer field is reached through
            // UnityFullScreenAdProvider.this.
            if (!UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                return;
            }

            try {
                Logger.logEnter();
                tracker.sendEvent("OIC");
                if (listener != null) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onClicked();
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

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

            // The SDK names no placement here. Only the showing adapter's listener is registered,
            // and it is removed so that a later error is not reported again.
            ErrorReporter.getInstance().reportMessage(HandledExceptionKeys.REPORTED_EXCEPTION, "UnityAdsErrorCalled: " + unityAdsError.name() + " on: " + placementId + " " + message);
            // errors raised while the SDK is initializing are not show failures
            if (!initializing.get()) {
                // Removal comes before the failure is reported, so a second error for the same
                // show does not reach this adapter.
                UnityAds.removeListener(unityListener);
                sendFailToShowEvent(unityAdsError.name());
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, final UnityAds.FinishState finishState) {
            // Only the rest of the handling is posted to the main thread; this check runs on
            // whatever thread Unity calls back on.
            if (!UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                return;
            }

            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logEnter(UnityFullScreenAdProvider.this.placementId + " " + finishState.name());

                    boolean failedToShow = false;
                    boolean videoCompleted = false;
                    boolean videoClosed = false;

                    // ERROR marks a show failure, SKIPPED closes with no reward, and COMPLETED
                    // closes with a reward only for rewarded video: a completed interstitial sends
                    // "OC" and calls onClosed and onNoLongerAvailable, but sends no "ORC".
                    switch (finishState) {
                        case ERROR:
                            Logger.logError(UnityFullScreenAdProvider.this.placementId + " failed to show ");
                            failedToShow = true;
                            break;

                        case SKIPPED:
                            videoClosed = true;
                            break;

                        case COMPLETED:
                            if (adType == AdType.REWARDED_VIDEO) {
                                videoCompleted = true;
                            }
                            videoClosed = true;
                            break;
                    }

                    // Tracker events are sent before, and independently of, any listener call,
                    // even when no listener is set.
                    if (failedToShow) {
                        tracker.sendEvent("OFS");
                    }

                    if (videoCompleted) {
                        // The reward sent is always the fixed empty reward, not a value taken from
                        // Unity.
                        tracker.sendEvent("ORC",
                                "rn", Reward.EMPTY_REWARD.getName(),
                                "ra", Reward.EMPTY_REWARD.getAmount());
                    }

                    if (videoClosed) {
                        tracker.sendEvent("OC");
                    }

                    try {

                        if (listener != null) {

                            if (failedToShow) {
                                listener.onFailedToShow(AdError.SHOW_FAILED);
                            }

                            if (videoCompleted) {
                                listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                            }

                            if (videoClosed) {
                                listener.onClosed();
                                // After closing, the placement is reported as used up, so a new
                                // load is needed before the next show.
                                listener.onNoLongerAvailable();
                            }
                        }

                        // The listener is unregistered after every finish state, including ERROR,
                        // so a later show registers it afresh.
                        if (unityListener != null) {
                            UnityAds.removeListener(unityListener);
                        } else {
                            ErrorReporter.getInstance().reportMessage(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "nil unity listener");
                        }
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            });
        }

        /**
         * Readiness is polled with UnityAds.isReady in the load runner, so this callback is not
         * needed.
         */
        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

            if (!UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                return;
            }
            try {
                Logger.logEnter();
                // One start callback produces both an open and an impression, in that order, for
                // the tracker and the listener.
                tracker.sendEvent("OO");
                tracker.sendEvent("OI");


                if (listener != null) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onOpened();
                                listener.onImpression();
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

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }


    }
}
