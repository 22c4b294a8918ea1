/*
 * Checks that after good instructions have loaded, a refetch returning an app with null
 * mediationSettings makes each load fail with INTERNAL_ERROR. Pam must not serve the earlier
 * instructions instead. A second load past the loader's back-off fetches the same body and must
 * fail the same way. The debug reload switch forces a fetch on each load, and stop() turns it off
 * again even if the test fails.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.MediationServer;

@RunWith(RobolectricTestRunner.class)
public class PamBadInstructionsTest {
    private MediationServer server;

    @After
    public void stop() {
        server.close();
        Pam.setDebugReloadMediationInstructions(false);
    }

    @Test
    public void instructionsWithoutSettingsFailEachLoadInsteadOfServingTheOldOnes() throws Exception {
        server = Ads.startServer();
        Ads.Recorder recorder = new Ads.Recorder();
        Activity activity = Ads.startPam(server, recorder);
        Ads.waitUntil("the preload", () -> recorder.has("onLoaded Preloaded INTERSTITIAL AdmobInterstitialProvider"));
        // From here on, each load fetches instructions again instead of using the cached ones.
        Pam.setDebugReloadMediationInstructions(true);
        File bare = File.createTempFile("bare", ".json");
        bare.deleteOnExit();
        Files.write(bare.toPath(), "{\"apps\": {\"app-1\": {\"mediationSettings\": null}}}".getBytes(StandardCharsets.UTF_8));
        try (MediationServer bareServer = new MediationServer(bare)) {
            // Points the SDK at the bare server. Ads.startPam sets the property back to the shared
            // server for later tests.
            System.setProperty("pam.server.url", bareServer.url());
            Pam.loadInterstitial(activity, "After");
            Ads.waitUntil("the load failure", () -> recorder.has("onFailedToLoad After INTERSTITIAL INTERNAL_ERROR"));
            // Past the loader's 5 s back-off, the same body is fetched again.
            Thread.sleep(5100);
            Pam.loadInterstitial(activity, "Again");
            Ads.waitUntil("the second load failure", () -> recorder.has("onFailedToLoad Again INTERSTITIAL INTERNAL_ERROR"));
        }
    }
}
