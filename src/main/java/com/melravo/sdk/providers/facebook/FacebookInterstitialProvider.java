/*
 * Adapts a Facebook Audience Network interstitial to the mediation AdNetworkAdapter and serves as
 * the ad's own InterstitialAdListener. load creates a fresh InterstitialAd, starts the load
 * timeout and requests the ad. onAdLoaded and onError first cancel that timeout and drop the
 * result if the timeout already fired. Each network callback sends a short-coded event and
 * forwards to the mediation listener on the main thread, reporting exceptions instead of throwing
 * them. setListener has to come before load, because the timeout and expiration timer keep the
 * listener they were started with, and showAd needs an earlier load.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkAdapter;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.AdExpirationTimer;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.TimeoutHelper;

public class FacebookInterstitialProvider implements AdNetworkAdapter, InterstitialAdListener, Proguard.KeepMethods {

    /**
     * The FAN placement, taken from the config's ad unit id and also sent as the reporter's ad
     * unit.
     */
    private final String placementId;
    private InterstitialAd interstitialAd;
    /**
     * Each main-thread callback reads this when it runs, so a null value skips the notification.
     */
    private AdListener listener;
    private final AppMediationSettings settings;
    private final AdEventReporter eventReporter;
    private final LoadTimeout loadTimeout;
    private AdExpirationTimer expirationTimer;

    public FacebookInterstitialProvider(ProviderConfig providerConfig) {
        this.placementId = providerConfig.adUnitId;
        this.settings = providerConfig.settings;
        // The config's appId fills the reporter's ad instance slot, and the SDK version comes from
        // the rewarded video provider's helper.
        this.eventReporter = new AdEventReporter
                (providerConfig.requestId, AdNetworkType.FAN, AdType.INTERSTITIAL, providerConfig.appId, placementId, FacebookRewardedVideoProvider.getSdkVersion());

        // The timeout length is looked up by the config's network type, while expiration is looked
        // up for FAN directly.
        this.loadTimeout = new LoadTimeout(providerConfig.settings.getLoadAdTimeoutSecondsByNetwork(providerConfig.networkType), eventReporter);
        this.expirationTimer = new AdExpirationTimer(providerConfig.settings.getAdExpirationTimeByNetwork(AdNetworkType.FAN));

        // Initialization happens here only under the construction-time policy; load repeats the
        // check with the first-load mode.
        initializeSDKIfNeeded(providerConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initAdNetworksOnConstruction) {
        // At most one of the two call sites matches the configured policy. Under the first-load
        // policy, this branch runs on every load call, not only the first.
        if (initAdNetworksOnConstruction == settings.getAdNetworksInitializationPolicy()) {
            FacebookUtils.initializeSdk(context);
        }
    }

    private void sendFailToShowEvent(final String extraDetails) {

        // The reason reads like "FacebookInterstitialProvider: not loaded" and is sent before the
        // listener hears of the failure.
        eventReporter.sendEvent("OFS", "re", name() + ": " + extraDetails);
        AndroidUtils.runOnMainThread(new Runnable() {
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


    @Override
    public void destroy() {
        try {
            // interstitialAd is null if load never ran. Cancelling the timeout afterwards stops a
            // pending timeout failure, and cancelling expiration ends its timer.
            if (interstitialAd != null) {
                Logger.logDebug("Destroying: " + interstitialAd.getClass().getSimpleName());
                interstitialAd.destroy();
            }
            loadTimeout.cancel();
            expirationTimer.cancelExpiration();
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_DESTROYING_ADD, e);
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public void load(Context context) {
        try {
            Logger.logEnter();

            // "LC" is sent before SDK setup and ad creation, so a load that throws still records
            // that it was attempted.
            eventReporter.sendEvent("LC");

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            FacebookUtils.applyDataProcessingOptions(context);

            interstitialAd = new InterstitialAd(context, placementId);
            // The timeout starts before loadAd so that onAdLoaded or onError, however soon they
            // arrive, find it running and cancel it.
            loadTimeout.startTimeout(listener);
            // withAdListener(this) routes the ad's callbacks to this object's
            // InterstitialAdListener methods.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                    .withAdListener(this)
                    .build());
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            // The event records INTERNAL_ERROR while the listener receives UNKNOWN. The timeout is
            // cancelled so it cannot report a second failure, and this inner try keeps an error in
            // the failure path from escaping load.
            try {
                eventReporter.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
                loadTimeout.cancel();
                if (listener != null) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            try {
                                listener.onFailedToLoad(AdError.UNKNOWN);
                            } catch (Throwable e) {
                                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                            }
                        }
                    });
                }
            } catch (Throwable t2) {
                Logger.logError("error:", t);
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t2);
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        try {
            Logger.logEnter();
            eventReporter.sendEvent("OIC");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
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
    public void onAdLoaded(Ad ad) {
        try {
            Logger.logEnter();
            // ALREADY_TIMED_OUT means LoadTimeout has already reported a TIMEOUT failure. A late
            // load is then ignored, and no "OL", expiration or onLoaded follows.
            if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            eventReporter.sendEvent("OL");

            // Expiration starts only after a successful load and keeps the listener held at this
            // moment; name() also names the timer's thread.
            expirationTimer.scheduleExpiration(listener, name());

            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
                            listener.onLoaded(name());
                        } catch (Throwable t) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }

    }


    @Override
    public void onError(Ad ad, final com.facebook.ads.AdError adError) {
        try {
            Logger.logEnter("failed with code: " + adError.getErrorMessage());
            // Same guard as onAdLoaded: an error arriving after the timeout sends nothing further.
            if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            // The FAN error code is mapped to the mediation AdError, whose name is both the event
            // reason and the value passed to onFailedToLoad.
            final AdError internalError = FacebookUtils.toAdError(adError.getErrorCode());
            eventReporter.sendEvent("OF", "re", internalError.name());

            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
                            listener.onFailedToLoad(internalError);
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
    public void onInterstitialDismissed(Ad ad) {
        try {
            Logger.logEnter();
            // "OC" records the dismissal before the listener is told.
            eventReporter.sendEvent("OC");

            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
                            // Both calls share one try, so if onClosed throws, onNoLongerAvailable
                            // is skipped and the exception is reported.
                            listener.onClosed();
                            listener.onNoLongerAvailable();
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
    public void onInterstitialDisplayed(Ad ad) {
        try {
            Logger.logEnter();
            // "OO" is sent when FAN displays the interstitial and is forwarded as onOpened.
            eventReporter.sendEvent("OO");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
                            listener.onOpened();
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
    public void onLoggingImpression(Ad ad) {
        try {
            Logger.logEnter();
            // "OI" is sent when FAN logs an impression and is forwarded as onImpression.
            eventReporter.sendEvent("OI");

            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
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
    public void setListener(AdListener listener) {
        // Callbacks read this field when they run. The load timeout and expiration timer keep the
        // value from when they started, so a later change does not reach them.
        this.listener = listener;
    }



    @Override
    public void showAd(Context context) {
        Logger.logEnter();
        try {

            eventReporter.sendEvent("SC");
            // Expiration is cancelled before the checks, so it cannot fire onNoLongerAvailable
            // after any show attempt, even a failed one.
            expirationTimer.cancelExpiration();

            // A loaded ad that FAN has invalidated fails as "ad expired", and an unloaded one
            // fails as "not loaded". Both send "OFS" and onFailedToShow(SHOW_FAILED).
            if (interstitialAd.isAdLoaded()) {
                if (!interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                } else {
                    sendFailToShowEvent("ad expired");
                }
            } else {
                sendFailToShowEvent("not loaded");
            }
        } catch (Throwable t) {
            // Any exception, including a null interstitialAd before the first load, ends in the
            // same fail-to-show path with reason "exception".
            Logger.logError("error:", t);

            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            sendFailToShowEvent("exception");
        }
    }

    /**
     * Serves as the name passed to onLoaded, the expiration timer's name and the prefix of
     * fail-to-show reasons.
     */
    public String name() {
        return "FacebookInterstitialProvider";
    }


}
