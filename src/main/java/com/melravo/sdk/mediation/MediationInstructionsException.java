/*
 * Keeps the raw body that failed to parse next to the cause, so the text can be logged or
 * reported. badFile separates bodies that are not JSON at all from JSON that did not fit the
 * expected structure.
 */
package com.melravo.sdk.mediation;

/**
 * The fetched mediation instructions could not be parsed. Unchecked, since fetchInstructions
 * declares only IOException.
 */
public class MediationInstructionsException extends RuntimeException {
    /**
     * Stored as received and not shortened, so it can be as large as the fetched body.
     */
    private final String rawInstructions;
    private final boolean badFile;

    /**
     * The cause is passed to super, so it appears in the stack trace and in getCause.
     */
    public MediationInstructionsException(String message, String rawInstructions, Throwable cause, boolean badFile) {
        super(message, cause);
        this.rawInstructions = rawInstructions;
        this.badFile = badFile;
    }

    public String getRawInstructions() {
        return rawInstructions;
    }

    /** True when the body is not valid JSON. */
    public boolean isBadFile() {
        return badFile;
    }
}
