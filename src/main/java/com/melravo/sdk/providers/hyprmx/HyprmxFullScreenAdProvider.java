/*
 * Adapts a HyprMX placement to the mediation AdListener for the ad type given in the config. The
 * SDK is initialized once per process, at construction or at first load as the settings' policy
 * says; each load passes the current consent, fetches the placement by name, registers this object
 * as its listener and starts the load timeout. The placement's callbacks become AdEventReporter
 * events and listener calls posted to the main thread, and load results after the timeout has run
 * are dropped. Whether an ad can be shown is asked of the placement, and expiry arrives through
 * onAdExpired rather than a local timer.
 */
package com.melravo.sdk.providers.hyprmx;

import android.content.Context;

import com.hyprmx.android.BuildConfig;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXIf;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;
import com.hyprmx.android.sdk.utility.HyprMXErrors;
import com.melravo.sdk.SdkPreferences;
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
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.MainThreadCalls;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.SdkVersionReader;
import com.melravo.sdk.providers.common.TimeoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HyprMX full-screen adapter: the ad unit id is the placement name, the app id the distributor id.
 */
public class HyprmxFullScreenAdProvider implements AdNetworkAdapter, RewardedPlacementListener, Proguard.KeepMethods {

    /** Process-wide, so HyprMX is initialized at most once. */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private final String distributorId;
    private final String placementName;
    private final AdType adType;
    private final AppMediationSettings settings;
    private final AdEventReporter eventReporter;
    private final LoadTimeout loadTimeout;
    /**
     * Null until load first fetches a placement; showAd treats null as not loaded.
     */
    private Placement placement;
    /**
     * Read when each callback is posted; a null listener means the callback is dropped.
     */
    private AdListener listener;

