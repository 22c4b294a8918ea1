/*
 * Schedules one Runnable per start on a timer shared by all helpers, and lets cancel tell whether
 * the task was stopped in time, had already run, or was never started. pending and timedOut are
 * guarded by the helper's monitor, which the timer task also takes.
 */
package com.melravo.sdk.providers.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once after the timeout on a background timer thread, unless cancelled first. A
 * negative timeout disables it.
 */
public class TimeoutHelper {

    public enum CancelResult {
        CANCELLED,
        ALREADY_TIMED_OUT,
        NOT_STARTED
    }

    /**
     * A daemon timer, so it does not keep the process alive; its single thread runs every helper's
     * tasks in turn.
     */
    private static final Timer timer = new Timer("pam-timeouts", true);

    protected final long timeoutMillis;
    private TimerTask pending;
    private boolean timedOut;

    public TimeoutHelper(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Drops any pending task of this helper, then schedules the new one. */
    public synchronized void start(final Runnable onTimeout) {
        if (pending != null) {
            pending.cancel();
        }
        timedOut = false;
        pending = null;
        // Checked first because Timer.schedule throws IllegalArgumentException on a negative
        // delay; a delay of 0 runs as soon as the timer thread can.
        if (timeoutMillis < 0) {
            return;
        }
        pending = new TimerTask() {
            @Override
            public void run() {
                synchronized (TimeoutHelper.this) {
                    // A task that was cancelled or replaced by a later start may still get here if
                    // it was already due; it is no longer pending, so it does nothing.
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                    timedOut = true;
                }
                // Run outside the lock, so threads calling cancel or start are not blocked while
                // the callback runs.
                onTimeout.run();
            }
        };
        timer.schedule(pending, timeoutMillis);
    }

    /** ALREADY_TIMED_OUT once the task has run, until the next start. */
    public synchronized CancelResult cancel() {
        if (timedOut) {
            return CancelResult.ALREADY_TIMED_OUT;
        }
        if (pending == null) {
            return CancelResult.NOT_STARTED;
        }
        pending.cancel();
        pending = null;
        return CancelResult.CANCELLED;
    }
}
