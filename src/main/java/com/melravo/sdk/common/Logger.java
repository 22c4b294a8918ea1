/*
 * Static wrapper around android.util.Log that prefixes each line with the thread and the calling
 * class and method. Two flags decide what prints, and both are initialised from
 * SdkConfig.isDebugLogging at class load. verbose gates debug, info, verbose and enter/exit lines,
 * and enabled gates API and callback lines, while warnings and errors always print. Assertions
 * throw in dev mode and are sent to ErrorReporter otherwise.
 */
package com.melravo.sdk.common;

import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class Logger {
    private static boolean enabled = SdkConfig.isDebugLogging();
    private static boolean verbose = SdkConfig.isDebugLogging();
    public static String tag = "PamSDK";
    private static Method stackTraceMethod;
    private final static String className = Logger.class.getName();

    static {
        try {
            // The caller lookup uses this reflective handle. If it cannot be obtained,
            // getCallerName catches the resulting exception and returns an empty name.
            stackTraceMethod = Throwable.class.getDeclaredMethod("getStackTrace");
            stackTraceMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void assertNeverHappens() {
        assertFail("Should never happen.");
    }

    /**
     * Changes only the enabled flag, so it affects logApiCall and logCallback but none of the
     * verbose-gated methods.
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void logError(String message) {
        logError(message, null);
    }

    /**
     * @return
     * true = should print
     * false = should not print
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void logExit() {
        if (verbose) {
            logExit(null);
        }
    }

    public static void logEnter(@Nullable String msg) {
        if (!verbose) {
            return;
        }
        if (msg == null) {
            msg = "";
        }
        Log.d(tag, getCallerPrefix() + "ENTERED. " + msg);
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void logWarning(String message) {
        logWarning(message, null);
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            String assertionFailed = "Assertion failed";
            assertFail(getCallerPrefix() + assertionFailed);
        }
    }

    /**
     * With DevMode on, the error is logged and an AssertionError is thrown to the caller.
     * Otherwise nothing is thrown, and the message is reported with an AssertionError attached.
     */
    public static void assertFail(String message) {
        boolean debug = DevMode.isEnabled();
        if (debug) {
            logError(getCallerPrefix() + "ASSERTION: " + message);
            throw new AssertionError(message);
        } else {
            ErrorReporter.getInstance().reportExceptionWithMessage(HandledExceptionKeys.UNEXPECTED_EXCEPTION, message, new AssertionError(message));
        }
    }

    public static void logInfo(String message, @Nullable Throwable e) {
        if (!verbose) {
            return;
        }
        Log.i(tag, getCallerPrefix() + message, e);
    }

    /**
     * Prints regardless of both flags.
     */
    public static void logWarning(String message, @Nullable Throwable e) {
        Log.w(tag, getCallerPrefix() + message, e);
    }

    public static void assertTrueWithMessage(boolean condition, String message) {
        if (!condition) {
            String assertionFailed = "Assertion failed: ";
            assertFail(getCallerPrefix() + assertionFailed + message);
        }
    }

    public static void logInfo(String message) {
        logInfo(message, null);
    }
    public static void logExit(@Nullable String msg) {
        if (!verbose) {
            return;
        }
        if (msg == null) {
            msg = "";
        }
        Log.d(tag, getCallerPrefix() + "EXITED. " + msg);
    }

    public static void logApiCall(String apiClass, String... params) {
        logWithParams("API", apiClass, params);
    }

    /**
     * Produces text such as '[main] Foo->bar ' with a trailing space before the message.
     */
    private static String getCallerPrefix() {
        return "[" + Thread.currentThread().getName() + "] " + getCallerName()
                + " ";
    }

    /**
     * Params are read as key/value pairs: ('API', 'Ads', 'id', '7', 'ok', 'true') logs 'API: Ads:
     * id=7 ok=true', and no params give 'API: Ads()'. An odd count fails the assertion, and the
     * last unpaired value is left out by the loop bound.
     */
    private static void logWithParams(String prefix, String apiClass, String... params) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(": ").append(apiClass);
        if (params != null && params.length > 0) {
            int rem = params.length % 2;
            assertTrue(rem == 0);
            sb.append(":");
            for (int i = 0; i + 1 < params.length; i += 2) {
                sb.append(" ").append(params[i]).append("=")
                        .append(params[i + 1]);
            }
        } else {
            sb.append("()");
        }
        Log.i(tag, sb.toString());
    }

    public static void logEnter() {
        if (verbose) {
            logEnter(null);
        }
    }

    public static void logCallback(String className, String... params) {
        logWithParams("CALLBACK", className, params);
    }

    public static void logError(String message, @Nullable Throwable e) {
        Log.e(tag, getCallerPrefix() + message, e);
    }

    /**
     * Scans a fresh stack trace starting at index 3, then skips any further Logger frames. It
     * returns the first other frame as 'SimpleClass->method', or an empty string when none is
     * found or the lookup fails.
     */
    public static String getCallerName() {
        try {
            final StackTraceElement[] ste = (StackTraceElement[]) stackTraceMethod
                    .invoke(new Throwable());
            final int len = ste.length;
            for (int i = 3; i < len; i++) {
                final StackTraceElement element = ste[i];
                final String callerClass = element.getClassName();
                if (!callerClass.equals(className)) {
                    final String shortName = callerClass.substring(callerClass
                            .lastIndexOf('.') + 1);
                    return shortName + "->" + element.getMethodName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logVerbose(String message) {
        if (!verbose) {
            return;
        }
        Log.v(tag, getCallerPrefix() + message);
    }

    public static void logDebug(String message) {
        logDebug(message, null);
    }

    public static void logDebug(String message, @Nullable Throwable e) {
        if (!verbose) {
            return;
        }
        Log.d(tag, getCallerPrefix() + message, e);
    }

}
