/*
 * A placement state passed through AdsListener.onStateChanged. AdsManager sends UNAVAILABLE when
 * an ad reports onNoLongerAvailable.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdState implements Proguard.Keep {
    UNAVAILABLE
}
