/*
 * Fetches the mediation instructions over HTTP and keeps the last response body plus its cache
 * metadata (expiry time and ETag) in two files under the given directory. fetch() serves a
 * non-expired cached body without any network call. Otherwise it sends a request, made conditional
 * with If-None-Match when an ETag is stored, and treats 200 and 304 as success. It then rewrites
 * the cache, or falls back to the expired cached body if the request fails. Expiry comes from the
 * max-age in Cache-Control, or in X-piq-cache-control when that header is absent.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.Build;

import androidx.annotation.WorkerThread;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.CacheEntry;
import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.ContextInitializer;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Splitter;
import com.melravo.sdk.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Downloads mediation instructions with caching support.*/
class MediationInstructionsClient {

    /**
     * The body file; it is used only together with the header file, which holds expiry and ETag.
     */
    private final String bodyCachePath;
    private final String headerCachePath;
    private final String cacheDir;


    private final int bufferSize;

    MediationInstructionsClient(String cacheDirPath, int bufferSize) {
        this.bufferSize = bufferSize;
        this.bodyCachePath = FileUtils.joinPath(cacheDirPath, "F9");
        this.headerCachePath = FileUtils.joinPath(cacheDirPath, "C9");
        this.cacheDir = cacheDirPath;
    }

    /**
     * Returns the max-age seconds, or 0 when the value is empty, has no max-age piece or has a
     * malformed one; 0 makes the entry expire at once. Example: "public, max-age=300" splits into
     * "public" and "max-age=300", then into "max-age" and "300", giving 300. Only the first
     * max-age piece is read.
     */
    private int parseMaxAge(String cache_control) {
        int val = 0;

        if(StringUtils.isEmpty(cache_control)){
            return 0;
        }

        for (String piece : Splitter.on(",").trimResults().omitEmptyStrings().splitToList(cache_control)) {
            if (piece.startsWith("max-age=")) {
                List<String> tokens = Splitter.on("=").trimResults().omitEmptyStrings().splitToList(piece);
                // A value such as "max-age=" leaves a single token once empty strings are dropped,
                // so 0 is returned.
                if (tokens.size() != 2) {
                    Logger.logWarning("wrong cache format: " + piece);
                    break;
                }
                try {
                    val = Integer.valueOf(tokens.get(1));
                } catch (NumberFormatException exception) {
                    Logger.logWarning("wrong cache format: " + piece);
                }
                break;
            }
        }

        return val;
    }

    private boolean hasCachedFiles() {
        // If only one of the two files exists the cache is ignored, not deleted.
        return FileUtils.fileExists(bodyCachePath) && FileUtils.fileExists(headerCachePath);
    }

