package com.melravo.sdk.mediation;

/**
 * The mediation instructions cannot serve a request; the instructions are kept for diagnostics.
 */
public class MediationException extends RuntimeException {
    private final MediationInstructions instructions;

    public MediationException(MediationInstructions instructions, String message) {
        super(message);
        this.instructions = instructions;
    }

    public MediationException(MediationInstructions instructions, Throwable cause) {
        super(cause);
        this.instructions = instructions;
    }

    public MediationInstructions getInstructions() {
        return instructions;
    }
}
