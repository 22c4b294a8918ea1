/*
 * Tests ExchangeRate on OneReward objects built from JSON, and AsyncHTTPJSONRequest against local
 * JsonServer instances. One warehouse server is shared by the whole class. Its URL goes into the
 * datawarehouse.url property before any test runs, so failed requests are logged to /dw/log there.
 * oneReward builds a response with three price bands for both status points and reward credits,
 * with a bonus of 0.5 and 0 respectively, a reward-credit cap and two promotions. The expected
 * figures in the tests are derived from those values.
 */
package com.melvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvaren.events.Event;
import com.melvaren.one.reward.ExchangeRate;
import com.melvaren.one.reward.OneReward;
import com.melvaren.utils.AsyncHTTPJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.JsonServer;

/** Reward exchange rates and the JSON request helper. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    /**
     * Shared by every test in the class. A test that changes its status must put it back to 200,
     * as the last test does in its finally block.
     */
    private static JsonServer warehouse;

    @BeforeClass
    public static void startWarehouse() throws Exception {
        warehouse = new JsonServer();
        // Set in @BeforeClass so the logging URL exists before any request fails. The /dw prefix
        // is why logs arrive at /dw/log.
        System.setProperty("datawarehouse.url", warehouse.url() + "/dw");
    }

    @AfterClass
    public static void stopWarehouse() {
        warehouse.close();
    }

    /**
     * %s fills bonusMultiplier. The bands are 0.99 to 4.99 at 10, 5.00 to 19.99 at 12 and 20.00 to
     * 99.99 at 15. An amount such as 250 fits no band.
     */
    private static final String RATES = "{\"bonusMultiplier\": %s, \"rates\": ["
            + "{\"lowerBound\": 0.99, \"upperBound\": 4.99, \"baseRate\": 10},"
            + "{\"lowerBound\": 5.00, \"upperBound\": 19.99, \"baseRate\": 12},"
            + "{\"lowerBound\": 20.00, \"upperBound\": 99.99, \"baseRate\": 15}]}";

    /** A response whose rates expire expiresIn seconds after the server's time, which lags this clock by lag seconds. */
    private static OneReward oneReward(long expiresIn, long lag, int cap) throws Exception {
        // Times are in seconds. A positive lag puts the server's clock behind this one, so expiry
        // can be checked against server time rather than the device clock.
        long serverTime = System.currentTimeMillis() / 1000 - lag;
        // Status points get bonus 0.5, giving a factor of 1.5, and promotions 0.1 + 0.1, giving
        // 1.2. Reward credits get bonus 0, giving 1, and promotion 0.5, giving 1.5, because the
        // second promotion has no credit multiplier.
        return new OneReward(new JSONObject("{\"serverTime\": " + serverTime + ", \"exchangeRate\": {\"expiration\": " + (serverTime + expiresIn)
                + ", \"statusPoints\": " + String.format(RATES, "0.5") + ", \"rewardCredits\": " + String.format(RATES, "0") + "},"
                + "\"config\": {\"rewardCreditsCap\": " + cap + "},"
                + "\"promotions\": [{\"statusPointsMultiplier\": 0.1, \"rewardCreditsMultiplier\": 0.5}, {\"statusPointsMultiplier\": 0.1}]}"));
    }

    @Test
    public void exchangeRateExpiresAgainstServerTime() throws Exception {
        // The first two cases expire 600 seconds ahead and one second ago. In the third,
        // expiration is 3000 seconds in the past by this clock but 600 ahead of serverTime, and it
        // is not expired. An exchangeRate with no expiration, or no exchangeRate at all, counts as
        // expired.
        assertFalse(new ExchangeRate(oneReward(600, 0, 1000)).isExchangeRateExpired());
        assertTrue(new ExchangeRate(oneReward(-1, 0, 1000)).isExchangeRateExpired());
        assertFalse(new ExchangeRate(oneReward(600, 3600, 1000)).isExchangeRateExpired());
        assertTrue(new ExchangeRate(new OneReward(new JSONObject("{\"serverTime\": 0, \"exchangeRate\": {}}"))).isExchangeRateExpired());
        assertTrue(new ExchangeRate(new OneReward(new JSONObject("{\"serverTime\": 0}"))).isExchangeRateExpired());
    }

    @Test
    public void statusPointsUseTheFirstBandHoldingTheAmountElseTheLast() throws Exception {
        ExchangeRate rate = new ExchangeRate(oneReward(600, 0, 1000));
        // 4.99 lies in the first band because the upper bound is inclusive: 10 * 4.99 * 1.5 * 1.2
        // = 89.82, which rounds to 90. 5 falls in the second band, giving 108. 250 fits no band
        // and uses the last: 15 * 250 * 1.8 = 6750.
        assertEquals(Math.round(10 * 4.99f * 1.5f * 1.2f), rate.getStatusPointsForAmount(4.99f));
        assertEquals(Math.round(12 * 5f * 1.5f * 1.2f), rate.getStatusPointsForAmount(5f));
        assertEquals(Math.round(15 * 250f * 1.5f * 1.2f), rate.getStatusPointsForAmount(250f));
    }

    @Test
    public void rewardCreditsAreCappedAndThePopupIsTold() throws Exception {
        OneReward reward = oneReward(600, 0, 100);
        List<String> told = new ArrayList<>();
        // The event hook records only the type of each event the popup would receive.
        reward.onDataFromPopup = event -> told.add(event.getType());
        ExchangeRate rate = new ExchangeRate(reward);
        // 12 * 5 * 1.5 = 90 is under the cap of 100, so no event is sent.
        assertEquals(Math.round(12 * 5f * 1.5f), rate.getRewardCreditsForAmount(5f));
        assertTrue(told.isEmpty());
        // 50 falls in the third band: 15 * 50 * 1.5 = 1125. That is clamped to the cap of 100, and
        // exactly one rcCapped event is sent.
        assertEquals(100, rate.getRewardCreditsForAmount(50f));
        assertEquals(List.of("OneRewardPopupEvent.rcCapped"), told);
    }

    private static Event post(String url, JSONObject json) throws Exception {
        // Each request delivers one event, so capacity 1 is enough. poll returns null after 10
        // seconds if the callback never comes.
        BlockingQueue<Event> events = new ArrayBlockingQueue<>(1);
        new AsyncHTTPJSONRequest(url, events::add, json).execute();
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void jsonRequestPostsAndReportsItsOutcome() throws Exception {
        try (JsonServer target = new JsonServer()) {
            target.body = "{\"ok\":true}";
            Event done = post(target.url() + "/buy", new JSONObject("{\"item\":\"gems\"}"));
            assertEquals("complete", done.getType());
            // The returned data ends with a newline after the server's body.
            assertEquals("{\"ok\":true}\n", done.getData());
            assertEquals("{\"item\":\"gems\"}", target.requests.get(0).body);
            assertEquals("application/json", target.requests.get(0).header("Content-Type"));

            target.status = 500;
            Event failed = post(target.url() + "/buy", new JSONObject());
            assertEquals("error", failed.getType());
            // On a 500 response the event has no data and code 1, not the HTTP status.
            assertNull(failed.getData());
            assertEquals(1, failed.getCode());
            // The error log is sent to the warehouse separately, so the test waits up to 10
            // seconds for it to arrive.
            long end = System.currentTimeMillis() + 10000;
            while (warehouse.requestsTo("/dw/log").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            JSONObject logged = new JSONObject(warehouse.requestsTo("/dw/log").get(0).body);
            assertEquals("loadError", logged.getString("event"));
            assertEquals(target.url() + "/buy", logged.getJSONObject("properties").getString("url"));
            assertEquals(1, logged.getJSONObject("properties").getInt("code"));

            // With the warehouse failing, a post straight to the log URL fails. After 300 ms there
            // are still only 2 log requests, the earlier log and this post, so a failed request to
            // the log endpoint is not logged again.
            warehouse.status = 503;
            assertEquals("error", post(warehouse.url() + "/dw/log", new JSONObject()).getType());
            Thread.sleep(300);
            assertEquals(2, warehouse.requestsTo("/dw/log").size());
        } finally {
            // Puts the shared warehouse back to success for any later test, even if an assertion
            // above failed.
            warehouse.status = 200;
        }
    }
}
