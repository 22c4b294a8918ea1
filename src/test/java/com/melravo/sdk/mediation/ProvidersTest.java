/*
 * Builds each network's adapter through SharedProviderRegistry with settings parsed from JSON,
 * drives load and show on a fresh activity, and checks both the listener callbacks and the network
 * events recorded for the ad unit. One server serves the whole class, so every test uses its own
 * unit id and events() filters by that id. Other tests cover no-fill, the load timeout, expiry, a
 * show failure kept to one adapter, privacy settings and the integration check's log. Calls
 * records callbacks in arrival order, and loadAndShow with waitForEvents forms the common path.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.melravo.sdk.providers.common.PlacementStateTracker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.LocalServer;
import replacement.MediationServer;

/** Each network's adapter, built by the registry as the mediation flow builds it, loads and shows. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Started once for the class and closed after it, so its "/events" request log keeps the
     * events of every earlier test; only the unit ids tell them apart.
     */
    private static MediationServer server;
    /**
     * A new activity for each test from Ads.startPam; its files directory holds the "pe_" event
     * files that events() reads.
     */
    private Activity activity;
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty callback list;
     * adapter() attaches it to every adapter it builds.
     */
    private final Calls calls = new Calls();

    @BeforeClass
    public static void startServer() throws Exception {
        server = Ads.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void start() {
        activity = Ads.startPam(server, new Ads.Recorder());
    }

    /** Records an ad's callbacks by name. */
    static final class Calls implements AdListener {
        /**
         * Synchronized because the test thread polls and copies the list while callbacks add to
         * it.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        @Override public void onLoaded(String adId) { list.add("onLoaded " + adId); }
        @Override public void onFailedToLoad(AdError error) { list.add("onFailedToLoad " + error); }
        @Override public void onOpened() { list.add("onOpened"); }
        @Override public void onImpression() { list.add("onImpression"); }
        @Override public void onClicked() { list.add("onClicked"); }
        @Override public void onClosed() { list.add("onClosed"); }
        @Override public void onFailedToShow(AdError error) { list.add("onFailedToShow " + error); }
        @Override public void onRewardedVideoCompleted(Reward reward) { list.add("onRewardedVideoCompleted"); }
        @Override public void onNoLongerAvailable() { list.add("onNoLongerAvailable"); }
    }

    /**
     * Parses settingsJson with Gson into AppMediationSettings, asks the registry for the adapter
     * of this network and type under rule id "rule-9" with an app id of "app-" plus the network's
     * string form, and sets this test's Calls as its listener.
     */
    private AdNetworkAdapter adapter(AdNetworkType network, AdType type, String unitId, String settingsJson) {
        AppMediationSettings settings = new Gson().fromJson(settingsJson, AppMediationSettings.class);
        AdNetworkAdapter adapter = SharedProviderRegistry.createProvider(activity, "rule-9", type, new AdUnit(network, "app-" + network, unitId), settings);
        adapter.setListener(calls);
        return adapter;
    }

    private AdNetworkAdapter adapter(AdNetworkType network, AdType type, String unitId) {
        // Only unityExactSecondsToWaitForInit is set, to 0; every other settings field is left out
        // of the JSON.
        return adapter(network, type, unitId, "{\"unityExactSecondsToWaitForInit\": 0}");
    }

    /** The names of the network events sent for an ad unit: queued, written to files or posted. */
    private Set<String> events(String unitId) throws Exception {
        Set<String> names = new HashSet<>();
        // Matches a queued event's string form that starts with en=NAME and holds au= followed by
        // exactly this unit id and then a comma or brace; for "am-i", the text
        // "en=LC,...,au=am-i}" yields LC, but "au=am-i2," does not match.
        Pattern queued = Pattern.compile("^en=(\\w+),.*\\bau=" + Pattern.quote(unitId) + "[,}]");
        for (Object event : EventsSender.getInstance().eventQueue.toArray()) {
            Matcher m = queued.matcher(event.toString());
            if (m.find()) names.add(m.group(1));
        }
        List<String> batches = new ArrayList<>();
        // Batches written to files whose names start with "pe_" and batches already posted to
        // "/events" are both JSON arrays of event objects, so the loop below parses them the same
        // way.
        for (File file : activity.getFilesDir().listFiles((dir, name) -> name.startsWith("pe_"))) {
            batches.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        for (LocalServer.Request request : server.requestsTo("/events")) {
            batches.add(request.body);
        }
        for (String batch : batches) {
            JSONArray array = new JSONArray(batch);
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.getJSONObject(i);
                // Events whose "au" differs are skipped, and the set keeps each name once however
                // many sources hold it.
                if (unitId.equals(event.optString("au"))) names.add(event.getString("en"));
            }
        }
        return names;
    }

    private void waitForEvents(String what, String unitId, Collection<String> expected) throws InterruptedException {
        Ads.waitUntil(what, () -> {
            try {
                // Any exception counts as "not yet" and the poll retries, for example a
                // half-written batch that is not yet valid JSON, or a files directory that
                // listFiles cannot list.
                return events(unitId).containsAll(expected);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Loads, waits for onLoaded with the given name, shows, and waits for onNoLongerAvailable as
     * the end of the show. It then checks the callback order on a snapshot and that a reward
     * arrives only for rewarded ads. Finally it waits until the unit's network events include the
     * six shared names, plus ORC for rewarded ads.
     */
    private void loadAndShow(AdNetworkAdapter adapter, String unitId, String name, boolean rewarded) throws Exception {
        adapter.load(activity);
        Ads.waitUntil(name + " loaded", () -> calls.list.contains("onLoaded " + name));
        adapter.showAd(activity);
        Ads.waitUntil(name + " closed", () -> calls.list.contains("onNoLongerAvailable"));
        // A copy, so the index checks all see one consistent list while late callbacks may still
        // arrive.
        List<String> shown = new ArrayList<>(calls.list);
        assertTrue(shown.toString(), shown.indexOf("onOpened") < shown.indexOf("onImpression"));
        assertTrue(shown.toString(), shown.indexOf("onImpression") < shown.indexOf("onClosed"));
        assertEquals(shown.toString(), rewarded, shown.contains("onRewardedVideoCompleted"));
        // A mutable copy, because List.of is immutable and ORC may be added.
        List<String> expected = new ArrayList<>(List.of("LC", "OL", "SC", "OO", "OI", "OC"));
        if (rewarded) expected.add("ORC");
        waitForEvents(name + " events", unitId, expected);
    }

    @Test
    public void admobInterstitial() throws Exception {
        loadAndShow(adapter(AdNetworkType.ADMOB, AdType.INTERSTITIAL, "am-i"), "am-i", "AdmobInterstitialProvider", false);
    }

    @Test
    public void admobRewardedVideo() throws Exception {
        loadAndShow(adapter(AdNetworkType.ADMOB, AdType.REWARDED_VIDEO, "am-rv"), "am-rv", "AdmobRewardedVideoProvider", true);
    }

    @Test
    public void adManagerInterstitial() throws Exception {
        loadAndShow(adapter(AdNetworkType.GAM, AdType.INTERSTITIAL, "gam-i"), "gam-i", "GoogleAdManagerInterstitialProvider", false);
    }

    @Test
    public void adManagerRewardedVideo() throws Exception {
        loadAndShow(adapter(AdNetworkType.GAM, AdType.REWARDED_VIDEO, "gam-rv"), "gam-rv", "GoogleAdManagerRewardedVideoProvider", true);
    }

    @Test
    public void appLovinInterstitial() throws Exception {
        loadAndShow(adapter(AdNetworkType.APPLOVIN, AdType.INTERSTITIAL, "al:x:y:zone-i"), "al:x:y:zone-i", "AppLovinInterstitialProvider", false);
    }

    @Test
    public void appLovinRewardedVideo() throws Exception {
        loadAndShow(adapter(AdNetworkType.APPLOVIN, AdType.REWARDED_VIDEO, "al-rv"), "al-rv", "AppLovinRewardedVideoProvider", true);
    }

    @Test
    public void audienceNetworkInterstitial() throws Exception {
        loadAndShow(adapter(AdNetworkType.FAN, AdType.INTERSTITIAL, "fan-i"), "fan-i", "FacebookInterstitialProvider", false);
    }

    @Test
    public void audienceNetworkRewardedVideo() throws Exception {
        loadAndShow(adapter(AdNetworkType.FAN, AdType.REWARDED_VIDEO, "fan-rv"), "fan-rv", "FacebookRewardedVideoProvider", true);
    }

    @Test
    public void ironSourceInterstitial() throws Exception {
        loadAndShow(adapter(AdNetworkType.IRONSOURCE, AdType.INTERSTITIAL, "is:inst-i"), "is:inst-i", "IronSourceInterstitialProvider", false);
    }

    @Test
    public void ironSourceRewardedVideo() throws Exception {
        loadAndShow(adapter(AdNetworkType.IRONSOURCE, AdType.REWARDED_VIDEO, "is:inst-rv"), "is:inst-rv", "IronSourceRewardedVideoProvider", true);
    }

    @Test
    public void hyprmx() throws Exception {
        loadAndShow(adapter(AdNetworkType.HYPRMX, AdType.REWARDED_VIDEO, "hm-rv"), "hm-rv", "HyprmxFullScreenAdProvider", true);
    }

    @Test
    public void oguryInterstitial() throws Exception {
        loadAndShow(adapter(AdNetworkType.OGURY, AdType.INTERSTITIAL, "og-i"), "og-i", "OguryFullScreenAdProvider", false);
    }

    @Test
    public void oguryOptInVideo() throws Exception {
        loadAndShow(adapter(AdNetworkType.OGURY, AdType.REWARDED_VIDEO, "og-rv"), "og-rv", "OguryFullScreenAdProvider", true);
    }

    @Test
    public void unity() throws Exception {
        loadAndShow(adapter(AdNetworkType.UNITY, AdType.REWARDED_VIDEO, "un:video"), "un:video", "UnityFullScreenAd", true);
    }

    @Test
    public void unityShowOfAnAdNoLongerReadyFailsOnlyForTheShowingAdapter() throws Exception {
        // The two adapters share a network but not a listener: showing reports to calls, and other
        // is re-pointed to otherCalls.
        AdNetworkAdapter showing = adapter(AdNetworkType.UNITY, AdType.REWARDED_VIDEO, "un:shown");
        AdNetworkAdapter other = adapter(AdNetworkType.UNITY, AdType.INTERSTITIAL, "un:other");
        Calls otherCalls = new Calls();
        other.setListener(otherCalls);
        showing.load(activity);
        other.load(activity);
        // Each list holds exactly its own onLoaded before nextLoadFails is set.
        Ads.waitUntil("both loaded", () -> calls.list.size() == 1 && otherCalls.list.size() == 1);
        // Set only after both loads have answered; the test expects it to turn the show into
        // SHOW_FAILED.
        com.unity3d.ads.UnityAds.nextLoadFails = true;
        showing.showAd(activity);
        Ads.waitUntil("the show failure", () -> calls.list.contains("onFailedToShow SHOW_FAILED"));
        waitForEvents("the OFS event", "un:shown", List.of("OFS"));
        // The other adapter must see nothing beyond its own load.
        assertEquals(List.of("onLoaded UnityFullScreenAd"), otherCalls.list);
    }

    @Test
    public void vungle() throws Exception {
        loadAndShow(adapter(AdNetworkType.VUNGLE, AdType.REWARDED_VIDEO, "VUNGLE_RV"), "VUNGLE_RV", "VungleFullScreenAd", true);
    }

    @Test
    public void integrationCheckReportsEachSdkVersion() {
        assertTrue(IntegrationChecker.checkIntegration());
        // Joins every PamSDK log message with newlines, so each expected line can be searched for
        // in one string.
        String log = ShadowLog.getLogsForTag("PamSDK").stream().map(l -> l.msg).reduce("", (a, b) -> a + b + "\n");
        // Each expected line pairs a padded network name with the version its SDK reports; the
        // last line has no version.
        for (String line : new String[] {"APPLOVIN            ... OK: 9.14.8", "FAN                 ... OK: 6.2.0",
                "HYPRMX              ... OK: 5.1.2", "IRONSOURCE          ... OK: 7.0.3.1", "OGURY               ... OK: 5.0.3",
                "UNITY               ... OK: 3.4.8", "VUNGLE              ... OK: 6.8.1", "ADMOB               ... OK."}) {
            assertTrue(line, log.contains(line));
        }
    }

    @Test
    public void noFillReachesTheListenerAsNoFill() throws Exception {
        // Every network's nextLoadFails is set before any load, and the test expects each of the
        // eight loads to report NO_FILL.
        com.google.android.gms.ads.MobileAds.nextLoadFails = true;
        com.applovin.sdk.AppLovinSdk.nextLoadFails = true;
        com.facebook.ads.AudienceNetworkAds.nextLoadFails = true;
        com.ironsource.mediationsdk.IronSource.nextLoadFails = true;
        com.ogury.sdk.Ogury.nextLoadFails = true;
        com.vungle.warren.Vungle.nextLoadFails = true;
        com.hyprmx.android.sdk.core.HyprMX.INSTANCE.nextLoadFails = true;
        com.unity3d.ads.UnityAds.nextLoadFails = true;
        AdNetworkType[] networks = {AdNetworkType.ADMOB, AdNetworkType.APPLOVIN, AdNetworkType.FAN, AdNetworkType.IRONSOURCE,
                AdNetworkType.OGURY, AdNetworkType.VUNGLE, AdNetworkType.HYPRMX, AdNetworkType.UNITY};
        for (AdNetworkType network : networks) {
            // The network is appended to each unit id, so the eight units are distinct.
            adapter(network, AdType.REWARDED_VIDEO, "nofill:" + network).load(activity);
        }
        Ads.waitUntil("every no-fill", () -> calls.list.size() == networks.length);
        // nCopies makes the check independent of which network answers first, since every entry
        // must be the same text.
        assertEquals(Collections.nCopies(networks.length, "onFailedToLoad NO_FILL"), calls.list);
    }

    @Test
    public void loadTimeoutFiresWhenTheNetworkDoesNotAnswerInTime() throws Exception {
        // A zero load timeout makes the timer due at once.
        adapter(AdNetworkType.OGURY, AdType.INTERSTITIAL, "og-slow", "{\"loadAdTimeoutSeconds\": 0}").load(activity);
        Thread.sleep(200); // lets the timer fire before the looper runs the network's answer
        Ads.waitUntil("the timeout", () -> calls.list.contains("onFailedToLoad TIMEOUT"));
        // The network's late answer still records its OF event, but the listener list must hold
        // only the timeout, so the answer does not reach the listener after the timeout.
        waitForEvents("the late answer", "og-slow", List.of("OF"));
        assertEquals(List.of("onFailedToLoad TIMEOUT"), calls.list);
    }

    @Test
    public void ironSourceWaitEndsWithoutAStateWhenNoAnswerComes() {
        PlacementStateTracker tracker = new PlacementStateTracker();
        tracker.setState("IS:i:1", PlacementStateTracker.State.LOADING);
        // The state stays LOADING and never becomes READY or NO_FILL, so waitForState returns null
        // once its limit of 30 runs out.
        assertNull(tracker.waitForState("IS:i:1", 30, PlacementStateTracker.State.READY, PlacementStateTracker.State.NO_FILL));
    }

    @Test
    public void loadedAdExpires() throws Exception {
        // The settings give the network key "fan" an expiration of 50, short enough that the test
        // sees the ad expire while it waits.
        adapter(AdNetworkType.FAN, AdType.INTERSTITIAL, "fan-old", "{\"adExpirationTimeByNetwork\": {\"fan\": 50}}").load(activity);
        Ads.waitUntil("expiry", () -> calls.list.contains("onNoLongerAvailable"));
        // Expiry must arrive as onNoLongerAvailable right after the load, with nothing else in
        // between.
        assertEquals(List.of("onLoaded FacebookInterstitialProvider", "onNoLongerAvailable"), calls.list);
    }

    @Test
    public void consentAndUnderAgeReachEachSdk() throws Exception {
        // First half: a non-restricted consent for one network, set before its load, must show up
        // in that SDK as consent given.
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.NON_RESTRICTED, AdNetworkType.HYPRMX);
        adapter(AdNetworkType.HYPRMX, AdType.REWARDED_VIDEO, "consent:before").load(activity);
        Ads.waitUntil("the first load", () -> calls.list.size() == 1);
        assertEquals(com.hyprmx.android.sdk.consent.ConsentStatus.CONSENT_GIVEN, com.hyprmx.android.sdk.core.HyprMX.INSTANCE.consentStatus);
        // Cleared so that the count below sees only the second round of loads.
        calls.list.clear();
        for (AdNetworkType network : AdNetworkType.values()) {
            // Restricted consent for every network type and the under-age flag are both set before
            // the loads, and the checks run only after every load has answered, so each SDK's
            // settings are read after its adapter has loaded.
            Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.RESTRICTED, network);
        }
        Pam.setUserUnderAgeOfConsent(activity, true);
        AdNetworkType[] networks = {AdNetworkType.APPLOVIN, AdNetworkType.FAN, AdNetworkType.IRONSOURCE, AdNetworkType.VUNGLE,
                AdNetworkType.HYPRMX, AdNetworkType.UNITY};
        for (AdNetworkType network : networks) {
            adapter(network, AdType.REWARDED_VIDEO, "consent:" + network).load(activity);
        }
        Ads.waitUntil("every load", () -> calls.list.size() == networks.length);
        assertFalse(com.applovin.sdk.AppLovinPrivacySettings.hasUserConsent);
        assertTrue(com.applovin.sdk.AppLovinPrivacySettings.isAgeRestrictedUser);
        assertEquals(List.of("LDU"), List.of(com.facebook.ads.AdSettings.dataProcessingOptions));
        assertFalse(com.ironsource.mediationsdk.IronSource.consent);
        assertEquals("true", com.ironsource.mediationsdk.IronSource.metaData.get("do_not_sell"));
        assertEquals(com.vungle.warren.Vungle.Consent.OPTED_OUT, com.vungle.warren.Vungle.consent);
        assertEquals(com.vungle.warren.Vungle.Consent.OPTED_OUT, com.vungle.warren.Vungle.ccpaStatus);
        assertEquals(com.hyprmx.android.sdk.consent.ConsentStatus.CONSENT_DECLINED, com.hyprmx.android.sdk.core.HyprMX.INSTANCE.consentStatus);
        assertEquals(Boolean.FALSE, com.unity3d.ads.metadata.MetaData.committed.get("gdpr.consent"));
        assertEquals(Boolean.FALSE, com.unity3d.ads.metadata.MetaData.committed.get("privacy.consent"));
    }
}
