/*
 * Checks the active, background and re-registration reports sent after a device registers,
 * counting server requests by action name to see which calls reached the server.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrerel.asyncs.ReportApplicationActiveAsync;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.PushServer;

/** The app's lifecycle reports: active (with the 72-hour configuration refresh), background, re-registration. */
@RunWith(RobolectricTestRunner.class)
public class PushActivationTest {
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    private long requests(String action) {
        // Counts the requests whose body holds the action in double quotes, for example
        // "app_conf".
        return server.requests.stream().filter(r -> r.body.contains("\"" + action + "\"")).count();
    }

    @Test
    public void activeBackgroundAndChangedDeviceAreReported() throws Exception {
        server = Push.startRegistered(null);
        PushServer.Device device = server.device(Push.SDK_KEY, MelrerelManager.getDeviceID());
        long configurations = requests("app_conf");

        new ReportApplicationActiveAsync().execute();
        Push.waitUntil("the activation", () -> device.activations.contains("1"));
        // Registration has just stored a fresh timestamp, so the first activation fetches no
        // configuration.
        assertEquals(configurations, requests("app_conf"));

        // 73 hours, that is 262,800,000 ms, is past the 72-hour window, so the next activation
        // must fetch the configuration once and store a new timestamp.
        MelrerelManager.setConfiguration("configuration_values_timestamp", System.currentTimeMillis() - 73L * 3600 * 1000);
        new ReportApplicationActiveAsync().execute();
        Push.waitUntil("the second activation", () -> device.activations.size() == 2);
        assertEquals(configurations + 1, requests("app_conf"));
        assertTrue(MelrerelManager.getSharedPreferences().getLong("configuration_values_timestamp", 0) > System.currentTimeMillis() - 60000);

        assertTrue(MelrerelManager.getClient().reportApplicationToBG_V3(95));
        assertEquals("95", device.activations.get(2));

        long registrations = requests("register");
        // While the stored locale is unchanged, re-registering sends nothing; after "fr_FR" is
        // stored, it sends one register request carrying the current locale "en_US".
        assertTrue(MelrerelManager.reRegisterDevice());
        assertEquals(registrations, requests("register"));
        MelrerelManager.setConfiguration("registration_values_cl", "fr_FR");
        assertTrue(MelrerelManager.reRegisterDevice());
        assertEquals(registrations + 1, requests("register"));
        assertEquals("en_US", device.registration.getString("locale"));
    }
}
