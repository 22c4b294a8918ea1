/*
 * Loads and shows one mediated ad for a placement. load() destroys any earlier provider, builds
 * request params and runs InstructionsTask on this loader's single-thread executor. The task
 * fetches instructions from the MediationManager singleton and has AdFactory build a
 * WaterfallAdProvider. onPostExecute then wraps the caller's listener on the main thread and
 * starts that provider's own load. The loading flag spans the whole chain and blocks overlapping
 * loads and showing. A static Backoff, shared by all loaders, throttles instruction fetches after
 * errors. The request id is read when load() queues the task, so setRequestId must come first to
 * affect that load.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Backoff;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.TimeUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

class MediationAdLoader implements AdNetworkAdapter, Proguard.KeepMethods {

    /**
     * Passed to the task when it is queued; null unless setRequestId was called before load().
     */
    private String requestId;
    private Activity activity;
    private String placementName;
    private final com.melravo.sdk.mediation.AdType adType;
    private ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set when a load is accepted. Cleared only when instructions fail or when the provider
     * reports loaded or failed; showAd refuses to show while it is set.
     */
    private AtomicBoolean loading = new AtomicBoolean();

    private AdListener listener;
    private String loadedProviderName;
    /**
     * Assigned only from onLoaded, so it stays null from load() until the new provider reports
     * loaded.
     */
    private com.melravo.sdk.mediation.WaterfallAdProvider provider;

    /**
     * Static, so one back-off state covers every loader and placement: a failure on one placement
     * delays instruction fetches for all of them.
     */
    private static Backoff backOff = new Backoff(5, 30 * 60);

    MediationAdLoader(Activity activity, String placementName, com.melravo.sdk.mediation.AdType adType) {
        this.activity = activity;
        this.placementName = placementName;
        this.adType = adType;
    }

    @Override
    public void setListener(AdListener listener) {
        Logger.logEnter(placementName);
        this.listener = listener;
    }

    @Override
    public void load(Context context) {
        // The old provider is dropped before the new request starts, so showAd fails from here
        // until the new provider loads.
        if (provider != null) {
            Logger.logDebug("destroying old ad");
            provider.destroy();
            provider = null;
        }
        com.melravo.sdk.mediation.MediationRequestParams.RequestParams params = com.melravo.sdk.mediation.MediationRequestParams.buildRequestParams(context);
        loadInBackground(params, adType);
    }

    private void loadInBackground(com.melravo.sdk.mediation.MediationRequestParams.RequestParams params, com.melravo.sdk.mediation.AdType adType) {
        Logger.logEnter(placementName);
        // getAndSet claims the flag atomically; a call that finds it already set returns without
        // notifying the listener.
        if (loading.getAndSet(true)) {
            Logger.logWarning("called but already loading, ignoring. placementName: " + placementName);
            return;
        }
        // The argument order here must match the casts in doInBackground: params, ad type, request
        // id.
        new InstructionsTask().executeOnExecutor(loadExecutor, params, adType, requestId);
    }

    @Override
    public void showAd(Context context) {
        Logger.logEnter(placementName);
        // Showing needs a finished load. While loading, or with no loaded provider, the listener
        // gets INVALID_REQUEST on the main thread instead.
        if (loading.get() || provider == null) {
            logNotShowDebugMessage();
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailedToShow(AdError.INVALID_REQUEST);
                    }
                }
            });
            return;
        }

        Logger.logDebug("showing ad: " + loadedProviderName);
        provider.showAd(context);
    }

    @Override
    public void destroy() {
        if (provider != null) {
            provider.destroy();
        }
        // shutdown lets an already queued task finish, but the executor accepts no further loads.
        loadExecutor.shutdown();
    }

    public com.melravo.sdk.mediation.AdType getAdType() {
        return adType;
    }

    com.melravo.sdk.mediation.AdNetworkAdapter getAdProvider() {
        return provider;
    }

    String getLoadedProviderName() {
        return loadedProviderName;
    }

    private void logNotShowDebugMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Not showing ad: ");
        if (provider == null) {
            sb.append("provider is null.");
        } else {
            sb.append("provider is loading? ").append(loading.get());
        }
        Logger.logError(sb.toString());
    }

    private void onFailedToResolveProvider() {
        // notify listener that we failed to resolve provider
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                }
            }
        });
    }

    /** Loads mediation instructions and returns a matching AdProvider (or null if none found). */
    class InstructionsTask extends AsyncTask<Object, Void, com.melravo.sdk.mediation.WaterfallAdProvider> {
        @Override
        protected com.melravo.sdk.mediation.WaterfallAdProvider doInBackground(Object... params) {
            // Returning null makes onPostExecute report INTERNAL_ERROR; the back-off is left
            // unchanged.
            if (!com.melravo.sdk.mediation.NetworkUtils.isNetworkAvailable(activity)) {
                Logger.logDebug("no network, aborting.");
                return null;
            }

            com.melravo.sdk.mediation.MediationRequestParams.RequestParams requestParams = (com.melravo.sdk.mediation.MediationRequestParams.RequestParams) params[0];
            com.melravo.sdk.mediation.AdType adType = (com.melravo.sdk.mediation.AdType) params[1];
            String requestId = (String) params[2];
            try {
                // While the back-off window is open no fetch is made and the delay is not
                // increased.
                if (!backOff.isReady()) {
                    if (Logger.isEnabled()) {
                        long timeLeft = backOff.getNextAttemptTime() - System.currentTimeMillis();
                        Logger.logDebug("back-off enforced for: " + placementName
                                + ". not attempting to get new mediation instructions. next time allowed: "
                                + TimeUtil.formatDuration(Locale.ENGLISH, timeLeft));
                    }
                    return null;
                }

                // fetch instructions
                com.melravo.sdk.mediation.MediationInstructions mediationInstructions = com.melravo.sdk.mediation.MediationManager.getInstance().fetchInstructions();

                // convert raw json to ad-provider
                com.melravo.sdk.mediation.AppMediationSettings appMediationSettings = mediationInstructions.getMediationSettings();

                return new com.melravo.sdk.mediation.AdFactory(activity, mediationInstructions)
                        .createAd(activity, placementName, requestParams,
                                mediationInstructions.isRewardServerCallbackEnabled(), adType, appMediationSettings, requestId);

            } catch (Throwable t) {
                Logger.logError(placementName + " error downloading or parsing mediation instructions: ", t);
                // Every failure, whatever its type, widens the shared back-off delay.
                backOff.increaseDelay();
                // For a MediationInstructionsException whose isBadFile is false, the manager's
                // cached files and parsed state are wiped and the error is reported; a bad file is
                // only logged.
                if (t instanceof com.melravo.sdk.mediation.MediationInstructionsException) {
                    boolean badFile = ((com.melravo.sdk.mediation.MediationInstructionsException) t).isBadFile();
                    if (badFile) {
                        Logger.logError("bad file received.");
                    } else {
                        Logger.logError("mediation-instructions received, but contain syntax error");
                        com.melravo.sdk.mediation.MediationManager.getInstance().reset();
                        ErrorReporter errorReporter = ErrorReporter.getInstance();
                        errorReporter.recordTrace("instructions", null);
                        errorReporter.reportException(HandledExceptionKeys.FAILED_PARSING_MI,t);
                    }
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(final com.melravo.sdk.mediation.WaterfallAdProvider result) {
            Logger.logEnter();
            if (result != null) {
                // The back-off resets as soon as a provider is built, before that provider's own
                // load has succeeded.
                backOff.reset();
                // provider was found set listener that would close loading flag and pass the result to listener.
                result.setListener(new DelegatingAdListener(listener, "MediatedProvider", placementName) {
                    @Override
                    public void onFailedToLoad(AdError reason) {
                        loading.set(false);
                        super.onFailedToLoad(reason);
                    }

                    @Override
                    public void onLoaded(String providerName) {
                        loading.set(false);
                        // The provider becomes showable only here; after onFailedToLoad it is
                        // never stored and provider stays null.
                        provider = result;
                        loadedProviderName = providerName;
                        super.onLoaded(providerName);
                    }
                });
                Logger.logDebug("calling provider.load() for: " + placementName);
                result.load(activity);
            } else {
                // The flag is cleared before the failure is posted, so the listener can start a
                // new load from inside its callback.
                loading.set(false);
                Logger.logError(placementName + " download and parsing instructions failed, notifying listener");
               onFailedToResolveProvider();
            }
        }
    }

    void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
