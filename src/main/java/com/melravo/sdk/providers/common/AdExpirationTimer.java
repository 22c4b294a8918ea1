/*
 * Marks a loaded ad as expired after a fixed delay. scheduleExpiration starts a Timer that runs
 * ExpirationTask once after expirationMillis. The task logs the expiry and posts
 * ExpirationNotifier to the main thread, which calls the listener's onNoLongerAvailable.
 * cancelExpiration stops both the pending task and the timer.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdListener;

import java.util.Timer;
import java.util.TimerTask;

public class AdExpirationTimer {

    private final long expirationMillis;
    private TimerTask timerTask;
    private Timer expirationTimer;

    public AdExpirationTimer(long expirationMillis) {
        this.expirationMillis = expirationMillis;
    }

    public void scheduleExpiration(final AdListener listener, final String adName) {
        // A zero or negative delay disables expiration and leaves both fields null.
        if (expirationMillis <= 0) {
            return;
        }

        this.timerTask = new ExpirationTask(adName, listener);
        // Each call starts a new Timer with its own named thread, which cancelExpiration ends.
        this.expirationTimer = new Timer(adName + " ad_expiration");
        this.expirationTimer.schedule(this.timerTask, expirationMillis);
    }

    public void cancelExpiration() {
        // These checks cover a cancel before any schedule or after a disabled one. Timer.cancel
        // also lets the timer's thread end.
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
        if (this.expirationTimer != null) {
            this.expirationTimer.cancel();
        }
    }

    static class ExpirationTask extends TimerTask {
        final String adName;
        final AdListener listener;

        ExpirationTask(String adName, AdListener listener) {
            this.adName = adName;
            this.listener = listener;
        }

        @Override
        public void run() {
            Logger.logDebug(adName + " ad expired.");
            // This runs on the timer thread, so the listener call is handed to the main thread.
            if (listener != null) {
                AndroidUtils.runOnMainThread(new ExpirationNotifier(this));
            }
        }

        static class ExpirationNotifier implements Runnable {
            final ExpirationTask task;

            ExpirationNotifier(ExpirationTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.listener.onNoLongerAvailable();
            }
        }

    }
}
