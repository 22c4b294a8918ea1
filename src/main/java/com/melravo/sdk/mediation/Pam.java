package com.melravo.sdk.mediation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.melravo.sdk.BuildInfo;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Backoff;
import com.melravo.sdk.common.ContextInitializer;
import com.melravo.sdk.common.DevMode;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.StringUtils;
import com.melravo.sdk.infra_video_ads.VideoAdsException;
import com.melravo.sdk.infra_video_ads.VideoAdsService;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused", "JavadocReference"})
public class Pam implements Proguard.Keep {

    // Default placement names. The no-name overloads use them, and the named overloads fall back
    // to them when the given name is blank.
    private static final String DEFAULT_INTERSTITIAL_PLACEMENT_NAME = "Default Interstitial";
    private static final String DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME = "Default Rewarded";

    private static Map<String, String[]> providerTestDevices = new HashMap<>();
    private static String appId;
    private static boolean isDebugReloadMediationInstructions;
    private static String sessionId;
    private static VideoAdsService videoAdsService;
    private static String externalUserId = "";
    private static String serverCallbackData;

    // Single-thread scheduler. It is used only to schedule preload retries after a failed fetch of
    // mediation instructions.
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    // Shared across all preload retries. It grows on each failed fetch and is reset on the first
    // successful one.
    private static Backoff backoff = new Backoff(15, 600);

    /**
     * Listen to event notifications across all AdTypes. Allows a single class to listen to all placements.
     *
     * @param listener the listener to add.
     */
    public static void addAdsManagerListener(@NonNull AdsListener listener) {
        Logger.logApiCall("addAdsManagerListener");
        AdsManager.addAdsListener(listener);
    }

