/*
 * Checks that LightboxOpenSDK calls made before initialize only log. A session open, a purchase
 * and a custom event are made with no Context. None of them reaches the local server, and each
 * logs a line starting "No Context set!".
 */
package com.brariza.lightbox;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.LightboxServer;

@RunWith(RobolectricTestRunner.class)
public class LightboxBeforeInitializeTest {

    @Test
    public void reportsBeforeInitializeAreOnlyLogged() throws Exception {
        try (LightboxServer server = new LightboxServer()) {
            System.setProperty("lightbox.server.url", server.url() + "/");
            LightboxOpenSDK sdk = LightboxOpenSDK.getInstance();
            sdk.sessionOpen();
            sdk.reportInAppPurchase("USD", 1.0, "p", "t", "d");
            sdk.customEvent("e", null);
            // There is no request to wait for, so a fixed pause gives any asynchronous send time
            // to reach the server before the empty check.
            Thread.sleep(300);
            assertTrue(server.requests.isEmpty());
            assertTrue(ShadowLog.getLogsForTag("LightboxOpenSDK").stream().filter(l -> l.msg.startsWith("No Context set!")).count() >= 3);
        }
    }
}
