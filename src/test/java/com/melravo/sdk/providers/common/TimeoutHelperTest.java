package com.melravo.sdk.providers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The timers the adapters' load, show and ironSource load waits rest on. */
public class TimeoutHelperTest {

    @Test
    public void cancelTellsWhetherTheTimeoutAlreadyFired() throws Exception {
        TimeoutHelper helper = new TimeoutHelper(20);
        assertEquals(TimeoutHelper.CancelResult.NOT_STARTED, helper.cancel());
        CountDownLatch fired = new CountDownLatch(1);
        helper.start(fired::countDown);
        fired.await(5, TimeUnit.SECONDS);
        assertEquals(TimeoutHelper.CancelResult.ALREADY_TIMED_OUT, helper.cancel());
        assertEquals(TimeoutHelper.CancelResult.ALREADY_TIMED_OUT, helper.cancel());

        helper.start(() -> { throw new AssertionError("a cancelled timeout ran"); });
        assertEquals(TimeoutHelper.CancelResult.CANCELLED, helper.cancel());
        Thread.sleep(60);
        assertEquals(TimeoutHelper.CancelResult.NOT_STARTED, helper.cancel());

        TimeoutHelper disabled = new TimeoutHelper(-1);
        disabled.start(() -> { throw new AssertionError("a disabled timeout ran"); });
        assertEquals(TimeoutHelper.CancelResult.NOT_STARTED, disabled.cancel());
    }

    @Test
    public void waitForStateReturnsTheStateReachedOrNullOnTimeout() throws Exception {
        PlacementStateTracker tracker = new PlacementStateTracker();
        tracker.setState("IS:i:1", PlacementStateTracker.State.LOADING);
        new Thread(() -> {
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            tracker.setState("IS:i:1", PlacementStateTracker.State.READY);
        }).start();
        assertEquals(PlacementStateTracker.State.READY, tracker.waitForState("IS:i:1", 5000, PlacementStateTracker.State.READY, PlacementStateTracker.State.NO_FILL));
        assertNull(tracker.waitForState("IS:i:2", 30, PlacementStateTracker.State.READY));
        assertNull(tracker.waitForState("IS:i:1", 0, PlacementStateTracker.State.NO_FILL));
        assertEquals(PlacementStateTracker.State.READY, tracker.waitForState("IS:i:1", 0, PlacementStateTracker.State.READY));
    }
}
