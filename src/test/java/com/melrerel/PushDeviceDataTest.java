/*
 * Registers a device, then calls the client's attribute, purchase, tag, opt-out and quiet-time
 * methods and checks both the server's record of the device and the local preferences each call
 * updates. It ends with an interstitial fetch.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrerel.connection.MelrerelClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.PushServer;

/** What the app stores on the server for its device: attributes, purchases, tags, opt-outs, quiet time; and interstitials. */
@RunWith(RobolectricTestRunner.class)
public class PushDeviceDataTest {
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void deviceDataGoesToTheServer() throws Exception {
        server = Push.startRegistered(null);
        MelrerelClient client = MelrerelManager.getClient();
        PushServer.Device device = server.device(Push.SDK_KEY, MelrerelManager.getDeviceID());

        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("level", "12");
        assertTrue(client.setAttributes_V3(attributes));
        assertTrue(client.setAttributesJSON_V3(new JSONObject().put("nickname", "Ace").put("vip", "gold")));
        // getAttributes_V3 returns the values in the order of the requested keys.
        assertEquals(Arrays.asList("12", "Ace"), client.getAttributes_V3(new ArrayList<>(List.of("level", "nickname"))));
        // Unsetting vip must remove the key from the device's attributes on the server.
        assertTrue(client.unsetAttributesJSON_V3(new JSONObject().put("vip", 1)));
        assertFalse(device.attributes.containsKey("vip"));

        assertTrue(client.increaseNumProductPurchased_V3(2));
        assertTrue(client.increaseNumProductPurchased_V3(1));
        assertTrue(client.increaseInAppPayment_V3(4.5f));
        HashMap<String, Object> spent = new HashMap<>();
        spent.put("money_spent", 0.5);
        assertTrue(client.incAttributes_V3(spent));
        // Purchases add up, 2 + 1 = 3; money_spent adds the payment and the increment, 4.5 + 0.5 =
        // 5, held as a whole number.
        assertEquals(3L, device.attributes.get("num_of_purchases"));
        assertEquals(5L, device.attributes.get("money_spent"));
        assertTrue(client.increaseNumProductPurchased_SQS("1"));
        assertTrue(client.increaseInAppPayment_SQS("2"));
        // The _SQS variants take strings: "1" brings purchases to 4 and "2" brings money_spent to
        // 7.
        assertEquals(4L, device.attributes.get("num_of_purchases"));
        assertEquals(7L, device.attributes.get("money_spent"));

        assertTrue(client.setTags_V3(new ArrayList<>(List.of("vip", "slots")), new ArrayList<>()));
        // The second list removes tags: adding vip and slots, then removing slots, leaves only
        // vip.
        assertTrue(client.setTags_V3(new ArrayList<>(), new ArrayList<>(List.of("slots"))));
        assertEquals(List.of("vip"), new ArrayList<>(device.tags));
        // tag_V3 returns the server's payload for the group, so its list comes from the server
        // file, not from the tags set above.
        assertEquals("[\"vip\",\"sports\"]", client.tag_V3("app_tags").getJSONObject("payload").getJSONArray("app_tags").toString());

        assertTrue(client.OptOut_V3("sound", true));
        // Opting out of sound stores 0 on the server and clears soundEnabled locally; opting back
        // in stores 1 and sets it again.
        assertEquals(0, device.attributes.get("sound"));
        assertFalse(MelrerelManager.getSharedPreferences().getBoolean("soundEnabled", true));
        assertTrue(client.OptOut_V3("sound", false));
        assertEquals(1, device.attributes.get("sound"));
        assertTrue(MelrerelManager.getSharedPreferences().getBoolean("soundEnabled", false));

        assertTrue(client.SetQuietTime_V3("quiet", "22:00", "07:30"));
        assertEquals("22:00", device.attributes.get("quiet_from"));
        assertEquals("07:30", device.attributes.get("quiet_to"));
        // Only the start of the quiet time is checked in the preferences.
        assertEquals("22:00", MelrerelManager.getSharedPreferences().getString("startQuietTime", null));

        assertEquals("<p>Well done</p>", client.getInterstital("level_up").getString("html"));
    }
}
