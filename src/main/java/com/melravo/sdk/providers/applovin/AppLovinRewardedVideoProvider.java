/*
 * Adapts AppLovin incentivized interstitials to the mediation AdNetworkAdapter contract as
 * rewarded video. Each load creates a fresh incentivized ad, by zone when the ad unit id carries
 * one, and preloads it with this object as load listener; showAd then plays that same object with
 * this provider as display, playback and click listener. SDK callbacks send tracking events and
 * forward to the AdListener on the main thread, catching and reporting any Throwable. Unlike the
 * interstitial, the impression is counted when video playback begins, and the completion reward is
 * granted only for a fully watched video.
 */
package com.melravo.sdk.providers.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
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
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.TimeoutHelper;

/**
 * Holds per-request identity fixed at construction; sdk, incentivizedAd and listener change as
 * initialization, load and setListener run.
 */
public class AppLovinRewardedVideoProvider implements AdNetworkAdapter,
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdVideoPlaybackListener,
        AppLovinAdClickListener,
        Proguard.KeepMethods {

    private final String sdkKey;
    private final String zoneId;
    private final AdEventReporter eventTracker;
    private final LoadTimeout timeoutHelper;
    private final AppMediationSettings settings;
    /**
     * Null until the initialization call site that matches the settings policy has run.
     */
    private AppLovinSdk sdk;
    /**
     * Replaced on every load; showAd plays whatever the latest load created.
     */
    private AppLovinIncentivizedInterstitial incentivizedAd;
    private AdListener listener;

    public AppLovinRewardedVideoProvider(ProviderConfig context) {
        sdkKey = context.appId;
        // Empty when the ad unit id lacks a fourth colon part, which switches load to the
        // zone-less create.
        zoneId = AppLovinSdkHelper.parseZoneId(context.adUnitId);
        settings = context.settings;
        eventTracker = new AdEventReporter(context.requestId, AdNetworkType.APPLOVIN, AdType.REWARDED_VIDEO, context.appId, context.adUnitId, AppLovinSdkHelper.getVersion());
        // Timeout seconds come per network type from settings; the timeout shares this provider's
        // event tracker.
        timeoutHelper = new LoadTimeout(context.settings.getLoadAdTimeoutSecondsByNetwork(context.networkType),eventTracker);
        // Acts only under INIT_AD_NETWORKS_ON_CONSTRUCTION.
        initializeSDKIfNeeded(context.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    /**
     * Initializes only when the caller's mode matches the configured policy; the helper returns
     * one shared SDK instance, so a later matching call gets that same instance.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        if (mode == settings.getAdNetworksInitializationPolicy()) {
            sdk = AppLovinSdkHelper.initialize(context, sdkKey, settings);
        }
    }

    /**
     * Called from showAd's catch; the listener is read when the runnable runs on the main thread.
     */
    private void sendFailToShowEvent(final String description) {
        eventTracker.sendEvent("OFS", "re", "AppLovingRewardedVideoProvider: " + description);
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
        // Sends the click event, then onClicked on the main thread; both layers of try keep
        // exceptions out of the SDK callback.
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
            // Only the open is signalled here; the impression waits for videoPlaybackBegan.
            eventTracker.sendEvent("OO");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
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
            // Hiding sends OC, then onClosed followed by onNoLongerAvailable.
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
            // cancel stops the timer and tells whether it already fired; a late result is dropped
            // with no event and no listener call.
            if (timeoutHelper.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            // The ad object passed in is not kept; showAd plays incentivizedAd, which this preload
            // filled.
            eventTracker.sendEvent("OL");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onLoaded("AppLovinRewardedVideoProvider");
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
            // A failure after the timeout fired is dropped like a late success.
            if (timeoutHelper.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            // For example, code -103 maps to NETWORK_ERROR and unlisted codes give UNKNOWN; the
            // enum name is the reported reason.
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

    /**
     * Static so other AppLovin providers can report the SDK version without an instance; it
     * delegates to the helper.
     */
    public static String getSdkVersion(){
        return AppLovinSdkHelper.getVersion();
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public void load(Context activity) {
        try {
            Logger.logEnter();
            eventTracker.sendEvent("LC");
            // Handles the INIT_AD_NETWORKS_ON_FIRST_LOAD policy; otherwise the sdk set in the
            // constructor is used.
            initializeSDKIfNeeded(activity, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // Reapplies consent before each request so current preferences reach AppLovin.
            AppLovinSdkHelper.applyPrivacySettings(activity);
            // A new incentivized ad is created on each load, so a reload replaces any earlier
            // unshown one held in the field.
            if (zoneId.isEmpty()) {
                incentivizedAd = AppLovinIncentivizedInterstitial.create(sdk);
            } else {
                incentivizedAd = AppLovinIncentivizedInterstitial.create(zoneId, sdk);
            }
            // The preload result comes back through adReceived or failedToReceiveAd on this
            // object.
            incentivizedAd.preload(this);
            // The timer starts after the request is issued; the load callbacks cancel it.
            timeoutHelper.startTimeout(listener);
        } catch (Throwable e) {
            // Any failure while creating or preloading becomes an INTERNAL_ERROR load failure: OF
            // event sent, timer cancelled in case it started, exception reported, listener told.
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
            // The reward-listener argument is null, and this object fills the remaining three
            // listener slots, which drive the impression, reward, close and click events.
            incentivizedAd.show(activity, null, this, this, this);
        } catch (Throwable e) {
            // Any exception becomes an OFS event and onFailedToShow(SHOW_FAILED).
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            sendFailToShowEvent("exception");
        }
    }

    /**
     * Nothing is released here; the incentivized ad stays until the next load replaces it.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        // Playback start is the impression point for rewarded video: OI is sent and onImpression
        // follows on the main thread.
        try {
            Logger.logEnter();
            eventTracker.sendEvent("OI");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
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
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        try {
            Logger.logEnter();
            // The reward requires fullyWatched and percentViewed is not consulted, so a video
            // stopped at 99% grants nothing.
            if (fullyWatched) {
                // The ORC event carries the empty reward's name and amount, the same Reward object
                // handed to the listener.
                eventTracker.sendEvent("ORC", "rn", Reward.EMPTY_REWARD.getName(), "ra", Reward.EMPTY_REWARD.getAmount());
                if (listener != null) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                            } catch (Throwable e) {
                                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                            }
                        }
                    });
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }
}
