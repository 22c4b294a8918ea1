/*
 * Checks that initialisation keeps retrying its "/mi" fetch while the server is down and, once the
 * server is back up, still preloads an interstitial whose onLoaded reaches the recorder.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.MediationServer;

@RunWith(RobolectricTestRunner.class)
public class PamRetryTest {
    private MediationServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void initRetriesTheInstructionsWhileTheServerIsDown() throws Exception {
        server = Ads.startServer();
        server.down = true;
        Ads.Recorder recorder = new Ads.Recorder();
        Activity activity = Ads.startPam(server, recorder);
        // A request to "/mi" seen while the server is down proves that a fetch was refused before
        // the server recovers.
        Ads.waitUntil("a refused fetch", () -> !server.requestsTo("/mi").isEmpty());
        server.down = false;
        Ads.waitUntil("the retried preload", () -> recorder.has("onLoaded Preloaded INTERSTITIAL AdmobInterstitialProvider"));
    }
}
