/*
 * Converts a Serializable value to a single-line string using Java serialization followed by
 * Base64.
 */
package com.melrerel.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable value (such as a list of strings) into one string for the preferences.
 */
public class ObjectSerializer {

	public static String serialize(Serializable value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes it before the bytes are read, and NO_WRAP keeps the encoded
		// text on one line so it can be stored as a preference value.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
