/*
 * Adapts a Google interstitial to the mediation AdNetworkAdapter contract, for either AdMob or
 * Google Ad Manager depending on the configured network type. The class is its own Google
 * AdListener: load creates a fresh ad object with this as its listener, and the callbacks it then
 * receives become events on eventLogger and calls to the mediation listener on the main thread. A
 * LoadTimeout bounds each load and decides whether a late callback still counts. An
 * AdExpirationTimer runs from load success until showAd or destroy. setListener should come before
 * load, because load hands the current listener to the timeout.
 */
package com.melravo.sdk.providers.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkAdapter;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.AdExpirationTimer;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.TimeoutHelper;

public class AdmobInterstitialProvider extends AdListener implements AdNetworkAdapter, Proguard.KeepMethods {

    private final AdNetworkType networkType;
    private final String adUnitId;
    private final AppMediationSettings settings;
    private final AdEventReporter eventLogger;
    private final LoadTimeout loadTimeout;

    /**
     * May be null, and every notification checks it before posting to the main thread.
     */
    private com.melravo.sdk.mediation.AdListener listener;
    /**
     * Only one of these two is used per instance: interstitialAd when networkType is ADMOB,
     * publisherInterstitialAd for any other type.
     */
    private InterstitialAd interstitialAd;
    private PublisherInterstitialAd publisherInterstitialAd;

    private AdExpirationTimer expirationTimer;

    public AdmobInterstitialProvider(ProviderConfig config) {
        networkType = config.networkType;
        adUnitId = config.adUnitId;
        settings = config.settings;
        // The version comes through AdmobRewardedVideoProvider.getSdkVersion, which delegates to
        // AdmobHelper and yields unknown on failure.
        eventLogger = new AdEventReporter(config.requestId, networkType, AdType.INTERSTITIAL, config.appId, adUnitId, AdmobRewardedVideoProvider.getSdkVersion());
        loadTimeout = new LoadTimeout(config.settings.getLoadAdTimeoutSecondsByNetwork(config.networkType), eventLogger);
        expirationTimer = new AdExpirationTimer(config.settings.getAdExpirationTimeByNetwork(networkType));
        // Starts the SDK here only when the settings policy is INIT_AD_NETWORKS_ON_CONSTRUCTION;
        // load makes the same check for the first-load policy.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    /**
     * Only the call whose mode equals the configured policy reaches AdmobHelper, and AdmobHelper's
     * shared flag turns every later start into a no-op. The application context is passed rather
     * than the caller's context.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initializationMode) {
        if (initializationMode == this.settings.getAdNetworksInitializationPolicy()) {
            AdmobHelper.initializeMobileAds(context.getApplicationContext());
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    /**
     * This name is passed to the expiration timer and to onLoaded; it is null for any network type
     * other than ADMOB or GAM.
     */
    private String name() {
        switch (networkType) {
            case ADMOB:
                return "AdmobInterstitialProvider";
            case GAM:
                return "GoogleAdManagerInterstitialProvider";
        }
        return null;
    }

    private void sendFailToShowEvent(final String reason) {
        eventLogger.sendEvent("OFS", "re", "AdmobInterstitialProvider: " + reason);
        final AdError adError = AdError.SHOW_FAILED;
        // The listener is read inside the posted Runnable, so a listener set after this call but
        // before the post runs is the one notified.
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

    @Override
    public void load(Context context) {
        try {
            Logger.logEnter();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            eventLogger.sendEvent("LC");
            // Each load replaces the previous ad object, so showAd only sees the ad from the
            // latest load.
            if (networkType == AdNetworkType.ADMOB) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(this);
                AdRequest adRequest = AdmobHelper.buildAdRequest(context);
                // The timeout is started before the request is sent, so any callback from loadAd
                // finds a running timeout to cancel. It receives the listener as set at this
                // moment.
                loadTimeout.startTimeout(listener);
                interstitialAd.loadAd(adRequest);
            } else {
                publisherInterstitialAd = new PublisherInterstitialAd(context);
                publisherInterstitialAd.setAdUnitId(adUnitId);
                publisherInterstitialAd.setAdListener(this);
                PublisherAdRequest adRequest = AdmobHelper.buildPublisherAdRequest(context);
                loadTimeout.startTimeout(listener);
                publisherInterstitialAd.loadAd(adRequest);
            }
        } catch (Throwable e) {
            // Any failure while building or sending the request is reported as INTERNAL_ERROR. The
            // timeout is cancelled so it cannot also end this attempt.
            Logger.logError("error: ", e);
            eventLogger.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            loadTimeout.cancel();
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
    public void setListener(com.melravo.sdk.mediation.AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAd(Context context) {
        eventLogger.sendEvent("SC");
        // Expiry is cancelled before the loaded check, so a failed show also stops it. showAd
        // expects load to have run for this network type, since it reads the ad object that load
        // created.
        expirationTimer.cancelExpiration();
        if (networkType == AdNetworkType.ADMOB) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                return;
            }
        } else {
            if (publisherInterstitialAd.isLoaded()) {
                publisherInterstitialAd.show();
                return;
            }
        }
        // This line runs only when the ad for this network type reports that it is not loaded; the
        // listener then gets SHOW_FAILED on the main thread.
        sendFailToShowEvent("not loaded");
    }

    @Override
    public void onAdClosed() {
        try {
            Logger.logEnter();
            eventLogger.sendEvent("OC");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both calls run in one Runnable in this order, so the listener sees
                            // the close before the ad is withdrawn.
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
    public void onAdFailedToLoad(int admobErrorCode) {
        try {
            // A load that the timeout has already ended is dropped here, so a late failure sends
            // no OF event and makes no listener call.
            if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            // For example, a no-fill code becomes AdError.NO_FILL, which is sent as the event
            // reason NO_FILL and passed to onFailedToLoad.
            final AdError error = AdmobHelper.toAdError(admobErrorCode);
            eventLogger.sendEvent("OF", "re", error.name());
            Logger.logEnter(error.name());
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
            // If mapping or reporting itself throws, the listener still gets INTERNAL_ERROR, so
            // this load attempt still gets an answer.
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
    public void destroy() {
        // Only the expiration timer is stopped; the Google ad objects and the listener stay
        // referenced.
        expirationTimer.cancelExpiration();
    }

    @Override
    public void onAdLeftApplication() {
        try {
            Logger.logEnter();
            eventLogger.sendEvent("OIC");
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
            Logger.logError("error: ", e);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdLoaded() {
        try {
            Logger.logEnter();
            // As in onAdFailedToLoad, a success that arrives after the timeout fired is ignored,
            // so no OL event, expiry or onLoaded follows.
            if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            eventLogger.sendEvent("OL");
            // The expiry countdown starts at load success, before the listener hears of it, and
            // showAd or destroy stops it.
            expirationTimer.scheduleExpiration(listener, name());
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String name = name();
                            listener.onLoaded(name);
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
    public void onAdOpened() {
        try {
            Logger.logEnter();
            eventLogger.sendEvent("OO");
            // Opening counts as the impression: both OO and OI are sent, and the listener gets
            // onOpened and then onImpression.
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
            Logger.logError("error: ", e);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdClicked() {
    }
}
