/*
 * Runs a listener call on the main thread through AndroidUtils.runOnMainThread; adapters wrap each
 * AdListener call in a Call, and any Throwable it raises, Errors included, goes to ErrorReporter
 * instead of the code that posted it.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.AdListener;

/**
 * Calls an ad's listener on the main thread, reporting rather than throwing what it throws, as
 * the adapters' contract asks.
 */
public final class MainThreadCalls {

    public interface Call {
        void to(AdListener listener);
    }

    private MainThreadCalls() {
    }

    public static void post(final AdListener listener, final Call call) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is the one passed at post time, not one set later; if it was
                    // null, the call is dropped without notice.
                    if (listener != null) {
                        call.to(listener);
                    }
                } catch (Throwable t) {
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                }
            }
        });
    }
}