    public HyprmxFullScreenAdProvider(ProviderConfig config) {
        distributorId = config.appId;
        placementName = config.adUnitId;
        adType = config.adType;
        settings = config.settings;
        eventReporter = new AdEventReporter(config.requestId, AdNetworkType.HYPRMX, adType, distributorId, placementName, getSdkVersion());
        loadTimeout = new LoadTimeout(settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.HYPRMX), eventReporter);
        // Initializes now only when the policy asks for it on construction; otherwise the first
        // load does.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    public static String getSdkVersion() {
        return SdkVersionReader.readVersionName(BuildConfig.class);
    }

    private static ConsentStatus consentStatus(Context context) {
        // Any enum value other than the two listed becomes CONSENT_STATUS_UNKNOWN.
        switch (SdkPreferences.getInstance(context).getConsentForNetwork(AdNetworkType.HYPRMX)) {
            case NON_RESTRICTED:
                return ConsentStatus.CONSENT_GIVEN;
            case RESTRICTED:
                return ConsentStatus.CONSENT_DECLINED;
            default:
                return ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        // The flag is only tested when the mode matches the policy, because && skips getAndSet
        // otherwise, so a call for the other moment does not use up the single initialization. The
        // flag is set before initialize, so a failed initialization is not retried.
        if (mode == settings.getAdNetworksInitializationPolicy() && !initialized.getAndSet(true)) {
            // Initialization is not awaited: load may run before initializationComplete, and both
            // outcomes are only logged.
            HyprMX.INSTANCE.initialize(context, distributorId, Pam.getExternalUserId(), consentStatus(context),
                    new HyprMXIf.HyprMXInitializationListener() {
                        @Override
                        public void initializationComplete() {
                            Logger.logDebug("HyprMX initialized");
                        }

                        @Override
                        public void initializationFailed() {
                            Logger.logError("HyprMX failed to initialize");
                        }
                    });
        }
    }

    private void notifyListener(MainThreadCalls.Call call) {
        MainThreadCalls.post(listener, call);
    }

    private void sendFailToShowEvent(String extraDetails) {
        eventReporter.sendEvent("OFS", "re", name() + ": " + extraDetails);
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onFailedToShow(AdError.SHOW_FAILED);
            }
        });
    }

    public AdType getAdType() {
        return adType;
    }

    public String name() {
        return "HyprmxFullScreenAdProvider";
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        loadTimeout.cancel();
    }

    @Override
    public void load(Context context) {
        try {
            Logger.logEnter();
            eventReporter.sendEvent("LC");
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // Consent is passed on every load, so a change applies from the next load.
            HyprMX.INSTANCE.setConsentStatus(consentStatus(context));
            // Fetched by name on every load; the result replaces the field showAd checks.
            placement = HyprMX.INSTANCE.getPlacement(placementName);
            // Registers this adapter for the placement's load and show callbacks below.
            placement.setPlacementListener(this);
            // Started before loadAd, so onAdAvailable and onAdNotAvailable, which cancel it, come
            // after the start.
            loadTimeout.startTimeout(listener);
            placement.loadAd();
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            eventReporter.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            // Stops the timeout started above, in case the throw came from loadAd after it.
            loadTimeout.cancel();
            notifyListener(new MainThreadCalls.Call() {
                @Override
                public void to(AdListener adListener) {
                    adListener.onFailedToLoad(AdError.INTERNAL_ERROR);
                }
            });
        }
    }

    @Override
    public void showAd(Context context) {
        Logger.logEnter();
        try {
            eventReporter.sendEvent("SC");
            // A null placement means no load has fetched one yet; either case fails with "not
            // loaded" and showAd is not called.
            if (placement == null || !placement.isAdAvailable()) {
                sendFailToShowEvent("not loaded");
                return;
            }
            placement.showAd();
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            sendFailToShowEvent("exception");
        }
    }

    @Override
    public void onAdAvailable(Placement placement) {
        // If the load timeout has already run, the late success is dropped: no OL event and no
        // onLoaded.
        if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
            return;
        }
        eventReporter.sendEvent("OL");
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onLoaded(name());
            }
        });
    }

    @Override
    public void onAdNotAvailable(Placement placement) {
        // Same late-result rule; a placement with no ad is reported as NO_FILL.
        if (loadTimeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
            return;
        }
        eventReporter.sendEvent("OF", "re", AdError.NO_FILL.name());
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onFailedToLoad(AdError.NO_FILL);
            }
        });
    }

    @Override
    public void onAdStarted(Placement placement) {
        // onAdStarted stands for both the opening and the impression; both listener calls share
        // one post, so onOpened always comes right before onImpression.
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
    public void onAdRewarded(Placement placement, String rewardName, int rewardValue) {
        // Reward callbacks are passed on only for rewarded video, so other full-screen types never
        // get onRewardedVideoCompleted from here.
        if (adType != AdType.REWARDED_VIDEO) {
            return;
        }
        eventReporter.sendEvent("ORC", "rn", Reward.EMPTY_REWARD.getName(), "ra", Reward.EMPTY_REWARD.getAmount());
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
            }
        });
    }

    @Override
    public void onAdClosed(Placement placement, boolean finished) {
        // onClosed is followed by onNoLongerAvailable in the same post, whether finished is true
        // or false.
        eventReporter.sendEvent("OC");
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onClosed();
                adListener.onNoLongerAvailable();
            }
        });
    }

    @Override
    public void onAdDisplayError(Placement placement, HyprMXErrors error) {
        // The HyprMX error name goes into the detail, as "HyprmxFullScreenAdProvider: " plus the
        // name; the listener still gets SHOW_FAILED.
        sendFailToShowEvent(error.name());
    }

    @Override
    public void onAdExpired(Placement placement) {
        // No event is sent for expiry; the listener only hears onNoLongerAvailable.
        Logger.logDebug(name() + " ad expired.");
        notifyListener(new MainThreadCalls.Call() {
            @Override
            public void to(AdListener adListener) {
                adListener.onNoLongerAvailable();
            }
        });
    }
}
