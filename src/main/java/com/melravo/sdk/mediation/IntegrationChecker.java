/*
 * Checks and exercises the ad-network integrations, writing reports to the Android log.
 * checkIntegration reads each network adapter's SDK version by reflection, compares it with the
 * expected versions in sdkVersions, and returns whether all of them matched.
 * MediationIntegrationTask fetches the mediation instructions in the background and keeps one
 * rewarded source per network. NetworkTester then loads and shows those sources one after another.
 * It moves on after a load or show failure, an exception, or onNoLongerAvailable, until the list
 * runs out.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.melravo.sdk.BuildInfo;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.TestSession;
import com.melravo.sdk.providers.admob.AdmobRewardedVideoProvider;
import com.melravo.sdk.providers.applovin.AppLovinRewardedVideoProvider;
import com.melravo.sdk.providers.facebook.FacebookRewardedVideoProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class IntegrationChecker {

    /**
     * Each network gets one status line. An expected version of "unknown" accepts any reported
     * version and prints "OK.". A mismatch prints both versions, and an adapter that can't be
     * reached prints "ERR: Not found. ". A mismatch or an unreachable adapter makes the result
     * false.
     */
    static boolean checkIntegration() {
        logSeparator();
        logSeparator();
        logLine("");
        logLine(" PAM SDK v" + BuildInfo.getVersionName() + " Built: " + BuildInfo.getBuildDate());
        logLine("");
        logSeparator();
        logLine("Checking integration status...");
        logLine("");

        // The keys are copied and sorted, since the HashMap has no order; this keeps the report in
        // alphabetical order.
        List<String> networks = new ArrayList<>(sdkVersions.keySet());
        Collections.sort(networks);

        boolean success = true;
        for (String network : networks) {
            String status = "";
            try {
                String actualVersion = callProviderStatic(network, "getSdkVersion");
                String neededVersion = sdkVersions.get(network);

                boolean ok;
                // equals is called on the reported version, so a null version from an adapter
                // throws and is reported as not found.
                if ("unknown".equals(neededVersion) || actualVersion.equals(neededVersion)) {
                    ok = true;
                } else {
                    ok = false;
                    success = false;
                    status += "Bad v" + actualVersion + " (needs: " + neededVersion + ")";
                }

                if (ok) {
                    status = "OK";
                    if (neededVersion.equals("unknown")) {
                        status += ".";
                    } else {
                        status += ": " + actualVersion;
                    }
                }
            } catch (Throwable t) {
                Logger.logError("Can't find network: " + network + " " + t.getMessage());
                status = "ERR: Not found. ";
                success = false;
            }

            //formatting
            String networkCol = String.format("%-20s", network);
            // %-20s pads the network name to 20 characters so the statuses line up in one column.
            logLine(networkCol + "... " + status);
        }
        logLine("");
        logLine(success ? "All good." : "Error(s) found.");

        logSeparator();
        logSeparator();
        return success;
    }

    private static void logSeparator() {
        Log.i(Logger.tag, "********************************************************************************");
    }

    /**
     * Maps a network key to its adapter class and invokes the named public no-argument static
     * method, casting the result to String. An unknown key leaves clazz null and fails at the
     * assertion or at getMethod. Every exception, checked ones included, is rethrown as it is.
     */
    private static String callProviderStatic(String provider, String methodName) {
        try {
            Class clazz = null;
            switch (provider) {
                case "ADMOB":
                    clazz = AdmobRewardedVideoProvider.class;
                    break;
                case "APPLOVIN":
                    clazz = AppLovinRewardedVideoProvider.class;
                    break;
                case "FAN":
                    clazz = FacebookRewardedVideoProvider.class;
                    break;
                case "HYPRMX":
                    clazz = HyprmxFullScreenAdProvider.class;
                    break;
                case "IRONSOURCE":
                    clazz = IronSourceRewardedVideoProvider.class;
                    break;
                case "UNITY":
                    clazz = UnityFullScreenAdProvider.class;
                    break;
                case "VUNGLE":
                    clazz = VungleFullScreenAdProvider.class;
                    break;
                case "OGURY":
                    clazz = OguryFullScreenAdProvider.class;
                    break;
            }

            Logger.assertTrue(clazz != null);
            Method method = clazz.getMethod(methodName);
            return (String) method.invoke(null);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static void logLine(String msg) {
        // The message is left-aligned in a 70-character field between star borders. A longer
        // message widens the line rather than being cut.
        Log.i(Logger.tag, String.format("**** %-70s ****", msg));
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The instructions are fetched in doInBackground, and the network checks start in
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    public static class MediationIntegrationTask extends AsyncTask<Activity, Void, MediationInstructions> {

        private Activity activity;
        private TestSession session;

        @Override
        protected void onPreExecute() {
            logTestLine("**************************************************************************************");
            logTestLine("*************************** PAM INTEGRATION ******************************************");
            logTestLine("**************************************************************************************");
            logTestLine("**************************************************************************************");
            logTestLine(" PAM SDK v" + BuildInfo.getVersionName() + " Built: " + BuildInfo.getBuildDate());
            logTestLine("");
        }

        /**
         * Keeps the first ad unit met for each network. Which unit survives among duplicates
         * depends on the input map's iteration order.
         */
        private Map<String, AdUnit> removeDuplicateNetworks(Map<String, AdUnit> adunitIdToParams) {
            Map<String, AdUnit> reducedAdunits = new HashMap<>(adunitIdToParams.size());
            Set<AdNetworkType> usedNetworks = new HashSet<>(adunitIdToParams.size());

            for (Map.Entry<String, AdUnit> entry : adunitIdToParams.entrySet()) {
                AdNetworkType network = entry.getValue().network;
                if (!usedNetworks.contains(network)) {
                    usedNetworks.add(network);
                    reducedAdunits.put(entry.getKey(), entry.getValue());
                }
            }
            return reducedAdunits;
        }

        @Override
        protected MediationInstructions doInBackground(Activity... params) {
            // Only the first activity argument is used. Any fetch error returns null so
            // onPostExecute can abort, and the finally block logs the fetch time in either case.
            this.activity = params[0];

            TestSession mediationSession = TestSession.begin();
            try {
                logTestLine("Loading mediation instructions.");
                return MediationManager.getInstance().fetchInstructions();
            } catch (Exception e) {
                logError("Error getting mediation instructions: " + e.getMessage());
                return null;
            } finally {
                logTestLine("Loading Mediation Instructions " + mediationSession.duration().toString());
            }
        }

        private void logTestLine(String msg) {
            Log.w("PAM-TEST", "* " + msg);
        }

        @Override
        protected void onPostExecute(MediationInstructions instructions) {
            if (instructions == null) {
                logError("Could not load mediation instructions. Check your network connection. aborting.");
                return;
            }

            logTestLine("Checking ad-networks integration.");
            // Only the sources of the rewarded waterfall are tested.
            Map<String, AdUnit> adUnits = instructions.getRewarded().getSources();

            adUnits = removeDuplicateNetworks(adUnits);

            logConfiguredNetworks(adUnits);

            Runnable onComplete = new Runnable() {
                @Override
                public void run() {
                    logTestLine("**************************************************************************************");
                    logTestLine("***************************       END       ******************************************");
                    logTestLine("**************************************************************************************");
                    logTestLine("**************************************************************************************");

                    // The activity reference is dropped once the run ends, so the task no longer
                    // holds it.
                    activity = null;
                }
            };

            runAllNetworks(adUnits, onComplete);
        }

        /**
         * Starts the chain; each later step is triggered from an adapter callback or from the
         * catch in loadNext.
         */
        private void runAllNetworks(Map<String, AdUnit> adUnits, Runnable complete) {
            List<AdUnit> theNetworks = new ArrayList<>(adUnits.values());
            NetworkTester networkTester = new NetworkTester(theNetworks, complete);
            networkTester.loadNext();
        }

        private void logConfiguredNetworks(Map<String, AdUnit> adUnits) {
            logTestLine(adUnits.size() + "  Ad-networks (removing duplicates) Configured on dashboard.");
            for (Map.Entry<String, AdUnit> entry : adUnits.entrySet()) {
                AdUnit adUnit = entry.getValue();
                logTestLine(adUnit.network + " -> " + adUnit.appId + " / " + adUnit.unitId);
            }
        }

        private void logError(String msg) {
            Log.e("PAM-TEST", "* !!!! ERROR: " + msg);
        }

        /**
         * Walks the ad units one at a time. index starts at -1, so the first advance selects
         * element 0, and currentAd is the adapter for the unit at index.
         */
        private class NetworkTester {

            private List<AdUnit> networks;
            private int index = -1;
            private AdNetworkAdapter currentAd;
            private final Runnable onComplete;

            NetworkTester(List<AdUnit> networks, Runnable onComplete) {
                this.networks = networks;
                this.onComplete = onComplete;
            }

            /**
             * Creates the adapter for the next unit with a fixed "0" rule id and default settings.
             * It returns false once the last unit has been used; with an empty list that happens
             * on the first call, so the test finishes at once.
             */
            private boolean advance() {
                if (index < networks.size() - 1) {
                    index += 1;
                    currentAd = SharedProviderRegistry.createProvider(activity, "0", AdType.REWARDED_VIDEO, networks.get(index), new AppMediationSettings());
                    return true;
                }
                return false;
            }

            private String currentNetworkName() {
                return networks.get(index).network.name();
            }

            /**
             * Load failures, show failures and onNoLongerAvailable move the test on, and onLoaded
             * shows the ad on the main thread. The remaining callbacks do nothing.
             */
            private AdListener adListener = new AdListener() {

                @Override
                public void onFailedToLoad(AdError why) {
                    logError(currentNetworkName() + " Failed to load, " + session.duration().toString() + "reason: " + why.name());
                    loadNext();
                }

                @Override
                public void onLoaded(String adId) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            logTestLine(currentNetworkName() + " Loaded, calling show(). " + session.duration().toString() + "Close the ad to continue the test.");
                            currentAd.showAd(activity);
                        }
                    });
                }

                @Override
                public void onFailedToShow(AdError why) {
                    logError(currentNetworkName() + " Failed to show, reason: " + why.name());
                    loadNext();
                }

                @Override
                public void onNoLongerAvailable() {
                    loadNext();
                }

                @Override
                public void onOpened() {
                }

                @Override
                public void onRewardedVideoCompleted(Reward reward) {
                }

                @Override
                public void onImpression() {
                }

                @Override
                public void onClicked() {
                }

                @Override
                public void onClosed() {
                }
            };

            void loadNext() {
                try {
                    if (currentAd != null) {
                        // The old adapter is detached before it is destroyed, so its late
                        // callbacks cannot advance the test twice. It is let go first, so a
                        // cleanup that throws is not retried by the catch below.
                        AdNetworkAdapter oldAd = currentAd;
                        currentAd = null;
                        oldAd.setListener(null);
                        oldAd.destroy();
                    }
                    if (advance()) {
                        logTestLine("Loading " + currentNetworkName());
                        // Each network gets its own named timing session, whose duration the
                        // failure and loaded messages print.
                        session = TestSession.beginNamed(currentNetworkName());
                        currentAd.setListener(adListener);
                        currentAd.load(activity);
                    } else {
                        logTestLine("Finished.");
                        onComplete.run();
                    }
                } catch (Throwable t) {
                    // advance has already moved the index when an error is thrown after it. So the
                    // recursive call goes to the following unit rather than repeating this one.
                    logError("Error loading: " + currentNetworkName() + " reason: " + t.getMessage());
                    loadNext();
                }
            }
        }
    }

    /**
     * Expected SDK version for each network key. The keys are the same strings callProviderStatic
     * switches on, and "unknown" turns off the version comparison for that network.
     */
    private static final Map<String, String> sdkVersions;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("ADMOB", "unknown");
        map.put("APPLOVIN", "9.14.8");
        map.put("FAN", "6.2.0");
        map.put("HYPRMX", "5.1.2");
        map.put("IRONSOURCE", "7.0.3.1");
        map.put("UNITY", "3.4.8");
        map.put("VUNGLE", "6.8.1");
        map.put("OGURY", "5.0.3");
        sdkVersions = Collections.unmodifiableMap(map);
    }
}