    /**
     * @param videoAdsServerBaseUrl base url for the video ads service
     */
    public static void enableInfraVideoAdsSupport(@NonNull String videoAdsServerBaseUrl) {
        Logger.logApiCall("enableInfraVideoAdsSupport", "videoAdsServerBaseUrl", videoAdsServerBaseUrl);
        videoAdsService = new VideoAdsService(videoAdsServerBaseUrl);
        AdsManager.setVideoAdsService(videoAdsService);
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * @return The local identifier of this user's account, which should be unique in the application's user database.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getExternalUserId() {
        return externalUserId;
    }

    /**
     * @param placementNames placement names to get information for
     * @return a JSON object holding either the placements data or an error
     */
    @WorkerThread
    public static String getInfraVideoAdsPlacementsJson(@NonNull String[] placementNames) {
        Logger.logApiCall("getInfraVideoAdsPlacementsJson", "placementNames", Arrays.toString(placementNames));
        try {
            // enableInfraVideoAdsSupport must have been called first, because videoAdsService is
            // only assigned there.
            Logger.assertTrue(videoAdsService != null);
            // Success is wrapped under "data". A VideoAdsException produces an "error" object with
            // its status code and message instead. Any other exception propagates to the caller.
            return "{ \"data\": " + videoAdsService.getPlacementsJson(placementNames) + " }";
        } catch (VideoAdsException e) {
            return "{ \"error\": { \"statusCode\": \"" + e.getStatusCode() + "\", \"message\": " + JSONObject.quote(e.getMessage()) + " }}";
        }
    }

    public static int getPamSdkVersion() {
        // Any build number that does not parse as an int, including null or non-numeric text,
        // gives 0.
        try {
            return Integer.parseInt(BuildInfo.getBuildNumber());
        } catch (Exception e) {
            return 0;
        }
    }

    static PrivacyConsent getPrivacyConsent(Context context) {
        return SdkPreferences.getInstance(context).getPrivacyConsent();
    }

    public static String[] getProviderTestDevices(String providerName) {
        return providerTestDevices.get(providerName);
    }

    /**
     * Returns the last server callback data that was set for the server callbacks.
     *
     * @return the last passed server callback data that was set.
     */
    public static String getServerCallbackData() {
        return serverCallbackData;
    }

    /**
     * @return the session id generated when the SDK was initialized.
     */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Initializes the PAM SDK with a given App ID.
     *
     * @param context The running activity
     * @param appId   The PAM app ID
     */
    public static void init(Activity context, String appId) {
        Logger.logApiCall("init", "appId", appId);
        // Only the first call takes effect. Later calls, even with a different appId, are ignored,
        // so the session id is generated once per process.
        if (Pam.appId == null) {
            Pam.appId = appId;
            sessionId = AndroidUtils.generateUuid();
            IntegrationChecker.checkIntegration();
            // The user id should be set before init. An empty id here is only logged and does not
            // stop initialization.
            if (StringUtils.isEmpty(externalUserId)) {
                Logger.logError("Pam initialized without setting User ID. Is this really what you want? Typically, you should call setUserId() before calling Init().");
            }
            // Long-lived singletons receive the application context rather than the activity.
            Context applicationContext = context.getApplicationContext();
            // Runs before the remaining init steps so that, in dev mode, their disk and network
            // access on this thread is reported.
            setStrictModeInDebug();
            ContextInitializer.init(applicationContext);
            // Must precede getPrivacyConsent below, which reads from SdkPreferences.
            SdkPreferences.init(applicationContext);
            EventsSender.attachContext(applicationContext);
            ErrorReporter errorReporter = ErrorReporter.getInstance();
            errorReporter.recordTrace("SDK_version", String.valueOf(getPamSdkVersion()));
            errorReporter.recordTrace("MI_version", String.valueOf(9));
            MediationManager.getInstance().init(applicationContext);
            EventsSender.getInstance().enqueue(new EventsSender.Event("AI", "pc", getPrivacyConsent(applicationContext).name()));
            // Comes last because the background task fetches instructions through the
            // MediationManager initialized above.
            internalStartPreloading(context);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static void internalStartPreloading(final Activity context) {
        Logger.logEnter();
        new AsyncTask<Activity, Void, MediationInstructions>() {
            @Override
            protected MediationInstructions doInBackground(Activity... activities) {
                try {
                    return MediationManager.getInstance().fetchInstructions();
                } catch (IOException e) {
                    ErrorReporter.getInstance().log("Could not preload ads,  reason: " + e.getMessage());
                    return null;
                } catch (MediationInstructionsException e) {
                    ErrorReporter.getInstance().recordTrace("mi", e.getRawInstructions());
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_PARSING_MI,
                            new IllegalStateException("got instructions syntax exception", e));
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MediationInstructions mediationInstructions) {
                // The activity is gone, so the result is dropped and no further retry is
                // scheduled. The backoff is left unchanged.
                if (context == null || AndroidUtils.isActivityFinishedOrDestroyed(context)) {
                    return;
                }
                if (mediationInstructions != null) {
                    // Resetting here means a later failure cycle starts again from the initial
                    // delay.
                    backoff.reset();
                    PlacementPreloader.startPreloading(mediationInstructions.getMediationSettings(),
                            context, mediationInstructions.getPreloadedPlacements().placements);
                } else {
                    backoff.increaseDelay();
                    final long retryDelay = backoff.getRemainingTime();
                    // The retry runs on the scheduler thread and restarts the whole fetch with the
                    // same activity.
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebug("Retrying reading instructions for preloader.");
                            internalStartPreloading(context);
                        }
                    }, retryDelay, TimeUnit.MILLISECONDS);
                    // The cast truncates. For example, a retryDelay of 15500 ms is logged as 15
                    // seconds.
                    Logger.logDebug("Failed getting MI, scheduling retry for " + (int) (retryDelay / 1000.0) + " seconds");
                }
            }
        }.execute();
    }

    public static boolean isDebugReloadMediationInstructions() {
        return isDebugReloadMediationInstructions;
    }

    /**
     * @param adType An adType (fullscreen only)
     * @return true if the default placement of that adType is loaded.
     */
    public static boolean isLoaded(@NonNull AdType adType) {
        Logger.logApiCall("isLoaded", "adType", adType.name());
        // Any type other than REWARDED_VIDEO maps to the default interstitial placement.
        String placementName = adType == AdType.REWARDED_VIDEO ? DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME : DEFAULT_INTERSTITIAL_PLACEMENT_NAME;
        return isLoaded(adType, placementName);
    }

    /**
     * Loads an interstitial ad for the default placement.
     */
    public static void loadInterstitial(@NonNull Activity context) {
        Logger.logApiCall("loadInterstitial");
        loadInterstitial(context, DEFAULT_INTERSTITIAL_PLACEMENT_NAME);

    }

    /**
     * Loads a rewarded video ad for the default placement.
     */
    public static void loadRewardedVideo(@NonNull Activity context) {
        Logger.logApiCall("loadRewardedVideo");
        loadRewardedVideo(context, DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME);
    }

