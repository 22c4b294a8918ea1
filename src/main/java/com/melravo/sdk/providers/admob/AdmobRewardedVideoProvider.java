/*
 * Adapts a Google RewardedAd to the mediation AdNetworkAdapter contract for either AdMob or Google
 * Ad Manager, picking the request type from the configured network. load builds a new RewardedAd
 * and a load callback. Guarded by the LoadTimeout, that callback reports success or failure,
 * starts the expiration timer and notifies the mediation listener on the main thread. showAd then
 * attaches a per-show callback that turns open, close, reward and show failure into events and
 * listener calls. setListener should come before load, since load passes the current listener to
 * the timeout, and showAd needs an Activity as its context.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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
import com.melravo.sdk.providers.common.AdExpirationTimer;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.TimeoutHelper;

public class AdmobRewardedVideoProvider implements AdNetworkAdapter, Proguard.KeepMethods {

    private final AdNetworkType networkType;
    private final String adUnitId;
    private final AppMediationSettings settings;
    private final AdEventReporter eventLogger;
    private final LoadTimeout loadTimeout;

    /**
     * Replaced on every load; showAd always uses the most recent one.
     */
    private RewardedAd rewardedAd;
    /**
     * May be null; each notification checks it and is posted to the main thread.
     */
    private AdListener listener;
    private AdExpirationTimer expirationTimer;

    public AdmobRewardedVideoProvider(ProviderConfig config) {
        networkType = config.networkType;
        adUnitId = config.adUnitId;
        settings = config.settings;
        // Events from this instance are tagged REWARDED_VIDEO with the request, app and ad unit
        // ids and the Mobile Ads version string.
        eventLogger = new AdEventReporter(config.requestId, networkType, AdType.REWARDED_VIDEO, config.appId, adUnitId, getSdkVersion());
        loadTimeout = new LoadTimeout(config.settings.getLoadAdTimeoutSecondsByNetwork(config.networkType), eventLogger);
        expirationTimer = new AdExpirationTimer(config.settings.getAdExpirationTimeByNetwork(networkType));
        // Starts the SDK here only under the INIT_AD_NETWORKS_ON_CONSTRUCTION policy; load covers
        // the first-load policy.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    /**
     * The SDK start goes through AdmobHelper's static flag, shared with the interstitial provider,
     * so whichever provider starts first initializes the SDK once for both.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initializationMode) {
        if (initializationMode == this.settings.getAdNetworksInitializationPolicy()) {
            AdmobHelper.initializeMobileAds(context.getApplicationContext());
        }
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    /**
     * This name is used for the fail-to-show reason, the expiration timer and onLoaded; it is null
     * for any network type other than ADMOB or GAM.
     */
    private String name() {
        switch (networkType) {
            case ADMOB:
                return "AdmobRewardedVideoProvider";
            case GAM:
                return "GoogleAdManagerRewardedVideoProvider";
        }
        return null;
    }

    private void sendFailToShowEvent(final String reason) {
        // The reason is prefixed with name(), for example AdmobRewardedVideoProvider: not loaded.
        // For a network type that name() does not cover, the text becomes null: not loaded.
        eventLogger.sendEvent("OFS", "re", name() + ": " + reason);
        final AdError adError = AdError.SHOW_FAILED;
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onFailedToShow(adError);
                    }
                } catch (Throwable e) {
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                }
            }
        });
    }

    /**
     * This is static so the interstitial provider can tag its events with the same version string.
     */
    public static String getSdkVersion() {
        return AdmobHelper.getSdkVersion();
    }

    @Override
    public void load(Context context) {
        try {
            Logger.logEnter();
            eventLogger.sendEvent("LC");
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // A new RewardedAd is made for each load. The callbacks below read the shared fields,
            // so a later setListener changes whom they notify.
            rewardedAd = new RewardedAd(context, adUnitId);
            RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(int admobErrorCode) {
                    // The code is mapped before the timeout check, so for example an
                    // internal-error code becomes INTERNAL_ERROR, but nothing is sent if the
                    // timeout has already fired.
                    final AdError error = AdmobHelper.toAdError(admobErrorCode);
                    Logger.logEnter(error.name());
                    if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                        return;
                    }
                    eventLogger.sendEvent("OF", "re", error.name());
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
                }

                @Override
                public void onRewardedAdLoaded() {
                    Logger.logEnter();
                    // A success after the timeout is dropped, so no OL event, expiry timer or
                    // onLoaded follows.
                    if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                        return;
                    }
                    eventLogger.sendEvent("OL");
                    // Expiry is scheduled before the listener is told; showAd or destroy cancels
                    // it.
                    expirationTimer.scheduleExpiration(listener, name());
                    if (listener != null) {
                        AndroidUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onLoaded(name());
                                } catch (Throwable e) {
                                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                }
                            }
                        });
                    }
                }
            };
            // The timeout is started before the request goes out, so any callback from loadAd
            // finds a running timeout. It captures the listener set at this moment.
            loadTimeout.startTimeout(listener);
            // Only ADMOB and GAM send a request: ADMOB uses a plain AdRequest and GAM a
            // PublisherAdRequest, each carrying the consent settings from AdmobHelper.
            switch (networkType) {
                case ADMOB:
                    AdRequest admobAdRequest = AdmobHelper.buildAdRequest(context);
                    rewardedAd.loadAd(admobAdRequest, loadCallback);
                    break;
                case GAM:
                    PublisherAdRequest gamAdRequest = AdmobHelper.buildPublisherAdRequest(context);
                    rewardedAd.loadAd(gamAdRequest, loadCallback);
                    break;
            }
        } catch (Throwable e) {
            // Any exception while creating the ad or the request reports INTERNAL_ERROR, cancels
            // the timeout and still notifies the listener.
            Logger.logError("error: ", e);
            eventLogger.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            loadTimeout.cancel();
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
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
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAd(Context context) {
        try {
            eventLogger.sendEvent("SC");
            // Expiry stops as soon as a show is attempted, whether or not the ad turns out to be
            // loaded.
            expirationTimer.cancelExpiration();
            if (rewardedAd.isLoaded()) {
                // A fresh callback is created for each show, and only when the ad is loaded.
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        try {
                            Logger.logEnter();
                            eventLogger.sendEvent("OO");
                            // Opening is counted as the impression, so OO and OI go out together
                            // and the listener gets onOpened and then onImpression.
                            eventLogger.sendEvent("OI");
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
                    public void onRewardedAdClosed() {
                        try {
                            Logger.logEnter();
                            eventLogger.sendEvent("OC");
                            if (listener != null) {
                                AndroidUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // onNoLongerAvailable follows onClosed in the same
                                            // Runnable, so after a close the listener learns that
                                            // this ad is withdrawn.
                                            listener.onClosed();
                                            listener.onNoLongerAvailable();
                                        } catch (Throwable e) {
                                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            Logger.logError("error: ", e);
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        try {
                            // Both the event and the listener get the name and amount of
                            // Reward.EMPTY_REWARD; the RewardItem passed in by the network is not
                            // read.
                            eventLogger.sendEvent("ORC",
                                    "rn", Reward.EMPTY_REWARD.getName(),
                                    "ra", Reward.EMPTY_REWARD.getAmount());
                            if (listener != null) {
                                AndroidUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A new Reward is built on each call from the
                                            // EMPTY_REWARD values instead of passing EMPTY_REWARD
                                            // itself.
                                            listener.onRewardedVideoCompleted(new Reward(Reward.EMPTY_REWARD.getName(), Reward.EMPTY_REWARD.getAmount()));
                                        } catch (Throwable e) {
                                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            Logger.logError("error: ", e);
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int admobErrorCode) {
                        Logger.logEnter();
                        try {
                            // The numeric Google error code becomes the reason text, so a code of
                            // 1 is sent as AdmobRewardedVideoProvider: 1, and the listener gets
                            // SHOW_FAILED.
                            sendFailToShowEvent(String.valueOf(admobErrorCode));
                        } catch (Throwable e) {
                            Logger.logError("error: ", e);
                            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                };
                // The cast requires an Activity. Any other Context throws ClassCastException,
                // which the catch below reports under FAILED_SHOWING_ADD and answers with the
                // reason exception.
                rewardedAd.show((Activity) context, adCallback);
                return;
            }
            // Reached when the latest RewardedAd reports that it is not loaded; the listener gets
            // SHOW_FAILED on the main thread.
            sendFailToShowEvent("not loaded");
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            sendFailToShowEvent("exception");
        }
    }

    @Override
    public void destroy() {
        // Only the expiry timer is cancelled; the RewardedAd and the listener remain referenced.
        expirationTimer.cancelExpiration();
    }
}
