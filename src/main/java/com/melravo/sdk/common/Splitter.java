/*
 * Splitter is immutable: on, trimResults and omitEmptyStrings each return a new instance with one
 * option changed, and splitToList does the splitting. A configured instance can be shared and
 * reused.
 */
package com.melravo.sdk.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Splits text on a separator, optionally trimming the parts and leaving out empty ones.
 */
public final class Splitter {
    private final String separator;
    private final boolean trim;
    private final boolean omitEmpty;

    private Splitter(String separator, boolean trim, boolean omitEmpty) {
        this.separator = separator;
        this.trim = trim;
        this.omitEmpty = omitEmpty;
    }

    /**
     * The separator is matched as literal text, not as a regular expression.
     */
    public static Splitter on(String separator) {
        return new Splitter(separator, false, false);
    }

    /**
     * The original instance is left unchanged, so a base splitter can be refined in several ways.
     */
    public Splitter trimResults() {
        return new Splitter(separator, true, omitEmpty);
    }

    public Splitter omitEmptyStrings() {
        return new Splitter(separator, trim, true);
    }

    public List<String> splitToList(CharSequence text) {
        List<String> parts = new ArrayList<>();
        // Pattern.quote makes separators such as "." or "|" match literally. The limit -1 keeps
        // trailing empty parts, so "a,,b," on "," gives ["a", "", "b", ""], and ["a", "b"] with
        // omitEmptyStrings.
        for (String part : text.toString().split(Pattern.quote(separator), -1)) {
            if (trim) {
                part = part.trim();
            }
            // Trimming runs first, so with both options a part of only spaces counts as empty and
            // is dropped.
            if (!(omitEmpty && part.isEmpty())) {
                parts.add(part);
            }
        }
        return parts;
    }
}
