/*
 * Unchecked exception carrying only a message; it needs no throws clause.
 */
package com.melrerel.exceptions;

public class MelrerelClientException extends RuntimeException {

	public MelrerelClientException(String message) {
		super(message);
	}
}
