/*
 * Unchecked exception carrying only a message, so no throws clause is needed.
 */
package com.melrerel.exceptions;

public class MelrerelRegistrationException extends RuntimeException {

	public MelrerelRegistrationException(String message) {
		super(message);
	}
}
