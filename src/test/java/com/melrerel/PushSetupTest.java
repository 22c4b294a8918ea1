/*
 * Runs the full first start. Init registers with GCM, fetches the app configuration into
 * preferences, registers the device on the server with the GCM token, and tells the observer. A
 * later token refresh must then reach the server's device attributes.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.GooglePushService;
import replacement.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushSetupTest {
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void initSetsUpRegistersWithGcmAndRegistersTheDevice() throws Exception {
        AtomicInteger completed = new AtomicInteger();
        server = Push.startRegistered(new MelrerelObserver() {
            @Override
            public void onRegistrationCompleted() {
                completed.incrementAndGet();
            }

            @Override
            public void onMessagesUpdateCompleted() {
            }
        });
        // Waits for the observer separately, because startRegistered waits only for the stored
        // registered flag.
        Push.waitUntil("the observer", () -> completed.get() == 1);
        assertTrue(Melrerel.isReady());

        SharedPreferences prefs = MelrerelManager.getSharedPreferences();
        // These values come from the configuration answer in the server file and must be stored in
        // the preferences under these keys.
        assertEquals(4242, prefs.getLong("id", 0));
        assertEquals("Messages", prefs.getString("mailboxTitle", null));
        assertEquals("sender-77", prefs.getString("projectId", null));
        assertFalse(prefs.getBoolean("RTL", true));
        assertEquals("1500", new JSONObject(prefs.getString("default_values", "{}")).getString("coins"));
        assertTrue(prefs.getLong("configuration_values_timestamp", 0) > 0);

        // The token GCMRegistrar holds must match the one registered for the package, and it must
        // be the token that both the device record and the stored registration_values_pt carry.
        String regId = GCMRegistrar.getRegistrationId(MelrerelManager.getContext());
        assertEquals(GooglePushService.registrations.get(MelrerelManager.getContext().getPackageName()), regId);
        PushServer.Device device = server.device(Push.SDK_KEY, MelrerelManager.getDeviceID());
        assertNotNull(device);
        assertEquals(regId, device.registration.getString("pushToken"));
        assertEquals(4242, device.registration.getLong("appID"));
        assertEquals(regId, prefs.getString("registration_values_pt", null));
        // The first request carries the SDK key in its X_KEY header.
        assertEquals(Push.SDK_KEY, server.requests.get(0).header("X_KEY"));

        // Registering again replaces the token held for the package, and that token must reach the
        // server as the device's pushToken attribute.
        GooglePushService.register(MelrerelManager.getContext(), "sender-77");
        String refreshed = GooglePushService.registrations.get(MelrerelManager.getContext().getPackageName());
        Push.waitUntil("the refreshed token", () -> refreshed.equals(device.attributes.get("pushToken")));
    }
}
