/*
 * Formats string maps and collections as newline-separated text by copying them into string arrays
 * and passing those to StringUtils.join.
 */
package com.melravo.sdk.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** "key=value" pairs, one a line. */
    public static String mapToString(Map<String, String> map) {
        // The list is sized to the entry count up front. Lines follow the map's own iteration
        // order, so {a=1, b=2} gives "a=1\nb=2" only when the map iterates in that order.
        List<String> lines = new ArrayList<>(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            lines.add(entry.getKey() + "=" + entry.getValue());
        }
        return StringUtils.join(lines.toArray(new String[0]), "\n");
    }

    /** The items, one a line. */
    public static String collectionToString(Collection<String> items) {
        return StringUtils.join(items.toArray(new String[0]), "\n");
    }
}
