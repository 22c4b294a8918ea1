/*
 * Builds random strings by drawing each character on its own and uniformly from the chosen
 * alphabet, using one shared SecureRandom.
 */
package com.melravo.sdk.common;

import java.security.SecureRandom;

/**
 * Random strings over an alphabet.
 */
public final class StringGenerator {
    private static final SecureRandom random = new SecureRandom();

    public enum AlphaBet {
        /**
         * 62 characters: upper- and lower-case letters and digits.
         */
        ALPHANUMERIC("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");

        private final String letters;

        AlphaBet(String letters) {
            this.letters = letters;
        }
    }

    private StringGenerator() {
    }

    /**
     * Length 0 gives an empty string, and a negative length throws from the StringBuilder
     * constructor. For length 8, each of the 8 characters is one of 62, which makes 62^8 possible
     * strings.
     */
    public static String a(AlphaBet alphaBet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphaBet.letters.charAt(random.nextInt(alphaBet.letters.length())));
        }
        return sb.toString();
    }
}
