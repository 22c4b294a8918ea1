package com.melravo.sdk.common;

import java.io.IOException;
import java.util.Locale;

/**
 * Represents single file's cache information,
 * persists to a disk file based on given cache file path.
 */
public class CacheEntry {

    private String etag;
    private long expirationTs;
    private String cachePath;

    public CacheEntry(String cachePath) {
        this.cachePath = cachePath;
    }

    public void delete() {
        FileUtils.deleteFile(cachePath);
    }

    public String getEtag() {
        return etag;
    }

    public long getExpirationTs() {
        return expirationTs;
    }

    public boolean hasEtag() { return etag != null; }

    /**
     * expirationTs is in epoch milliseconds; the default of 0 always counts as expired.
     */
    public boolean isExpired() {
        return (this.expirationTs < System.currentTimeMillis());
    }

    /**
     * Loads cache info from the file,
     * sets etag to null and expiration time to 0 if file does not exist
     * or invalid content.
     */
    public void load() {
        String content;
        try {
            // A missing or zero-size file raises IOException and leaves the entry empty.
            content = FileUtils.readTextFile(this.cachePath);
        } catch (IOException e) {
            this.etag = null;
            this.expirationTs = 0;
            return;
        }
        String[] parts = content.split(",");
        // An etag containing a comma splits into more than two parts, so that entry is treated as
        // invalid and deleted.
        if (parts.length != 2) {
            //invalid content
            this.delete();
            this.etag = null;
            this.expirationTs = 0;
            return;
        }
        //setting etag
        this.etag = parts[0];
        if (this.etag.equals("null")) {
            this.etag = null;
        }
        //setting expiration ts
        try {
            this.expirationTs = Long.valueOf(parts[1]);
        } catch (NumberFormatException nfe) {
            Logger.logError("Got invalid expiration time: " + parts[1]);
            this.expirationTs = 0;
            this.delete();
        }
    }

    public void save() throws IOException {
        String content = String.format(Locale.ENGLISH, "%s,%d", etag, expirationTs);
        FileUtils.writeFile(cachePath, content);
    }

    @Override
    public String toString() {
        return "CacheInfo{" +
                "etag='" + etag + '\'' +
                ", expirationTs=" + expirationTs +
                '}';
    }

    public void setExpirationTs(long expirationTs) {
        this.expirationTs = expirationTs;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
