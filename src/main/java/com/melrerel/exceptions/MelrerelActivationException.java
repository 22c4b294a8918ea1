/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package com.melrerel.exceptions;

public class MelrerelActivationException extends RuntimeException {

	public MelrerelActivationException(String message) {
		super(message);
	}
}
