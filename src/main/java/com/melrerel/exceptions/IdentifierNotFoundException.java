/*
 * Checked exception that carries the resource type and name and appends them to its message, so a
 * message "missing" becomes "missing: layout/inbox_layout".
 */
package com.melrerel.exceptions;

/**
 * A resource the SDK needs is missing: its type ("layout", "id", ...) and name.
 */
public class IdentifierNotFoundException extends Exception {

	public final String type;
	public final String id;

	public IdentifierNotFoundException(String message, String type, String id) {
		super(message + ": " + type + "/" + id);
		this.type = type;
		this.id = id;
	}
}
