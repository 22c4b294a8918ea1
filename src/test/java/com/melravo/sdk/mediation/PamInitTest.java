/*
 * Checks the first Pam.init against the served sample instructions. The instructions request must
 * carry the app id, user id and an advertising id. The response must be written to a file under
 * the activity's cache directory. The "Preloaded" placement must load without any load call. init
 * is called directly rather than through Ads.startPam, so the user id and listener are set before
 * it.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.LocalServer;
import replacement.MediationServer;

@RunWith(RobolectricTestRunner.class)
public class PamInitTest {
    private MediationServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void initFetchesAndCachesInstructionsAndPreloadsTheirPlacements() throws Exception {
        server = Ads.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ads.Recorder recorder = new Ads.Recorder();
        Pam.setUserId("player-7");
        Pam.addAdsManagerListener(recorder);
        Pam.init(activity, "app-1");

        Ads.waitUntil("the preloaded placement", () -> recorder.has("onLoaded Preloaded INTERSTITIAL AdmobInterstitialProvider"));
        // The first request to "/mi" is the one init made, and its query string holds the request
        // parameters.
        Map<String, String> query = server.requestsTo("/mi").get(0).queryFields();
        assertEquals("app-1", query.get("appId"));
        assertEquals("9", query.get("mivc"));
        assertEquals("player-7", query.get("u"));
        assertNotNull(query.get("idfa"));
        assertTrue(new File(activity.getCacheDir(), "pam/mediation_instructions/F9").exists());
        assertEquals("app-1", Pam.getAppId());
        assertNotNull(Pam.getSessionId());
        assertEquals(1012004, Pam.getPamSdkVersion());
        assertTrue(Pam.isLoaded(AdType.INTERSTITIAL, "Preloaded"));
    }
}
