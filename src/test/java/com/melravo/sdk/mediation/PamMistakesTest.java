/*
 * Checks that two misuses fail through listener callbacks instead of throwing. Showing a rewarded
 * placement that was never loaded gives onFailedToShow with INVALID_REQUEST. Loading the sample
 * instructions' "Broken" placement gives onFailedToLoad with INTERNAL_ERROR and leaves it not
 * loaded.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.MediationServer;

@RunWith(RobolectricTestRunner.class)
public class PamMistakesTest {
    private MediationServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void unloadedPlacementAndMissingSourceFailCleanly() throws Exception {
        server = Ads.startServer();
        Ads.Recorder recorder = new Ads.Recorder();
        Activity activity = Ads.startPam(server, recorder);
        Pam.showRewardedVideo("Never Loaded");
        Ads.waitUntil("the show failure", () -> recorder.has("onFailedToShow Never Loaded REWARDED_VIDEO INVALID_REQUEST"));
        Pam.loadInterstitial(activity, "Broken");
        Ads.waitUntil("the load failure", () -> recorder.has("onFailedToLoad Broken INTERSTITIAL INTERNAL_ERROR"));
        assertTrue(!Pam.isLoaded(AdType.INTERSTITIAL, "Broken"));
    }
}
