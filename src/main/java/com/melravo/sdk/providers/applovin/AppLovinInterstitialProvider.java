/*
 * Adapts AppLovin interstitial ads to the mediation AdNetworkAdapter contract. load asks the
 * AppLovin ad service for the next ad, by zone when the ad unit id carries one, and registers this
 * object as the load listener. The received ad is kept in a field until showAd renders it in a
 * dialog, which reports display, click and hide back to this same object. Every SDK callback sends
 * a tracking event and then forwards to the mediation AdListener on the main thread, reporting any
 * Throwable instead of letting it propagate. A LoadTimeout started in load decides whether a late
 * load result is still delivered.
 */
package com.melravo.sdk.providers.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkAdapter;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.TimeoutHelper;

/**
 * One instance serves one ad request: request id, app id and ad unit id from ProviderConfig are
 * fixed at construction, while sdk, listener and ad change as initialization, setListener and
 * loads run.
 */
public class AppLovinInterstitialProvider implements AdNetworkAdapter,
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdClickListener,
        AppLovinAdVideoPlaybackListener,
        Proguard.KeepMethods {

    private final String sdkKey;
    private final String zoneId;
    private final AdEventReporter eventTracker;
    private final LoadTimeout timeoutHelper;
    private final AppMediationSettings settings;
    /**
     * Stays null until initializeSDKIfNeeded runs with the mode that matches the configured
     * policy, either in the constructor or on the first load.
     */
    private AppLovinSdk sdk;
    private AdListener listener;
    /**
     * Set by adReceived, cleared by failedToReceiveAd and read by showAd; a later successful load
     * replaces it.
     */
    private AppLovinAd ad;

    public AppLovinInterstitialProvider(ProviderConfig context) {
        sdkKey = context.appId;
        // An empty zone id makes load request a generic interstitial-size ad instead of a zone ad.
        zoneId = AppLovinSdkHelper.parseZoneId(context.adUnitId);
        settings = context.settings;
        // The SDK version in the tracker comes from the shared helper, reached through the
        // rewarded provider's static accessor.
        eventTracker = new AdEventReporter(context.requestId, AdNetworkType.APPLOVIN, AdType.INTERSTITIAL, context.appId, context.adUnitId, AppLovinRewardedVideoProvider.getSdkVersion());
        // The timeout length is chosen per network type from the mediation settings, and the
        // timeout shares this provider's event tracker.
        timeoutHelper = new LoadTimeout(context.settings.getLoadAdTimeoutSecondsByNetwork(context.networkType), eventTracker);
        // Takes effect only when the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION; under the
        // first-load policy, load does the work instead.
        initializeSDKIfNeeded(context.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    /**
     * Of the constructor and load call sites, only the one whose mode equals the configured policy
     * does anything, and the helper hands back one shared SDK instance however many providers call
     * it.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        if (mode == settings.getAdNetworksInitializationPolicy()) {
            sdk = AppLovinSdkHelper.initialize(context, sdkKey, settings);
        }
    }

    /**
     * Used when showAd throws; the listener is checked inside the posted runnable, at the moment
     * it runs on the main thread.
     */
    private void sendFailToShowEvent(final String description) {
        eventTracker.sendEvent("OFS", "re", "AppLovinInterstitialProvider: " + description);
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onFailedToShow(AdError.SHOW_FAILED);
                    }
                } catch (Throwable e) {
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                }
            }
        });
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        // The outer try keeps any exception from tracking or posting out of the AppLovin SDK's
        // callback, and the inner one does the same for the listener call.
        try {
            Logger.logEnter();
            eventTracker.sendEvent("OIC");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClicked();
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        try {
            Logger.logEnter();
            // For interstitials, display counts as both open and impression, so both events are
            // sent, followed by onOpened and then onImpression.
            eventTracker.sendEvent("OO");
            eventTracker.sendEvent("OI");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
                            listener.onImpression();
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        try {
            Logger.logEnter();
            // Hiding sends OC, then the listener hears onClosed followed by onNoLongerAvailable,
            // in that order.
            eventTracker.sendEvent("OC");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClosed();
                            listener.onNoLongerAvailable();
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        try {
            Logger.logEnter();
            // cancel stops the load timer and reports whether it had already fired. If it had, the
            // result is dropped, so no OL event or onLoaded follows a timeout.
            if (timeoutHelper.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            eventTracker.sendEvent("OL");
            // Stored before the listener is told, so a show triggered by onLoaded finds the ad in
            // place.
            ad = appLovinAd;
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onLoaded("AppLovinInterstitialProvider");
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        try {
            Logger.logEnter();
            // A failure that arrives after the timeout fired is dropped the same way as a late
            // success.
            if (timeoutHelper.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            // Drops any ad kept from an earlier load.
            ad = null;
            // AppLovin codes map through the helper, e.g. 204 becomes NO_FILL and any unlisted
            // code becomes UNKNOWN; the enum name is sent as the reason.
            final AdError error = AppLovinSdkHelper.toAdError(errorCode);
            eventTracker.sendEvent("OF", "re", error.name());
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(error);
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public void load(Context activity) {
        try {
            Logger.logEnter();
            eventTracker.sendEvent("LC");
            // Covers the INIT_AD_NETWORKS_ON_FIRST_LOAD policy; under the constructor policy this
            // does nothing and the sdk set earlier is used.
            initializeSDKIfNeeded(activity, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // Consent flags are reapplied on every load, so stored preferences that changed since
            // initialization reach AppLovin before the request.
            AppLovinSdkHelper.applyPrivacySettings(activity);
            // An ad unit id without a fourth colon part gives an empty zone id and a request sized
            // as a generic interstitial.
            if (zoneId.isEmpty()) {
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
            } else {
                sdk.getAdService().loadNextAdForZoneId(zoneId, this);
            }
            // Started after the request is issued; adReceived and failedToReceiveAd check through
            // cancel whether the timer already fired.
            timeoutHelper.startTimeout(listener);
        } catch (Throwable e) {
            // Any failure while starting the load becomes an INTERNAL_ERROR load failure: the OF
            // event is sent, the timer is cancelled in case it started, the exception is reported,
            // and the listener is told.
            Logger.logError("error: ", e);
            eventTracker.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            timeoutHelper.cancel();
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setListener(AdListener adListener) {
        listener = adListener;
    }

    @Override
    public void showAd(Context activity) {
        try {
            Logger.logEnter();
            eventTracker.sendEvent("SC");
            // A new dialog is built for each show, and this object is registered for display,
            // click and video callbacks before rendering, so adDisplayed, adClicked and adHidden
            // reach this provider.
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, activity);
            dialog.setAdDisplayListener(this);
            dialog.setAdClickListener(this);
            dialog.setAdVideoPlaybackListener(this);
            dialog.showAndRender(ad);
        } catch (Throwable e) {
            // Errors while building or showing the dialog become an OFS event and
            // onFailedToShow(SHOW_FAILED).
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            sendFailToShowEvent("exception");
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Playback is not tracked for interstitials; the impression is counted in adDisplayed.
     */
    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {

    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {

    }
}
