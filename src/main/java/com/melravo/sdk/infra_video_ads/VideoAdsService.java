/*
 * getPlacementsJson builds the placements URL from the trimmed base and the encoded names, sets
 * the timeouts, adds the bearer header when a token is set, and reads the body from the input or
 * error stream. Failures become VideoAdsException in both cases, and the connection is always
 * disconnected. The token field is volatile, so a token set on another thread is used by the next
 * request.
 */
package com.melravo.sdk.infra_video_ads;

import androidx.annotation.WorkerThread;

import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the video-ads service: GET {base}/placements?names=a,b with the JWT as a bearer token.
 */
public class VideoAdsService {
    private final String baseUrl;
    /**
     * A null token means requests go out with no Authorization header.
     */
    private volatile String jwtToken;

    public VideoAdsService(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    /** The placements' JSON as the service sends it; a non-2xx answer throws with its status. */
    @WorkerThread
    public String getPlacementsJson(String[] placementNames) throws VideoAdsException {
        HttpURLConnection connection = null;
        try {
            // The names are joined with commas and then encoded as a whole, so the commas reach
            // the server as %2C. For example, {"a b", "c"} becomes "a+b%2Cc".
            String names = URLEncoder.encode(StringUtils.join(placementNames, ","), "UTF-8");
            connection = (HttpURLConnection) new URL(baseUrl + "/placements?names=" + names).openConnection();
            // Connecting may take up to 10 s and each read up to 30 s. Going past either throws
            // SocketTimeoutException, an IOException, which is reported as status 0.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (jwtToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + jwtToken);
            }
            // getResponseCode sends the request, so the headers must all be set before this line.
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // The error stream can be null when there is no body, and read then returns "".
            String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                // When the error body is empty, the reason phrase of the status line becomes the
                // message instead.
                throw new VideoAdsException(status, body.isEmpty() ? connection.getResponseMessage() : body);
            }
            return body;
        } catch (IOException e) {
            // VideoAdsException is not an IOException, so the one thrown above passes through with
            // its real status. Only network and stream failures get status 0.
            throw new VideoAdsException(0, e.getMessage());
        } finally {
            // Runs on success and on both failure paths, and tolerates a connection that was never
            // opened.
            ConnectionUtils.disconnect(connection);
        }
    }

    /**
     * try-with-resources closes the stream even if reading fails. Bytes are always decoded as
     * UTF-8, whatever the response declares.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