    /**
     * Sets custom targeting parameter (key, value) for all ad providers
     *
     * @param name  non-empty parameter name
     * @param value any parameter value
     */
    public static void setCustomProperty(String name, String value) {
        Logger.logApiCall("setCustomProperty", "name", name, "value", value);
        // The prefix is added only when missing, so "x" and "_x" both end up under the key "_x".
        if (!name.startsWith("_")) { //custom property names are stored with a "_" prefix
            name = "_" + name;
        }
        MediationRequestParams.addSharedParam(name, value);
    }

    /**
     * If set to false, no debug logs will be printed.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        Logger.logApiCall("setDebugLogEnabled", "isDebugLogEnabled", String.valueOf(enabled));
        Logger.setEnabled(enabled);
    }

    public static void setDebugReloadMediationInstructions(boolean debugReloadMediationInstructions) {
        isDebugReloadMediationInstructions = debugReloadMediationInstructions;
    }

    /**
     * Set the jwt token used by the video ads service.
     */
    public static void setInfraVideoAdsJwtToken(String jwtToken) {
        // The token value is never logged.
        Logger.logApiCall("setInfraVideoAdsJwtToken", "jwtToken", "secure");
        Logger.assertTrue(videoAdsService != null);
        videoAdsService.setJwtToken(jwtToken);
    }

    /**
     * @param tag set the tag to use when printing logs.
     */
    public static void setLogTag(String tag) {
        Logger.logApiCall("setLogTag", "tag", tag);
        Logger.setTag(tag);
    }

    /**
     * Pass in the user's GDPR consent
     */
    public static void setPrivacyConsent(Context context, PrivacyConsent privacyConsent) {
        Logger.logApiCall("setPrivacyConsent", "consent", privacyConsent.name());
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        // Nothing happens when the consent is unchanged, so repeated calls do not reset mediation.
        // On a change, the manager is reset and the new value is then saved.
        if (privacyConsent != prefs.getPrivacyConsent()) {
            MediationManager. getInstance().reset();
            prefs.setPrivacyConsent(privacyConsent);
            prefs.save();
        }
    }

    /**
     * Pass in test devices to register with mediation adapters.
     *
     * @param providerName the name of the provider.
     * @param testDevices  the IDs of test devices.
     */
    public static void setProviderTestDevices(String providerName, String[] testDevices) {
        // Replaces any earlier entry for the provider. The caller's array itself is stored, so
        // later changes to it are visible through getProviderTestDevices.
        providerTestDevices.put(providerName, testDevices);
    }

    /**
     * Change the server callback data for the server callbacks.
     *
     * @param data server callback data
     */
    public static void setServerCallbackData(String data) {
        Logger.logApiCall("setServerCallbackData", "data", "secure");
        serverCallbackData = data;
    }

    private static void setStrictModeInDebug() {
        // In dev mode, StrictMode violations are only logged, never fatal.
        if (DevMode.isEnabled()) {
            Log.w("pam", "**** Running in PAM development mode *****");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        } else {
            Log.w("pam", "**** PAM " + BuildInfo.getVersionName() + " Built: " + BuildInfo.getBuildDate() + " Initialized *****");
        }
    }

    /**
     * Sets the unique user ID that you're already using for your user account systems.
     *
     * @param externalUserId The local identifier of this user's account.
     */
    public static void setUserId(@SuppressWarnings("SameParameterValue") String externalUserId) {
        Logger.logApiCall("setUserId", "userId", externalUserId);
        Pam.externalUserId = externalUserId;
    }

    /**
     * Lets the SDK know whether the current device user is under the age of consent.
     */
    public static void setUserUnderAgeOfConsent(Context context, boolean isUnderAge) {
        Logger.logApiCall("setUserUnderAgeOfConsent", "isUnderAge", String.valueOf(isUnderAge));
        // The under-age flag is stored as the consent-required setting and persisted immediately.
        SdkPreferences.getInstance(context).setConsentRequired(isUnderAge);
        SdkPreferences.getInstance(context).save();
    }

    /**
     * Show a previously loaded interstitial ad of the default placement.
     */
    @UiThread
    public static void showInterstitial() {
        Logger.logApiCall("showInterstitial");
        showInterstitial(DEFAULT_INTERSTITIAL_PLACEMENT_NAME);
    }

    @UiThread
    public static void showRewardedVideo() {
        Logger.logApiCall("showRewardedVideo");
        AdsManager.showRewardedVideo(DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME);
    }

