package com.melravo.sdk.mediation;

/**
 * A rule condition that cannot be parsed or evaluated.
 */
public class RuleParseException extends Exception {
    private final String condition;

    public RuleParseException(String message, String condition) {
        super(message + condition);
        this.condition = condition;
    }

    public RuleParseException(String message, String condition, Throwable cause) {
        super(message + condition, cause);
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
