/*
 * A checked exception that carries a status code next to the message. VideoAdsService throws it
 * with 0 for I/O failures and with the HTTP status for answers outside 2xx.
 */
package com.melravo.sdk.infra_video_ads;

/**
 * A failed request to the video-ads service: the HTTP status, or 0 when no answer came.
 */
public class VideoAdsException extends Exception {
    private final int statusCode;

    public VideoAdsException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
