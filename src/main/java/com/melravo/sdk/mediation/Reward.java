/*
 * A reward name and amount, both kept as strings. Keep preserves the field names that Gson matches
 * to the JSON keys.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * A reward as the mediation rules configure it; parsed by Gson from the rule's "reward".
 */
public class Reward implements Proguard.Keep {
    /**
     * A shared instance with an empty name and amount. Its toString is ":".
     */
    public static final Reward EMPTY_REWARD = new Reward("", "");

    /**
     * The fields are private and have no setters. Only the constructor or Gson sets them, so
     * callers cannot change a reward.
     */
    private String name;
    /**
     * Kept as text, so an amount such as "10" stays exactly as configured and is never parsed
     * here.
     */
    private String amount;

    public Reward(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return name + ":" + amount;
    }
}
