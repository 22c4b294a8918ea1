/*
 * Unchecked exception carrying only a message, with no extra fields.
 */
package com.melrerel.exceptions;

public class MelrerelException extends RuntimeException {

	public MelrerelException(String message) {
		super(message);
	}
}