    @WorkerThread
    public FetchResult fetch(Context context) throws IOException {

        // The external user id is URL-encoded through encodeParam; the other values are formatted
        // as they are.
        String connectionUrl  = String.format("%s/mi?appId=%s&mivc=%s&avc=%s&pid=%s&p=android&idfa=%s&pv=%s&dpv=%s&lat=%s&pc=%s&u=%s",
                AppKeyProvider.getInstance().getAppKey(context),
                Pam.getAppId(),
                "9",
                AndroidUtils.getVersionCode(context),
                AndroidUtils.getPackageName(context),
                ContextInitializer.getAdvertisingId(),
                Pam.getPamSdkVersion(),
                Build.VERSION.SDK_INT,
                ContextInitializer.isLimitedAdTracking(),
                Pam.getPrivacyConsent(context).name(),
                encodeParam(Pam.getExternalUserId()));

        Logger.logDebug("got request for: " + connectionUrl);

        CacheEntry cacheEntry = null;
        String responseBody = null;
        if(hasCachedFiles()) {
            try {
                cacheEntry = new CacheEntry(headerCachePath);
                cacheEntry.load();
                responseBody = FileUtils.readTextFile(bodyCachePath);
            } catch (IOException e) {
                Logger.logError("Could not read from cache, or cache is invalid. deleting cache.");
                deleteCache();
                cacheEntry = null;
            }
        }

        String etag = null;
        if (cacheEntry != null) {
            if (!cacheEntry.isExpired()) {
                Logger.logDebug("returning cached response.");
                // A fresh cache hit returns no headers, so callers see hasHeaders() as false.
                return new FetchResult(null, responseBody, HttpURLConnection.HTTP_OK);
            }

            if (Logger.isEnabled()) {
                long now = System.currentTimeMillis();
                long tsExpired = cacheEntry.getExpirationTs();
                Logger.logDebug(String.format(Locale.ENGLISH, "cache exists, but expired: %s now is %s (%.1f seconds ago)"
                        , tsExpired, now, (now - tsExpired) / 1000.0f));
            }

            if (cacheEntry.hasEtag()) {
                Logger.logDebug("using etag: " + cacheEntry.getEtag());
                etag = cacheEntry.getEtag();
            }
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(connectionUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The stored ETag turns this into a conditional request, letting the server answer 304
            // without a body.
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }

            int responseCode = connection.getResponseCode();
            Logger.logDebug("Got response: " + responseCode);
            boolean ok = responseCode == HttpURLConnection.HTTP_NOT_MODIFIED
                    || responseCode == HttpURLConnection.HTTP_OK;
            if (!ok) {
                throw new IOException("Got error response: " + responseCode);
            }

            // On 304, responseBody still holds the cached body, which is written back with the new
            // expiry.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // pass
            } else {
                Logger.assertTrue(responseCode == HttpURLConnection.HTTP_OK);
                byte[] buffer = new byte[bufferSize];
                responseBody = FileUtils.readStreamAsString(connection.getInputStream(), buffer);
            }

            Logger.logDebug("saving to local cache");
            // The saved ETag and expiry come from this response's headers, not from the old entry.
            writeCache(connection, responseBody);
            return new FetchResult(connection.getHeaderFields(), responseBody, responseCode);
        } catch (IOException e) {
            Logger.logWarning("Error fetching from the network: " + e.getMessage(), e);
            // A non-null body here can only be the cached one, so an expired cache is served with
            // status 200 and no headers; with no cached body the error is rethrown.
            if(responseBody == null) {
                String msg = "Failed fetching from the network, and local cache does not exist. :" + e.getMessage();
                Logger.logError("No cached version, Re-throwing the error");
                throw new IOException(msg, e);
            } else {
                Logger.logDebug("Returning a stale, valid, cached response.");
                return new FetchResult(null, responseBody, HttpURLConnection.HTTP_OK);
            }
        } finally {
            // Runs on every path through the request, including the error return and the rethrow.
            ConnectionUtils.disconnect(connection);
        }

    }

    private void deleteCache() {
        Logger.logDebug("deleting cache ");
        FileUtils.deleteFiles(new String[]{ bodyCachePath, headerCachePath });
    }

    private void writeCache(HttpURLConnection connection, String bodyString) {
        if (bodyString == null || connection == null) {
            return;
        }

        FileUtils.makeDirectory(cacheDir, true);

        String etag = connection.getHeaderField("ETag");
        String cacheControl = connection.getHeaderField("Cache-Control");
        // X-piq-cache-control is read only when Cache-Control is absent.
        if (cacheControl == null) {
            cacheControl = connection.getHeaderField("X-piq-cache-control");
        }
        int maxAge = parseMaxAge(cacheControl);

        CacheEntry cacheEntry = new CacheEntry(headerCachePath);
        long now = System.currentTimeMillis();
        // Long arithmetic keeps large ages from overflowing int: max-age=3600 gives an expiry
        // 3,600,000 ms after now, and an age of 0 expires immediately.
        long msecToExpire = maxAge * 1000L;
        long expirationTs = now + msecToExpire;
        cacheEntry.setExpirationTs(expirationTs);
        cacheEntry.setEtag(etag);

        try {
            Logger.logDebug("caching response with following cache-info:" + cacheEntry + " " + (expirationTs - now)/1000 + " seconds from now.");
            cacheEntry.save();
            if (bodyString != null) {
                FileUtils.writeFile(bodyCachePath, bodyString);
            }

        } catch (IOException e) {
            Logger.logError("Error writing cache", e);
            deleteCache();
        }
    }

    public void clear() {
        deleteCache();
    }

    private String encodeParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            // On failure the literal N/A is sent in place of the user id.
            return "N/A";
        }
    }

    /**
     * Headers are null for cached and expired-cache responses and set only for network responses.
     */
    public static class FetchResult {
        private final Map<String, List<String>> headers;
        private final String body;

        FetchResult(Map<String, List<String>> headers, String body, int statusCode) {
            this.headers = headers;
            this.body = body;
        }

        /**
         * Returns an empty list when there are no headers at all, but null when the headers lack
         * the key.
         */
        List<String> getHeaderValues(String key) {
            if (this.headers == null) return new LinkedList<>();
            return this.headers.get(key);
        }

        boolean hasHeaders() {
            return this.headers != null;
        }

        public String getBody() {
            return body;
        }

    }

}
