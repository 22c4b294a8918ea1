/*
 * Switches that are fixed at build time are methods returning constants. Only the server URL is
 * read at run time, from a system property.
 */
package com.melravo.sdk.common;

/**
 * Build and run-time switches. The server URL setting points the SDK at another server than the
 * built-in one: the system property "pam.server.url" (for example a server on this machine).
 */
public final class SdkConfig {
    private static final String SERVER_URL_PROPERTY = "pam.server.url";

    private SdkConfig() {
    }

    /**
     * Always false, so debug-only logging never runs.
     */
    public static boolean isDebugLogging() {
        return false;
    }

    /**
     * True only when the property is set to a value that StringUtils.isEmpty does not treat as
     * empty.
     */
    public static boolean hasServerUrlOverride() {
        return !StringUtils.isEmpty(getServerUrlOverride());
    }

    /**
     * The property is read on every call, so setting it later takes effect on the next call.
     * Returns null when it is unset.
     */
    public static String getServerUrlOverride() {
        return System.getProperty(SERVER_URL_PROPERTY);
    }

    /** When false, pending events are kept instead of sent. */
    public static boolean isSendingAllowed() {
        return true;
    }

    /** When true, the cached mediation instructions are dropped before every fetch. */
    public static boolean isDebugMode() {
        return false;
    }
}
