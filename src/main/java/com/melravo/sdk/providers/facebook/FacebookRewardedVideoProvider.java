/*
 * Adapts an Audience Network RewardedVideoAd to the mediation AdListener. load creates a new ad
 * object and starts the load timeout, the SDK then calls the RewardedVideoAdListener methods here,
 * and each result becomes an AdEventReporter event plus a listener call posted to the main thread
 * through MainThreadCalls. Load results that come after the timeout has run are dropped, a load
 * success starts the expiration timer, and showAd stops it. Throws from the SDK are reported to
 * ErrorReporter and turned into failure callbacks.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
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
import com.melravo.sdk.providers.common.MainThreadCalls;
import com.melravo.sdk.providers.common.AdExpirationTimer;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.SdkVersionReader;
import com.melravo.sdk.providers.common.TimeoutHelper;

/**
 * Audience Network rewarded video; the same contract as FacebookInterstitialProvider, plus the
 * reward. The opening is reported at the impression, since rewarded video has no display callback.
 */
public class FacebookRewardedVideoProvider implements AdNetworkAdapter, RewardedVideoAdListener, Proguard.KeepMethods {

    private final String placementId;
    /**
     * Replaced on every load; it stays null until the first load, which is why showAd checks for
     * null.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Read when each callback is posted, so the listener in place at that moment is the one
     * called.
     */
    private AdListener listener;
    private final AppMediationSettings settings;
    private final AdEventReporter eventReporter;
    private final LoadTimeout loadTimeout;
    private final AdExpirationTimer expirationTimer;

    public FacebookRewardedVideoProvider(ProviderConfig providerConfig) {
        this.placementId = providerConfig.adUnitId;
        this.settings = providerConfig.settings;
        this.eventReporter = new AdEventReporter
                (providerConfig.requestId, AdNetworkType.FAN, AdType.REWARDED_VIDEO, providerConfig.appId, placementId, getSdkVersion());
        this.loadTimeout = new LoadTimeout(settings.getLoadAdTimeoutSecondsByNetwork(providerConfig.networkType), eventReporter);
        this.expirationTimer = new AdExpirationTimer(settings.getAdExpirationTimeByNetwork(AdNetworkType.FAN));
        // Initializes the SDK now only when the policy says to do so on construction; otherwise
        // the first load does it.
        initializeSDKIfNeeded(providerConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    public static String getSdkVersion() {
        return SdkVersionReader.readVersionName(BuildConfig.class);
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        // Each caller passes the moment it stands for, so at most one of the constructor and load
        // matches the policy; FacebookUtils keeps the SDK from being initialized twice.
        if (mode == settings.getAdNetworksInitializationPolicy()) {
            FacebookUtils.initializeSdk(context);
        }
    }

    private void notifyListener(MainThreadCalls.Call call) {
        MainThreadCalls.post(listener, call);
    }

    private void sendFailToShowEvent(String extraDetails) {
        // The detail reads like "FacebookRewardedVideoProvider: not loaded"; the listener gets
        // SHOW_FAILED whatever the detail.
        eventReporter.sendEvent("OFS", "re", name() + ": " + extraDetails);
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onFailedToShow(AdError.SHOW_FAILED);
            }
        });
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    public String name() {
        return "FacebookRewardedVideoProvider";
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Everything is inside the try, so destroy never throws; a failure goes to ErrorReporter.
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
            loadTimeout.cancel();
            expirationTimer.cancelExpiration();
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_DESTROYING_ADD, e);
        }
    }

    @Override
    public void load(Context context) {
        try {
            Logger.logEnter();
            eventReporter.sendEvent("LC");
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            // Applied on every load, so Audience Network gets the consent stored at that moment.
            FacebookUtils.applyDataProcessingOptions(context);

            rewardedVideoAd = new RewardedVideoAd(context, placementId);
            // Started before loadAd, so onAdLoaded and onError, which cancel it, always come after
            // the start.
            loadTimeout.startTimeout(listener);
            // Registers this object as the SDK's listener, so the load result and the show
            // callbacks below all arrive here.
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(this)
                    .build());
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            eventReporter.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            // Stops the timeout so it does not also run for a load that has already failed.
            loadTimeout.cancel();
            notifyListener(new MainThreadCalls.Call() {
                @Override
                public void to(AdListener adListener) {
                    adListener.onFailedToLoad(AdError.UNKNOWN);
                }
            });
        }
    }

    @Override
    public void showAd(Context context) {
        Logger.logEnter();
        try {
            eventReporter.sendEvent("SC");
            // Stopped before the checks, so the expiration timer no longer runs once a show has
            // been tried, whether the show happens or not.
            expirationTimer.cancelExpiration();
            // Not loaded is checked before invalidated: a null or unloaded ad fails with "not
            // loaded", a loaded but invalidated one with "ad expired".
            if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
                sendFailToShowEvent("not loaded");
            } else if (rewardedVideoAd.isAdInvalidated()) {
                sendFailToShowEvent("ad expired");
            } else {
                rewardedVideoAd.show();
            }
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            sendFailToShowEvent("exception");
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // ALREADY_TIMED_OUT means the timeout has run; the late success is dropped, so neither the
        // OL event nor onLoaded follows.
        if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
            return;
        }
        eventReporter.sendEvent("OL");
        // Starts the expiration clock only for a load that was accepted.
        expirationTimer.scheduleExpiration(listener, name());
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onLoaded(name());
            }
        });
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        Logger.logEnter("failed with code: " + adError.getErrorMessage());
        // Same late-result rule as onAdLoaded: after the timeout has run, the error is dropped.
        if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
            return;
        }
        // For example code 1001 maps to NO_FILL, which is sent as "OF" with "NO_FILL" and passed
        // to onFailedToLoad.
        final AdError internalError = FacebookUtils.toAdError(adError.getErrorCode());
        eventReporter.sendEvent("OF", "re", internalError.name());
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onFailedToLoad(internalError);
            }
        });
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Both events go first and both listener calls share one post, so onOpened always comes
        // right before onImpression.
        eventReporter.sendEvent("OO");
        eventReporter.sendEvent("OI");
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onOpened();
                adListener.onImpression();
            }
        });
    }

    @Override
    public void onAdClicked(Ad ad) {
        eventReporter.sendEvent("OIC");
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onClicked();
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted() {
        // The SDK callback carries no reward, so Reward.EMPTY_REWARD is used for both the event
        // and the listener.
        eventReporter.sendEvent("ORC", "rn", Reward.EMPTY_REWARD.getName(), "ra", Reward.EMPTY_REWARD.getAmount());
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        eventReporter.sendEvent("OC");
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                // onNoLongerAvailable follows onClosed in the same post.
                adListener.onClosed();
                adListener.onNoLongerAvailable();
            }
        });
    }
}
