/*
 * Connects the Vungle SDK to the mediation AdNetworkAdapter contract for full-screen ads of the
 * configured AdType. Vungle initialization runs either from a task the constructor queues or from
 * LoadTask at the start of a load, depending on the settings' initialization policy; both run on
 * one static single-thread executor and wait on one static latch. A load then moves to the main
 * thread through LoadInternalTask to call loadInternal, which starts a LoadTimeout and requests
 * the placement. Vungle load and playback callbacks become reporter events and AdListener calls
 * posted to the main thread, each guarded so a throwing listener is reported rather than
 * propagated.
 */
package com.melravo.sdk.providers.vungle;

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
import com.melravo.sdk.mediation.AdNetworkAdapter;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.SdkVersionReader;
import com.melravo.sdk.providers.common.TimeoutHelper;
import com.vungle.warren.BuildConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VungleFullScreenAdProvider implements AdNetworkAdapter, Proguard.KeepMethods {
    /**
     * Shared by every instance: the constructor rejects a second, different app id, and
     * Vungle.init is called with this value.
     */
    private static String appId;
    /**
     * Application context, overwritten by each constructor; the init task queued by the
     * constructor uses it.
     */
    private static Context appContext;

    /**
     * Opened by either init callback, success or error; a wait on it lasts at most the configured
     * number of seconds, and once opened every later wait returns immediately.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * One static worker thread for all instances, so init waits and load tasks run one at a time
     * in submission order; a load submitted during a slow init waits behind it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set through setListener; the notify methods read it again inside their posted runnables, so
     * whichever listener is set when a runnable runs gets the call.
     */
    private AdListener listener;
    private final AdEventReporter reporter;
    private final LoadTimeout timeout;
    private final AdType adType;
    private final AppMediationSettings settings;
    /**
     * Package-visible because LoadInternalTask passes it to loadInternal.
     */
    final String placementId;

    public VungleFullScreenAdProvider(ProviderConfig providerConfig) {
        appContext = providerConfig.context.getApplicationContext();
        this.adType = providerConfig.adType;

        // Example: a first provider with app id A sets the static field; a later one with A
        // passes, while one with B throws after appContext and adType are already assigned.
        if (appId != null && !appId.equals(providerConfig.appId)) {
            throw new IllegalStateException("Vungle App can use only one Vungle app Id.");
        }
        // Sets the shared static id and a local copy that the reporter below is built with.
        String appId = this.appId = providerConfig.appId;;
        placementId = providerConfig.adUnitId;
        this.settings = providerConfig.settings;
        reporter = new AdEventReporter(providerConfig.requestId, AdNetworkType.VUNGLE, providerConfig.adType, appId, placementId, getSdkVersion());
        // The load timeout length comes from the settings for this network type, and the timeout
        // reports through the same reporter.
        timeout = new LoadTimeout(providerConfig.settings.getLoadAdTimeoutSecondsByNetwork(providerConfig.networkType), reporter);

        // Only has an effect under the initialize-on-construction policy; otherwise the wait
        // returns at once. Running it on the shared executor keeps later loads queued behind it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                waitForVungleToInitializeIfNeeded(appContext, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
            }
        });
    }

    /**
     * Returns the Vungle SDK version name that SdkVersionReader reads from the SDK's BuildConfig
     * class; it is also passed to the reporter.
     */
    public static String getSdkVersion() {
        return SdkVersionReader.readVersionName(BuildConfig.class);
    }

    /**
     * Runs on the main thread via LoadInternalTask after Vungle is initialized. It pushes the
     * stored consent to Vungle, starts the load timeout, then requests the placement; the
     * callbacks below report the outcome and drop it if the timeout already fired.
     */
    final void loadInternal(final Context context, String placementId) {
        try {
            Vungle.Consent consentStatus;
            Pam.PrivacyConsent privacyConsent = SdkPreferences.getInstance(context).getConsentForNetwork(AdNetworkType.VUNGLE);
            // Only NON_RESTRICTED counts as opt-in; any other value, including a missing one,
            // sends OPTED_OUT, and the same value drives both the consent and the CCPA status.
            if (privacyConsent  == Pam.PrivacyConsent.NON_RESTRICTED) {
                consentStatus = Vungle.Consent.OPTED_IN;
            } else {
                consentStatus = Vungle.Consent.OPTED_OUT;
            }

            Vungle.updateConsentStatus(consentStatus, "1.0.0");
            Vungle.updateCCPAStatus(consentStatus);
            // Started before loadAd so the wait is timed from the request; it gets the listener
            // set at this moment.
            timeout.startTimeout(listener);
            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementReferenceId) {
                    try {
                        Logger.logEnter(placementReferenceId);
                        // cancel() tells whether the timeout already fired; in that case this late
                        // result is dropped.
                        if (timeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                            return;
                        }
                        notifyAdLoaded();
                    } catch (Throwable e) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                    }
                }

                @Override
                public void onError(String placementReferenceId, VungleException e) {
                    try {
                        Logger.logEnter(placementReferenceId + ": " + e.getLocalizedMessage() + e.getExceptionCode());
                        if (timeout.cancel() == TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                            return;
                        }
                        // Every Vungle load error reaches the listener as NO_FILL whatever its
                        // exception code; the code only goes to the log.
                        notifyFailedToLoad(AdError.NO_FILL);
                        Logger.logError("Failed to load: ", e);
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            });
        } catch (Throwable t) {
            // Covers a throw from consent, timeout or loadAd setup: the timeout started above is
            // cancelled before INTERNAL_ERROR is reported.
            Logger.logError("error: ", t);
            reporter.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            timeout.cancel();
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }

    /**
     * Turns the end of playback into listener calls, posted to the main thread in the order
     * reward, click, close. Example: an interstitial ended with completed=true and clicked=false
     * only sends the close event and onClosed plus onNoLongerAvailable, since the reward applies
     * to REWARDED_VIDEO alone.
     */
    private void notifyAdEnd(boolean completed, boolean clicked) {
        try {
            if (completed && (adType == AdType.REWARDED_VIDEO)) {
                reporter.sendEvent("ORC");
                if (listener != null) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            try {
                                // No reward details are taken from Vungle here, so the fixed empty
                                // reward is passed.
                                listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                            } catch (Throwable t) {
                                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                            }
                        }
                    });
                }
            }

            if (clicked) {
                reporter.sendEvent("OIC");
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
            }
            // Close is reported on every end, completed or not.
            reporter.sendEvent("OC");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
                            listener.onClosed();
                            // Runs right after onClosed inside the same runnable, so one guard
                            // covers both calls.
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

    /**
     * Sends the loaded event and posts onLoaded to the main thread; each notify method below
     * follows the same shape of event, null check, post, and a catch around both the listener call
     * and the whole method.
     */
    private void notifyAdLoaded() {
        try {
            reporter.sendEvent("OL");
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
                            listener.onLoaded("VungleFullScreenAd");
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

    private void notifyAdStart() {
        try {
            reporter.sendEvent("OO");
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

    private void notifyAdViewed() {
        try {
            reporter.sendEvent("OI");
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

    /**
     * Package-visible so LoadTask can report NOT_CONFIGURED or INTERNAL_ERROR; the error name goes
     * with the event and the same AdError goes to the listener.
     */
    final void notifyFailedToLoad(final AdError error) {
        try {
            reporter.sendEvent("OF", "re", error.name());
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        try {
                            listener.onFailedToLoad(error);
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
     * The free-text reason only goes into the reporter event; the listener always receives
     * SHOW_FAILED.
     */
    private void notifyFailedToShow(String reason) {
        try {
            reporter.sendEvent("OFS", "re", "VungleFullScreenAdProvider: " + reason);
            if (listener != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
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
     * Initializes Vungle and blocks the calling thread until init reports back or the wait limit
     * passes, but only when Vungle is not yet initialized and the caller's mode equals the
     * configured policy. Example: under the first-load policy the constructor's call returns at
     * once and the first LoadTask performs init; under a policy matching neither mode no caller
     * initializes, so a load fails as NOT_CONFIGURED unless Vungle is already initialized.
     */
    final void waitForVungleToInitializeIfNeeded(Context context, final AdNetworkInitializationMode initializationMode) {
        if (Vungle.isInitialized() || initializationMode != settings.getAdNetworksInitializationPolicy()) {
            return;
        }

        try {
            VungleSettings vungleSettings = new VungleSettings.Builder().build();
            // Uses the shared static app id, with the given context converted to its application
            // context.
            Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    Logger.logEnter();
                    initLatch.countDown();
                }

                @Override
                public void onError(VungleException throwable) {
                    try {
                        Logger.logEnter();
                        // Opened on error too so the waiting thread is released; LoadTask checks
                        // Vungle.isInitialized afterwards to tell success from failure.
                        initLatch.countDown();
                        Logger.logError("Failed to initialize: ", throwable);
                        ErrorReporter.getInstance().reportExceptionWithMessage(HandledExceptionKeys.REPORTED_EXCEPTION, "Vungle init failed: " + throwable.getLocalizedMessage(), throwable);
                    } catch (Throwable t) {
                        Logger.logError("Thrown while failed to initialize: ", t);
                    }
                }

                @Override
                public void onAutoCacheAdAvailable(String placementReferenceId) {

                }
            }, vungleSettings);

            // Blocks until Vungle reports back or the configured wait elapses.
            initLatch.await(settings.getVungleMaxSecondsToWaitForInit(), TimeUnit.SECONDS);
        } catch (Throwable t) {
            // An init call that throws, or an interrupted wait, is only logged and reported, and
            // the caller continues.
            Logger.logError("error: ", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Returns right away: the load event is sent and a LoadTask is queued on the shared executor,
     * so the result arrives later through the listener. If queueing throws, the error is only
     * reported.
     */
    @Override
    public void load(Context context) {
        try {
            Logger.logEnter();
            reporter.sendEvent("LC");
            executor.submit(new LoadTask(this, context));
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void setListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Nothing is released per instance; the executor, latch and Vungle state are static and
     * shared.
     */
    @Override
    public void destroy() {
    }

    /**
     * Plays the placement only if Vungle says it can; otherwise reports an ILLEGAL_STATE exception
     * and fails the show as not ready. Rewards and clicks are taken from the flags of the
     * three-argument onAdEnd, while the separate reward, click, leave-application and
     * single-argument end callbacks are left empty.
     */
    @Override
    public void showAd(Context context) {
        try {
            reporter.sendEvent("SC");
            if (Vungle.canPlayAd(placementId)) {
                Vungle.playAd(placementId, null, new PlayAdCallback() {
                    @Override
                    public void onAdRewarded(String id) {

                    }

                    @Override
                    public void onAdLeftApplication(String placementReferenceId) {

                    }

                    @Override
                    public void onAdStart(String placementReferenceId) {
                        Logger.logEnter();
                        notifyAdStart();
                    }

                    @Override
                    public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                        Logger.logEnter();
                        notifyAdEnd(wasSuccessfulView, wasCallToActionClicked);
                    }

                    @Override
                    public void onAdEnd(String placementReferenceId) {

                    }

                    @Override
                    public void onAdClick(String placementReferenceId) {
                    }

                    @Override
                    public void onAdViewed(String placementReferenceId) {
                        Logger.logEnter();
                        notifyAdViewed();
                    }

                    @Override
                    public void onError(String placementReferenceId, VungleException exception) {
                        Logger.logEnter();
                        Logger.logError("Failed to play ad: ", exception);
                        // A play error becomes a failed show, with the exception's message as the
                        // reported reason.
                        notifyFailedToShow(exception.getLocalizedMessage());
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, exception);
                    }
                });
            } else {
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, 
                        new IllegalStateException("Expecting ad to be ready but got can't play: " + placementId));
                notifyFailedToShow("not ready");
            }
        } catch (Throwable t) {
            // A throw from canPlayAd or playAd also ends as a failed show.
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            notifyFailedToShow("exception");
        }
    }
}
