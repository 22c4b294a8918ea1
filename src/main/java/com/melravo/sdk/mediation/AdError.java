/*
 * Reasons an ad can fail to load or show. It is kept whole by the shrinker, so constant names such
 * as those logged through error.name() stay as written.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdError implements Proguard.Keep {
    DISABLED,
    INTERNAL_ERROR,
    INVALID_REQUEST,
    NETWORK_ERROR,
    NOT_CONFIGURED,
    NO_FILL,
    SERVER_ERROR,
    SHOW_FAILED,
    TIMEOUT,
    UNKNOWN
}
