/*
 * Development mode is a compile-time constant here, so isEnabled always returns false and any code
 * guarded by it stays inactive.
 */
package com.melravo.sdk.common;

/**
 * Development mode: strict mode on, failed assertions throw. Off in release builds.
 */
public final class DevMode {
    private static final boolean ENABLED = false;

    private DevMode() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }
}
