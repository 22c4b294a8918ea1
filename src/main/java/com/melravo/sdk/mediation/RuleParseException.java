/*
 * Exception whose message is the given message followed directly by the condition, so ("bad
 * condition: ", "x > 1") gives "bad condition: x > 1".
 */
package com.melravo.sdk.mediation;

/**
 * A rule condition that cannot be parsed or evaluated; the message ends with the condition.
 */
public class RuleParseException extends Exception {

    public RuleParseException(String message, String condition) {
        super(message + condition);
    }

    public RuleParseException(String message, String condition, Throwable cause) {
        super(message + condition, cause);
    }
}
