/*
 * Checks calls that must not or cannot succeed. Before registration, nothing reaches the server.
 * An unknown interstitial yields null even though it is requested. A device marked deleted sends
 * nothing until a configuration fetch resets the flag.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrerel.asyncs.ReportApplicationActiveAsync;
import com.melrerel.connection.MelrerelClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushMistakesTest {
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void refusedCallsFailedAnswersAndADeletedApp() throws Exception {
        server = Push.startServer();
        // Only the context is set; without registration the client returns null, the async task
        // completes with null, and no request is sent.
        MelrerelManager.setmContext(RuntimeEnvironment.getApplication());
        assertNull(new MelrerelClient().getApplicationConfiguration_V3());
        assertNull(new ReportApplicationActiveAsync().execute().get());
        assertTrue(server.requests.isEmpty());
        server.close();

        server = Push.startRegistered(null);
        MelrerelClient client = MelrerelManager.getClient();
        assertNull(client.getInterstital("no_such_event"));
        assertTrue(server.requests.get(server.requests.size() - 1).body.contains("no_such_event"));

        // While "deleted" is "true", the attribute call fails locally, as the unchanged request
        // count shows; the configuration fetch still goes out and stores "false", after which the
        // same call succeeds.
        MelrerelManager.setConfiguration("deleted", "true");
        int sent = server.requests.size();
        assertFalse(client.setAttributesJSON_V3(new JSONObject().put("level", "3")));
        assertEquals(sent, server.requests.size());
        assertNotNull(client.getApplicationConfiguration_V3());
        assertEquals("false", MelrerelManager.getSharedPreferences().getString("deleted", null));
        assertTrue(client.setAttributesJSON_V3(new JSONObject().put("level", "3")));
    }
}
