/*
 * A value object whose equality and hash use network, appId and unitId. Objects.equals and
 * Objects.hash let null ids compare and hash without throwing.
 */
package com.melravo.sdk.mediation;

import java.util.Objects;

/**
 * One ad unit of a network. Compared by value: the provider registry keys its adapters by it.
 */
public class AdUnit {
    /**
     * The fields are mutable and package-private. Changing one while the unit is a map key changes
     * its hash and makes the entry unreachable.
     */
    AdNetworkType network;
    String appId;
    String unitId;

    AdUnit(AdNetworkType network, String appId, String unitId) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdUnit)) return false;
        AdUnit other = (AdUnit) o;
        return network == other.network && Objects.equals(appId, other.appId) && Objects.equals(unitId, other.unitId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(network, appId, unitId);
    }

    @Override
    public String toString() {
        // The enum name, app id and unit id joined by colons. A null id prints as "null".
        return network + ":" + appId + ":" + unitId;
    }
}
