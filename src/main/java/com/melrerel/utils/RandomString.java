/*
 * Builds 16-character random strings from 62 letters and digits, using one shared SecureRandom.
 */
package com.melrerel.utils;

import java.security.SecureRandom;

/**
 * A random nonce of letters and digits.
 */
public class RandomString {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String getString() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			// nextInt(62) picks each character uniformly, which gives about 16 × 5.95 ≈ 95 bits of
			// randomness per string.
			sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return sb.toString();
	}
}