    /**
     * Does nothing besides logging the call.
     *
     * @param context the running activity
     */
    @Deprecated
    public static void startPreloading(Activity context) {
        // Preloading now starts from init, so this call has no effect.
        Logger.logApiCall("startPreloading - DEPRECATED");
    }

    /**
     * Runs a test of the SDK integration (both Mediation and Infrastructure).
     *
     * @param context the running Activity
     */
    public static void testIntegration(Activity context) {
        Logger.logApiCall("testIntegration");
        IntegrationChecker.MediationIntegrationTask task = new IntegrationChecker.MediationIntegrationTask();
        task.execute(context);
    }


    public static boolean isLoaded(@NonNull AdType adType, @NonNull String placementId) {
        Logger.logApiCall("isLoaded", "adType", adType.name(), "placementName", placementId);
        return AdsManager.isLoaded(adType, placementId);
    }

    /**
     * Loads an interstitial ad for the given placement.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadInterstitial(@NonNull Activity activity, @NonNull String placementId) {
        // The load runs on the main thread. The blank-name fallback is applied inside the posted
        // runnable.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.logApiCall("loadInterstitial", "placementName", placementId);
                // an empty name falls back to the default placement
                String placementName = placementId.trim().isEmpty() ? DEFAULT_INTERSTITIAL_PLACEMENT_NAME : placementId;
                AdsManager.loadInterstitial(activity, placementName, false);
            }
        });

    }

    /**
     * Loads a rewarded video ad for the given placement.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadRewardedVideo(@NonNull Activity context, @NonNull String placementId) {
        Logger.logApiCall("loadRewardedVideo", "placementName", placementId);
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // an empty name falls back to the default placement
                String placementName = placementId.trim().isEmpty() ? DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME : placementId;
                AdsManager.loadRewardedVideo(context, placementName, false);
            }
        });
    }

    /**
     * Show a previously loaded interstitial ad associated with given placement
     */
    @UiThread
    public static void showInterstitial(@NonNull String placementId) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.logApiCall("showInterstitial", "placementName", placementId);
                // Whitespace-only names count as blank and also fall back to the default
                // placement.
                String fallback = placementId.trim().isEmpty() ? DEFAULT_INTERSTITIAL_PLACEMENT_NAME : placementId;
                AdsManager.showInterstitial(fallback);
            }
        });
    }

    /**
     * Show a previously loaded rewarded video ad associated with given placement.
     */
    @UiThread
    public static void showRewardedVideo(@NonNull String placementId) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.logApiCall("showRewardedVideo", "placementName", placementId);
                // Whitespace-only names count as blank and also fall back to the default
                // placement.
                String fallback = placementId.trim().isEmpty() ? DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME : placementId;
                AdsManager.showRewardedVideo(fallback);
            }
        });
    }

    /**
     * Pass in the user's GDPR consent for specific ad network
     */
    public static void setPrivacyConsent(
            Context context, PrivacyConsent privacyConsent, AdNetworkType adNetworkType) {
        Logger.logApiCall("setPrivacyConsent", "consent", privacyConsent.name(), "adNetworkType", adNetworkType.name());
        // Stored per ad network. Unlike the global setter, this does not reset MediationManager
        // and is saved even when the value is unchanged.
        SdkPreferences.getInstance(context).setConsentForNetwork(adNetworkType, privacyConsent);
        SdkPreferences.getInstance(context).save();
    }

    /**
     * The GDPR consent of the user.
     */
    public enum PrivacyConsent implements Proguard.Keep {
        /**
         * The user gave consent.
         */
        NON_RESTRICTED(1),
        /**
         * The user does not wish to give consent.
         */
        RESTRICTED(0),

        /**
         * User has not made a choice
         */
        @Deprecated
        UNKNOWN(-1);

        /**
         * Integer form of the consent. fromCode maps it back.
         */
        private int code;

        PrivacyConsent(int code) {
            this.code = code;
        }

        /**
         * Unknown codes are flagged and fall back to RESTRICTED, which means no consent.
         */
        public static PrivacyConsent fromCode(int code) {
            switch (code) {
                case -1:
                    return UNKNOWN;
                case 1:
                    return NON_RESTRICTED;
                case 0:
                    return RESTRICTED;
                default:
                    Logger.assertFail("Unknwon code:" + code);
                    return RESTRICTED;
            }
        }

        public int getCode() {
            return code;
        }
    }


}
