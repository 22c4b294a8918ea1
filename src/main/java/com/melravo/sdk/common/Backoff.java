/*
 * Tracks an exponential retry delay. The constructor bounds are seconds, and each increaseDelay()
 * restarts the clock and doubles the delay up to the maximum. isReady() compares the clock with
 * the start time plus the delay in milliseconds, so it is true before the first increase.
 */
package com.melravo.sdk.common;

public class Backoff {

    private final long minDelay;
    private final long maxDelay;
    private long delay;
    private long startTime;

    public Backoff(int minDelaySec, int maxDelaySec) {
        minDelay = minDelaySec;
        maxDelay = maxDelaySec;
        delay = 0;
    }

    public boolean isReady() {
        return System.currentTimeMillis() >= getNextAttemptTime();
    }

    public long getNextAttemptTime() {
        return startTime + delay * 1000;
    }

    public long getRemainingTime() {
        return Math.max(0, getNextAttemptTime() - System.currentTimeMillis());
    }

    /**
     * With bounds 5 and 60 the delays run 5, 10, 20, 40, 60, 60. A negative product from overflow
     * is clamped to the maximum.
     */
    public void increaseDelay() {
        startTime = System.currentTimeMillis();
        if (delay == 0) {
            delay = minDelay;
        } else if (delay < maxDelay) {
            delay *= 2;
            if (delay < 0) {
                delay = maxDelay;
            } else {
                delay = Math.min(delay, maxDelay);
            }
        }
    }

    public void reset() {
        delay = 0;
        startTime = 0;
    }

}
