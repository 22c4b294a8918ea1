/*
 * Exercises Pam's jobs after one init, each test on its own placement name so one test's recorder
 * strings and server requests cannot satisfy another's. The tests cover interstitial and rewarded
 * load and show, the reward callback, custom properties, consent flags on the ad request,
 * instruction refetches, debug logging, a managed listener peer, event posting, the integration
 * test and the video-ads JSON. One server and its request log serve the whole class. Each test
 * gets its own Recorder and activity through Ads.startPam. Tests that change SDK switches or
 * shared params reset them in finally blocks.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.Map;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;

import mono.android.Runtime;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.LocalServer;
import replacement.MediationServer;

/** Pam's jobs after one init, each on its own placement. */
@RunWith(RobolectricTestRunner.class)
public class PamJobsTest {
    /**
     * Started once for the class, so its request log holds earlier tests' requests. Tests count
     * requests before acting instead of assuming zero.
     */
    private static MediationServer server;
    private final Ads.Recorder recorder = new Ads.Recorder();
    private Activity activity;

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
        activity = Ads.startPam(server, recorder);
    }

    /**
     * Any type other than INTERSTITIAL goes to loadRewardedVideo. It then waits for the exact
     * onLoaded string, which names the provider that served the placement.
     */
    private void loadAndWait(AdType type, String placement, String loaded) throws InterruptedException {
        if (type == AdType.INTERSTITIAL) {
            Pam.loadInterstitial(activity, placement);
        } else {
            Pam.loadRewardedVideo(activity, placement);
        }
        Ads.waitUntil("loaded " + loaded, () -> recorder.has(loaded));
    }

    @Test
    public void interstitialLoadsAndShowsByPlacementName() throws Exception {
        loadAndWait(AdType.INTERSTITIAL, "Level End", "onLoaded Level End INTERSTITIAL AdmobInterstitialProvider");
        assertTrue(Pam.isLoaded(AdType.INTERSTITIAL, "Level End"));
        Pam.showInterstitial("Level End");
        // The UNAVAILABLE state change marks the end of the show, after the close.
        Ads.waitUntil("closed", () -> recorder.has("onStateChanged Level End INTERSTITIAL UNAVAILABLE"));
        List<String> calls = recorder.calls;
        // The callbacks must come in the order opened, impression, closed.
        assertTrue(calls.indexOf("onOpened Level End INTERSTITIAL") < calls.indexOf("onImpression Level End INTERSTITIAL"));
        assertTrue(calls.indexOf("onImpression Level End INTERSTITIAL") < calls.indexOf("onClosed Level End INTERSTITIAL"));
        assertTrue(!Pam.isLoaded(AdType.INTERSTITIAL, "Level End"));

        // Cleared so the second load and show are judged on their own calls.
        recorder.calls.clear();
        loadAndWait(AdType.INTERSTITIAL, "Level End", "onLoaded Level End INTERSTITIAL AdmobInterstitialProvider");
        Pam.showInterstitial("Level End");
        // Either a close or any show failure ends the wait. The assertion then requires onOpened
        // and prints all calls if it is missing.
        Ads.waitUntil("shown again", () -> recorder.has("onClosed Level End INTERSTITIAL")
                || recorder.calls.stream().anyMatch(call -> call.startsWith("onFailedToShow")));
        assertTrue(recorder.calls.toString(), recorder.has("onOpened Level End INTERSTITIAL"));
    }

    @Test
    public void aSecondPlacementOnTheShowingAdHearsItsOwnShowFailure() throws Exception {
        loadAndWait(AdType.INTERSTITIAL, "Shared One", "onLoaded Shared One INTERSTITIAL AdmobInterstitialProvider");
        loadAndWait(AdType.INTERSTITIAL, "Shared Two", "onLoaded Shared Two INTERSTITIAL AdmobInterstitialProvider");
        Pam.showInterstitial("Shared One");
        // Shown while "Shared One" is still showing. Only "Shared Two" may get SHOW_FAILED, while
        // "Shared One" still opens.
        Pam.showInterstitial("Shared Two");
        Ads.waitUntil("the second show's failure", () -> recorder.has("onFailedToShow Shared Two INTERSTITIAL SHOW_FAILED"));
        assertTrue(recorder.calls.toString(), recorder.has("onOpened Shared One INTERSTITIAL"));
        assertTrue(recorder.calls.toString(), !recorder.has("onFailedToShow Shared One INTERSTITIAL SHOW_FAILED"));
    }

    @Test
    public void rewardedVideoOnDefaultPlacementRewardsAndCallsTheRewardServer() throws Exception {
        // This string comes back as form field "d" of the reward request.
        Pam.setServerCallbackData("order=42");
        // A blank placement name resolves to the "Default Rewarded" placement, as the expected
        // callback string shows.
        loadAndWait(AdType.REWARDED_VIDEO, " ", "onLoaded Default Rewarded REWARDED_VIDEO UnityFullScreenAd");
        assertTrue(Pam.isLoaded(AdType.REWARDED_VIDEO));
        Pam.showRewardedVideo(" ");
        Ads.waitUntil("reward", () -> recorder.has("onRewardedVideoCompleted Default Rewarded coins:10"));
        Ads.waitUntil("reward callback", () -> !server.requestsTo("/reward").isEmpty());
        // The reward request is form-encoded: the callback data, reward name and amount, placement
        // name, network and app id.
        Map<String, String> form = server.requestsTo("/reward").get(0).formFields();
        assertEquals("order=42", form.get("d"));
        assertEquals("coins", form.get("rn"));
        assertEquals("10", form.get("ra"));
        assertEquals("Default Rewarded", form.get("pn"));
        assertEquals("UNITY", form.get("nt"));
        assertEquals("app-1", form.get("appId"));
    }

    @Test
    public void aRewardRuleWithoutARewardPassesOnTheNetworksReward() throws Exception {
        loadAndWait(AdType.REWARDED_VIDEO, "Unrewarded", "onLoaded Unrewarded REWARDED_VIDEO UnityFullScreenAd");
        Pam.showRewardedVideo("Unrewarded");
        // The reward prints as ":" because this placement's rule gives none. A reward request
        // tagged with this placement is still expected.
        Ads.waitUntil("reward", () -> recorder.has("onRewardedVideoCompleted Unrewarded :"));
        Ads.waitUntil("reward callback", () -> server.requestsTo("/reward").stream().anyMatch(request -> "Unrewarded".equals(request.formFields().get("pn"))));
    }

    @Test
    public void customPropertyMakesItsRuleMatch() throws Exception {
        // The property must make the "VIP Offer" rule match, which is why a different provider is
        // expected to load.
        Pam.setCustomProperty("segment", "vip");
        try {
            loadAndWait(AdType.INTERSTITIAL, "VIP Offer", "onLoaded VIP Offer INTERSTITIAL VungleFullScreenAd");
        } finally {
            // Overwrites the shared "_segment" param so later loads in this JVM no longer carry
            // "vip".
            MediationRequestParams.addSharedParam("_segment", "regular");
        }
    }

    @Test
    public void consentAndUnderAgeReachTheNetwork() throws Exception {
        // Restricted consent for one network plus the under-age flag. For ad unit
        // "ca-app-1/consent", the request recorded by MobileAds must hold npa "1" and rdp 1 in the
        // adapter extras, and tagForUnderAgeOfConsent 1.
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.RESTRICTED, AdNetworkType.ADMOB);
        Pam.setUserUnderAgeOfConsent(activity, true);
        loadAndWait(AdType.INTERSTITIAL, "Consent", "onLoaded Consent INTERSTITIAL AdmobInterstitialProvider");
        com.google.android.gms.ads.AdRequest request = MobileAds.lastRequests.get("ca-app-1/consent");
        Bundle extras = request.extras.get(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        assertEquals(1, extras.getInt("rdp"));
        assertEquals(1, request.tagForUnderAgeOfConsent);
    }

    @Test
    public void globalConsentChangeDropsTheCachedInstructions() throws Exception {
        loadAndWait(AdType.INTERSTITIAL, "Before", "onLoaded Before INTERSTITIAL AdmobInterstitialProvider");
        // Counted first, since the shared server already holds earlier fetches.
        int fetches = server.requestsTo("/mi").size();
        // Consent given with no network is global. It drops the cached instructions, so the next
        // load refetches once with pc=NON_RESTRICTED and without an If-None-Match header.
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.NON_RESTRICTED);
        loadAndWait(AdType.INTERSTITIAL, "After", "onLoaded After INTERSTITIAL AdmobInterstitialProvider");
        List<LocalServer.Request> requests = server.requestsTo("/mi");
        LocalServer.Request refetch = requests.get(requests.size() - 1);
        assertEquals(fetches + 1, requests.size());
        assertEquals("NON_RESTRICTED", refetch.queryFields().get("pc"));
        assertNull(refetch.header("If-None-Match"));
    }

    @Test
    public void debugSwitchesReloadInstructionsAndLogUnderTheTag() throws Exception {
        // API calls are logged under the given tag once debug logging is on. The finally block
        // resets the two switches but leaves the tag as "GameAds".
        Pam.setLogTag("GameAds");
        Pam.setDebugLogEnabled(true);
        Pam.setDebugReloadMediationInstructions(true);
        try {
            int fetches = server.requestsTo("/mi").size();
            loadAndWait(AdType.INTERSTITIAL, "Debug", "onLoaded Debug INTERSTITIAL AdmobInterstitialProvider");
            assertTrue(server.requestsTo("/mi").size() > fetches);
            assertTrue(ShadowLog.getLogsForTag("GameAds").stream().anyMatch(log -> log.msg.contains("API: loadInterstitial")));
        } finally {
            Pam.setDebugReloadMediationInstructions(false);
            Pam.setDebugLogEnabled(false);
        }
    }

    @Test
    public void managedListenerPeerGetsEveryCallback() throws Exception {
        // This listener's callbacks are forwarded through Runtime. Each one is recorded with an
        // "n_"-prefixed method name, the managed type name, and the placement and ad type as the
        // first arguments.
        Pam.addAdsManagerListener(new ralsatia.AndroidIronSourceVideoListener());
        loadAndWait(AdType.INTERSTITIAL, "Peer", "onLoaded Peer INTERSTITIAL AdmobInterstitialProvider");
        Pam.showInterstitial("Peer");
        Ads.waitUntil("closed", () -> recorder.has("onStateChanged Peer INTERSTITIAL UNAVAILABLE"));
        for (String method : new String[] {"n_onLoaded", "n_onOpened", "n_onImpression", "n_onClosed", "n_onStateChanged"}) {
            assertTrue(method, Runtime.calls.stream().anyMatch(call -> call.method.equals(method)
                    && call.managedType.equals("CS.Android.Advertising.AndroidIronSourceVideoListener, CS.Android")
                    && "Peer".equals(call.args[0]) && call.args[1] == AdType.INTERSTITIAL));
        }
    }

    @Test
    public void eventsAndHandledErrorsArePostedToTheEventsUrl() throws Exception {
        loadAndWait(AdType.INTERSTITIAL, "Events", "onLoaded Events INTERSTITIAL AdmobInterstitialProvider");
        ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException("probe"));
        // Events may be split over several posts, so all "/events" bodies are joined before
        // searching. The load adds "en":"LC" for this placement, the reported exception adds
        // "en":"E" with its key, and events carry the user id.
        Ads.waitUntil("posted events", () -> server.requestsTo("/events").stream().anyMatch(r -> r.body.contains("probe")));
        String posted = server.requestsTo("/events").stream().map(r -> r.body).reduce("", String::concat);
        assertTrue(posted.contains("\"en\":\"LC\"") && posted.contains("\"pn\":\"Events\""));
        assertTrue(posted.contains("\"en\":\"E\"") && posted.contains("\"exk\":\"ILLEGAL_STATE\""));
        assertTrue(posted.contains("\"eu\":\"player-7\"") && posted.contains("\"ecs\":\"whales\""));
    }

    @Test
    public void integrationTestLoadsAndShowsEachConfiguredNetwork() throws Exception {
        Pam.testIntegration(activity);
        // The integration test logs its steps under "PAM-TEST" and ends with a line containing
        // "END". The joined log must show a network mapping line and the show step.
        Ads.waitUntil("the integration test", () -> ShadowLog.getLogsForTag("PAM-TEST").stream().anyMatch(log -> log.msg.contains("END")));
        String log = ShadowLog.getLogsForTag("PAM-TEST").stream().map(l -> l.msg).reduce("", (a, b) -> a + b + "\n");
        assertTrue(log, log.contains("UNITY -> unity-game / unity:rewardedVideo"));
        assertTrue(log, log.contains("Loaded, calling show()"));
    }

    @Test
    public void infraVideoAdsPlacementsNeedTheJwt() {
        // getInfraVideoAdsPlacementsJson returns the server's body as a string on the calling
        // thread. With "video-jwt" the server sends the placements JSON. With any other token it
        // sends the 401 error JSON.
        Pam.enableInfraVideoAdsSupport(server.url());
        Pam.setInfraVideoAdsJwtToken("video-jwt");
        assertEquals("{ \"data\": [{\"name\":\"Lobby\",\"videos\":3}] }", Pam.getInfraVideoAdsPlacementsJson(new String[] {"Lobby"}));
        Pam.setInfraVideoAdsJwtToken("stale");
        assertEquals("{ \"error\": { \"statusCode\": \"401\", \"message\": \"invalid token\" }}", Pam.getInfraVideoAdsPlacementsJson(new String[] {"Lobby"}));
    }
}
