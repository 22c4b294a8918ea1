/*
 * Captures the wall-clock start time when the session is created. duration reports the
 * milliseconds elapsed since then, with the name as an optional prefix.
 */
package com.melravo.sdk.common;

/**
 * Times one step of the integration test.
 */
public final class TestSession {
    private final String name;
    /**
     * The field initializer runs at construction, so timing starts when begin or beginNamed is
     * called.
     */
    private final long start = System.currentTimeMillis();

    private TestSession(String name) {
        this.name = name;
    }

    public static TestSession begin() {
        return new TestSession("");
    }

    public static TestSession beginNamed(String name) {
        return new TestSession(name);
    }

    /** The time since the session began, readable, e.g. "took 1234 ms". */
    public String duration() {
        // beginNamed("load") read after 1234 ms gives "load took 1234 ms ", with a trailing space.
        // An empty name drops the prefix. Changes to the system clock skew the result.
        return (name.isEmpty() ? "" : name + " ") + "took " + TimeUtil.millisSince(start) + " ms ";
    }
}
