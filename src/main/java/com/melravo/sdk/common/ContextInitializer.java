/*
 * init starts a named background thread that asks the advertising-id client for the id and the
 * tracking flag, and settles on a user id. It stores that user id in SdkPreferences and then hands
 * all three values to ready. ready publishes them under the lock of the pending list and drains
 * the listeners that requestAdvertisingId queued while no user id was known. Listeners queued
 * before init are only called after init's thread finishes, since ready runs nowhere else. The
 * getters read the static fields without the lock.
 */
package com.melravo.sdk.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melravo.sdk.SdkPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Looks up the advertising id and the limit-ad-tracking flag off the main thread, keeps the id as
 * the SDK user id, and calls back every listener once it is known. Without an advertising id it
 * uses the stored user id, or a new random one, so listeners are always called.
 */
public class ContextInitializer {

    public interface AdvertisingIdListener {
        void onAdvertisingIdReady(@NonNull String userAdvertisingId);
    }

    /**
     * These three are written only in ready, and they stay null until the lookup has finished.
     */
    private static String advertisingId;
    private static Boolean limitedAdTracking;
    private static String userId;
    /**
     * Holds the listeners waiting for the lookup. It is also the monitor that guards the three
     * fields above whenever they are written, or read by requestAdvertisingId.
     */
    private static final List<AdvertisingIdListener> pending = new ArrayList<>();

    public static void init(final Context appContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults apply when the lookup throws: no advertising id, and tracking not
                // limited.
                String id = null;
                boolean limited = false;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    id = info.getId();
                    limited = info.isLimitAdTrackingEnabled();
                } catch (Throwable t) {
                    Logger.logWarning("Advertising id not available: " + t.getMessage());
                }
                SdkPreferences preferences = SdkPreferences.getInstance(appContext);
                // For example, an id "abc" becomes the user id. An empty id with a stored user id
                // "u1" gives "u1". With neither, a random UUID is generated on the next line.
                String user = StringUtils.isEmpty(id) ? preferences.getUserId() : id;
                if (StringUtils.isEmpty(user)) {
                    user = UUID.randomUUID().toString();
                }
                // Saving the chosen id lets a later launch without an advertising id reuse the
                // same user id instead of making a new one.
                preferences.setUserId(user);
                preferences.save();
                // The advertising id passed here may be null, but user is never empty.
                ready(id, limited, user);
            }
        }, "pam-advertising-id").start();
    }

    private static void ready(String id, boolean limited, String user) {
        List<AdvertisingIdListener> toCall;
        // Publishing the fields and copying and clearing the queue under one lock means a
        // concurrent requestAdvertisingId either sees userId set or is already in the copy, so no
        // listener is lost.
        synchronized (pending) {
            advertisingId = id;
            limitedAdTracking = limited;
            userId = user;
            toCall = new ArrayList<>(pending);
            pending.clear();
        }
        // Listeners run on the lookup thread, without the lock held. A listener that calls
        // requestAdvertisingId again is therefore answered at once.
        for (AdvertisingIdListener listener : toCall) {
            listener.onAdvertisingIdReady(user);
        }
    }

    /** Calls the listener with the user id once it is known: at once, or when the lookup ends. */
    public static void requestAdvertisingId(AdvertisingIdListener listener) {
        String known;
        synchronized (pending) {
            known = userId;
            // A null userId means ready has not run yet, so the listener waits in the queue.
            if (known == null) {
                pending.add(listener);
                return;
            }
        }
        // The call runs on the caller's thread, after the lock is released.
        listener.onAdvertisingIdReady(known);
    }

    /**
     * This stays null until ready runs, and also when the lookup failed.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * This is null before the lookup ends, and false when the lookup failed.
     */
    public static Boolean isLimitedAdTracking() {
        return limitedAdTracking;
    }

    public static String getUserId() {
        return userId;
    }
}
