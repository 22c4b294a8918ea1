/*
 * Reads a library's public static VERSION_NAME by reflection. It returns "unknown" if the class is
 * null, the field is missing or unreadable, or its value is null.
 */
package com.melravo.sdk.providers.common;

import java.lang.reflect.Field;

public class SdkVersionReader {
    public static String readVersionName(Class<?> sdkBuildVersionClass) {
        String versionName;
        try {
            Field field = sdkBuildVersionClass.getField("VERSION_NAME");
            Object result = field.get(null);
            versionName = result.toString();
        } catch (Throwable ignored) {
            versionName = "unknown";
        }
        return versionName;
    }
}
