/*
 * Empty marker interfaces with no methods. Classes implement them only so that the shrinker keep
 * rules can match them.
 */
package com.melravo.sdk.common;

/**
 * Marker interfaces for the shrinker rules: a Keep class is kept whole, a KeepMethods class keeps
 * its methods.
 */
public final class Proguard {
    private Proguard() {
    }

    public interface Keep {
    }

    public interface KeepMethods {
    }
}
