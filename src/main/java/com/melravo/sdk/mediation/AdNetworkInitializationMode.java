/*
 * A plain two-constant enum with no fields, so code reads it by comparing constants.
 */
package com.melravo.sdk.mediation;

/**
 * When an adapter starts its network's SDK: as the adapter is built, or on its first load.
 */
public enum AdNetworkInitializationMode {
    INIT_AD_NETWORKS_ON_CONSTRUCTION,
    INIT_AD_NETWORKS_ON_FIRST_LOAD
}
