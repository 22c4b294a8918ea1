/*
 * An unchecked exception built from either a message or a cause, so callers need not declare it.
 */
package com.melravo.sdk.mediation;

/**
 * The mediation instructions cannot serve a request.
 */
public class MediationException extends RuntimeException {

    public MediationException(MediationInstructions instructions, String message) {
        super(message);
    }

    public MediationException(MediationInstructions instructions, Throwable cause) {
        super(cause);
    }
}
