/*
 * Closes an HttpURLConnection if one is given, and ignores null, so finally blocks can call it
 * even when the connection was never opened.
 */
package com.melravo.sdk.common;

import java.net.HttpURLConnection;

public final class ConnectionUtils {
    private ConnectionUtils() {
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
