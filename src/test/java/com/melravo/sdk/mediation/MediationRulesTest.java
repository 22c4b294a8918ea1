/*
 * Tests the rules the mediation flow rests on, without a server. They cover ConditionEvaluator
 * operators and parse errors, AdHelper retry delays per AdError under default settings, and
 * ErrorReporter's log output plus its queued event. Every condition is evaluated against one fixed
 * parameter set built by matches.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The rules the mediation flow rests on: rule conditions, retry delays and error reports. */
@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {

    /**
     * Builds params with placement "b", apiLevel 30 as an int and limitedAdTracking false. It then
     * asks whether the single condition holds for them.
     */
    private static boolean matches(String condition) {
        MediationRequestParams.RequestParams params = new MediationRequestParams.RequestParams();
        params.put("placement", "b");
        params.put("apiLevel", 30);
        params.put("limitedAdTracking", Boolean.FALSE);
        return ConditionEvaluator.getInstance().matchesAll(params, Collections.singletonList(condition));
    }

    @Test
    public void conditionOperators() {
        // String operands compare by order: "b" > "a" holds, while "b" > "b" does not.
        assertTrue(matches("placement > a"));
        assertFalse(matches("placement > b"));
        assertTrue(matches("placement < c"));
        assertFalse(matches("placement < b"));
        assertTrue(matches("placement == b"));
        // The word forms gt, lt and eq act like the symbols on numbers. Against 30, "gt 29" holds
        // and "lt 30" does not.
        assertTrue(matches("apiLevel gt 29"));
        assertFalse(matches("apiLevel lt 30"));
        assertTrue(matches("apiLevel eq 30"));
        assertTrue(matches("placement in ['a', 'b']"));
        // A condition on a key missing from params evaluates to false rather than throwing.
        assertFalse(matches("country == US"));
        // The Boolean.FALSE parameter matches the literal false.
        assertTrue(matches("limitedAdTracking == false"));
        // Blank and whitespace-only conditions are skipped, so even an empty parameter set matches
        // them all.
        assertTrue(ConditionEvaluator.getInstance().matchesAll(new MediationRequestParams.RequestParams(), Arrays.asList("", " ")));
    }

    @Test
    public void unparsableConditionIsARuleError() {
        // These are a missing operator and operand, a missing operand, and an unknown operator.
        // fail throws AssertionError, an Error rather than an Exception, so the catch below cannot
        // swallow it.
        for (String condition : new String[] {"placement", "placement ==", "placement like b"}) {
            try {
                matches(condition);
                fail(condition);
            } catch (Exception e) {
                assertTrue(condition, e instanceof RuleParseException);
            }
        }
    }

    @Test
    public void retryDelayFollowsTheError() {
        AppMediationSettings settings = new AppMediationSettings();
        // Each expected value is the delay under a freshly built AppMediationSettings, so a change
        // to its defaults shows up here.
        assertEquals(10800, AdHelper.getRetryDelaySeconds(AdError.DISABLED, settings));
        assertEquals(30, AdHelper.getRetryDelaySeconds(AdError.NETWORK_ERROR, settings));
        assertEquals(300, AdHelper.getRetryDelaySeconds(AdError.NO_FILL, settings));
        assertEquals(600, AdHelper.getRetryDelaySeconds(AdError.TIMEOUT, settings));
    }

    @Test
    public void errorReportCarriesTheRecentLogs() {
        // Attaches an application context first, since the error event is queued through
        // EventsSender.
        EventsSender.attachContext(RuntimeEnvironment.getApplication());
        ErrorReporter.getInstance().log("opened the shop");
        ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException("no shop"));
        // The logged message carries the exception text, then a "Logs:" section where each earlier
        // log() call appears prefixed with "LOG: ".
        assertTrue(ShadowLog.getLogsForTag("PamSDK").stream()
                .anyMatch(log -> log.msg.contains("no shop") && log.msg.contains("\nLogs:\n") && log.msg.contains("LOG: opened the shop")));
        // Reads the queue directly, before any send. The queued event's text carries the exception
        // key.
        assertTrue(EventsSender.getInstance().eventQueue.stream().anyMatch(event -> event.toString().contains("ILLEGAL_STATE")));
    }
}
