/*
 * Starts the Ogury SDK once per process and translates Ogury error codes into this SDK's failure
 * event tags and AdError values. initialize is guarded by a static flag shared by every caller,
 * while the two mapping methods are independent switches on getErrorCode() with no shared state. A
 * Throwable thrown while starting is passed to the error reporter and not rethrown.
 */
package com.melravo.sdk.providers.ogury;

import android.content.Context;

import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

public class OguryHelper {

    /**
     * Static, so one flag covers every caller in the process and is never reset in this class.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    static void initialize(Context context, String assetKey) {
        try {
            // getAndSet claims the flag before start runs, so concurrent callers see true and
            // skip; if start then throws, the flag stays set and a later call does not retry.
            if (!initialized.getAndSet(true)) {
                OguryConfiguration configuration =
                        new OguryConfiguration.Builder(context, assetKey)
                                .build();

                Ogury.start(configuration);
                Logger.logDebug("Ogury initialized");
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    // Maps an Ogury error code to the failure event tag ("OF" load failure, "OFS" show failure)
    static String errorCodeToTag(OguryError error) {
        // Codes not listed here, such as 2002, 2004 and 2006, give "unknown" even though toAdError
        // maps them; for example 2008 gives "OF" and 2009 gives "OFS".
        switch (error.getErrorCode()) {

            case 2000:
            case 2001:
                return "OF";

            case 2003:
            case 2005:
            case 2007:
                return "OFS";

            case 2008:
                return "OF";

            case 2009:
                return "OFS";

            default:
                return "unknown";
        }
    }

    static AdError toAdError(OguryError e) {
        // Several codes share a result: 2004 and 2006 both give NOT_CONFIGURED, 2002 and 2007 both
        // give INTERNAL_ERROR, and any unlisted code gives UNKNOWN.
        switch (e.getErrorCode()) {
            case 0:
                return AdError.NETWORK_ERROR;

            case 2000:
                return AdError.UNKNOWN;

            case 2001:
                return AdError.DISABLED;

            case 2002:
                return AdError.INTERNAL_ERROR;

            case 2003:
                return AdError.TIMEOUT;

            case 2004:
                return AdError.NOT_CONFIGURED;

            case 2005:
                return AdError.SERVER_ERROR;

            case 2006:
                return AdError.NOT_CONFIGURED;

            case 2007:
                return AdError.INTERNAL_ERROR;

            case 2008:
                return AdError.NO_FILL;

            case 2009:
                return AdError.SHOW_FAILED;

            default:
                return AdError.UNKNOWN;
        }
    }
}
