/*
 * Shared helpers for the mediation tests, used in order: startServer, then startPam, then loads or
 * shows followed by waitUntil on a Recorder string. startServer serves the bundled sample
 * instructions from a MediationServer. startPam brings Pam up on a fresh activity against that
 * server. waitUntil drives the main looper's clock until a condition holds. The server URL reaches
 * the SDK through the "pam.server.url" system property, which both startServer and startPam set.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacement.MediationServer;

/** Test helpers: the replacement server with the sample instructions, waiting, and a listener record. */
final class Ads {
    private Ads() {
    }

    /** Starts the server with the sample instructions and points the SDK at it. */
    static MediationServer startServer() throws Exception {
        // MediationServer takes a File, so the classpath resource is copied into a temp file that
        // is deleted when the JVM exits.
        File file = File.createTempFile("instructions", ".json");
        file.deleteOnExit();
        try (InputStream in = Ads.class.getResourceAsStream("/mediation/instructions.json")) {
            // REPLACE_EXISTING is required because createTempFile has already created the empty
            // file. Without it, Files.copy would throw FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MediationServer server = new MediationServer(file);
        System.setProperty("pam.server.url", server.url());
        return server;
    }

    /**
     * Starts Pam once per test JVM against the replacement server, then, for each test, hands the
     * SDK this test's application as Robolectric makes a new one per test.
     */
    static Activity startPam(MediationServer server, AdsListener listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set again on every start because a test may have pointed the property at another server,
        // as PamBadInstructionsTest does.
        System.setProperty("pam.server.url", server.url());
        Pam.addAdsManagerListener(listener);
        // A null app id is taken to mean init has not run. Later callers skip init and setUserId,
        // so the user id stays "player-7" from the first init.
        if (Pam.getAppId() == null) {
            Pam.setUserId("player-7");
            Pam.init(activity, "app-1");
        }
        // Runs whether or not init ran, so events use the current test's activity as their
        // context.
        EventsSender.attachContext(activity);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for 20 s at most; its clock runs five times
     * as fast, so that delayed posts come due.
     */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each round, so one that already holds returns at
            // once without advancing the looper. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Records every AdsListener call as "callback placement type value". */
    static final class Recorder implements AdsListener {
        /**
         * Adds and reads are wrapped in a synchronized list. has() matches a whole string exactly.
         * For example, onLoaded for placement "Preloaded", type INTERSTITIAL and extra
         * AdmobInterstitialProvider is recorded as "onLoaded Preloaded INTERSTITIAL
         * AdmobInterstitialProvider".
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        boolean has(String call) {
            return calls.contains(call);
        }

        @Override
        public void onLoaded(String placementName, AdType adType, String extra) {
            calls.add("onLoaded " + placementName + " " + adType + " " + extra);
        }

        @Override
        public void onFailedToLoad(String placementName, AdType adType, AdError error) {
            calls.add("onFailedToLoad " + placementName + " " + adType + " " + error);
        }

        @Override
        public void onOpened(String placementName, AdType adType) {
            calls.add("onOpened " + placementName + " " + adType);
        }

        @Override
        public void onImpression(String placementName, AdType adType) {
            calls.add("onImpression " + placementName + " " + adType);
        }

        @Override
        public void onClicked(String placementName, AdType adType) {
            calls.add("onClicked " + placementName + " " + adType);
        }

        @Override
        public void onClosed(String placementName, AdType adType) {
            calls.add("onClosed " + placementName + " " + adType);
        }

        @Override
        public void onFailedToShow(String placementName, AdType adType, AdError error) {
            calls.add("onFailedToShow " + placementName + " " + adType + " " + error);
        }

        @Override
        public void onRewardedVideoCompleted(String placementName, Reward reward) {
            // The reward appears through its string form, which the tests match as "coins:10", or
            // ":" when the reward has no name or amount.
            calls.add("onRewardedVideoCompleted " + placementName + " " + reward);
        }

        @Override
        public void onStateChanged(String placementName, AdType adType, AdState adState) {
            calls.add("onStateChanged " + placementName + " " + adType + " " + adState);
        }
    }
}
