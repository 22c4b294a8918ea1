/*
 * Small null-tolerant string helpers.
 */
package com.melravo.sdk.common;

public class StringUtils {

    /**
     * Each part is followed by the delimiter, including the last: ['a','b'] with ',' gives 'a,b,'.
     */
    public static String join(String[] strings, String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (String part : strings) {
            builder.append(part).append(delimiter);
        }
        return builder.toString();
    }

    public static boolean isEmpty(String str) {
        return str == null ? true : "".equals(str);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
