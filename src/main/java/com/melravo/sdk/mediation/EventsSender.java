/*
 * Collects analytics events in memory, batches them into JSON files in the app's files directory,
 * and uploads those files to a URL taken from the mediation instructions. Callers build an Event
 * and pass it to enqueue on the singleton, which stamps device and app fields and queues it.
 * attachContext must come first, because those fields and all file work use the stored application
 * context. One timer drains the queue every 5 s into a new pe_ file, and a second timer scans pe_
 * files every 8 s, deleting any older than 7 days and posting the rest when a URL exists, sending
 * is allowed and the network is up; a file is removed after a successful post, while a failed post
 * leaves it in place for a later scan.
 */
package com.melravo.sdk.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ContextInitializer;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkConfig;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class EventsSender {
    /**
     * Set by attachContext; the timers and addDeviceInfo read it to reach the files directory and
     * package data.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Built when the class initializes, and building it starts both timers.
     */
    private static final EventsSender INSTANCE = new EventsSender();
    private Gson gson = new Gson();
    /**
     * Unbounded and thread-safe, so offer never fails for lack of capacity while the send timer's
     * thread drains it concurrently.
     */
    BlockingQueue<Event> eventQueue = new LinkedBlockingDeque<>();
    /**
     * Each java.util.Timer runs its tasks on its own thread, so a slow upload on pendingTimer does
     * not delay queue flushing.
     */
    private Timer sendTimer = new Timer();
    private Timer pendingTimer = new Timer();


    private EventsSender() {
        // First run 5000 ms after construction, then with a fixed delay of 5000 ms between runs.
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                flushQueueRunnable.run();
            }
        }, new Date(System.currentTimeMillis() + 5000L), 5000L);

        pendingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pendingFilesRunnable.run();
            }
        }, new Date(System.currentTimeMillis() + 8000L), 8000L);
    }

    /**
     * Any failure to reach the instructions yields null, which the flush treats the same as having
     * no segments.
     */
    private List<String> getCrossSegments() {
        try {
            return MediationManager.getInstance().fetchInstructions().getCrossSegments();
        } catch (Throwable e) {
            return null;
        }
    }

    private List<String> getExternalMediationSegments() {
        try {
            return MediationManager.getInstance().fetchInstructions().getExternalMediationSegments();
        } catch (Throwable e) {
            return null;
        }
    }

    public static EventsSender getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the common device and app fields to the event and queues it for sending.
     */
    public void enqueue(Event eventMap) {
        // The check fails if the context is missing or the caller has already set one of the keys
        // that this class fills in, either here or at flush time.
        Logger.assertTrueWithMessage(appContext != null && !eventMap.hasParam("v") && !eventMap.hasParam("ts") && !eventMap.hasParam("event_category") && !eventMap.hasParam("pi") && !eventMap.hasParam("u") && !eventMap.hasParam("eu") && !eventMap.hasParam("sid"),
                "initApp not called OR: ts, event_category, event_name, UID, pam_app_id, external_uid, session_id  are reserved.");
        // The timestamp is taken now, at enqueue time, not when the batch is written or posted.
        addDeviceInfo(eventMap);
        eventQueue.offer(eventMap);
        Logger.logDebug(eventMap.toString());
    }


    static void attachContext(Context context) {
        // Stores the application-wide context rather than the one passed in.
        EventsSender.appContext = context.getApplicationContext();
    }

    /**
     * Adds the common device and app fields to the event.
     */
    private void addDeviceInfo(Event event) {
        // put overwrites, so any same-named key from the caller is replaced by the values below.
        event.putParam("dp", "ANDROID");
        event.putParam("osv", Build.VERSION.SDK_INT);
        event.putParam("pv", Pam.getPamSdkVersion());
        event.putParam("hi", AndroidUtils.getPackageName(appContext));
        event.putParam("hv", AndroidUtils.getVersionName(appContext));
        event.putParam("cc", SdkPreferences.getInstance(appContext).getUserCountryCode());
        event.putParam("v", 1);
        event.putParam("ts", System.currentTimeMillis());
        event.putParam("event_category", "marketing_pam");
        event.putParam("pi", Pam.getAppId());
        event.putParam("eu", Pam.getExternalUserId());
        event.putParam("sid", Pam.getSessionId());

    }


    /**
     * Drains the queue and writes the queued events as one JSON array into a pending file.
     */
    private Runnable flushQueueRunnable = new Runnable() {
        // Writes to pam_temp_<ms> and then renames it to pe_<ms>, e.g. pam_temp_1000 to pe_1000,
        // so the pending scan, which only accepts the pe_ prefix, never reads a half-written file.
        void writeToFile(Context context, String fullFileInJsonFormat) throws IOException {
            long uuid = System.currentTimeMillis();
            File temp = new File(context.getFilesDir(), "pam_temp_" + uuid);
            File pendingEvent = new File(context.getFilesDir(), "pe_" + uuid);
            Logger.logDebug("Writing: " + pendingEvent.getName());
            FileUtils.writeFile(temp.getAbsolutePath(), fullFileInJsonFormat);
            FileUtils.renameFile(temp, pendingEvent);
        }

        @Override
        public void run() {
            try {
                List<Event> events = new ArrayList<>();
                Event current;
                // poll does not block; events offered after it returns null wait for the next 5 s
                // run.
                while ((current = eventQueue.poll()) != null) {
                    events.add(current);
                }
                if (!events.isEmpty()) {
                    // User id and segments are fetched once per batch and applied to every event
                    // in it.
                    String gdprUserId = ContextInitializer.getUserId();
                    List<String> crossSegments = getCrossSegments();
                    List<String> externalMediationSegments = getExternalMediationSegments();
                    final StringBuilder builder = new StringBuilder("[");
                    for (Event pamEvent : events) {
                        pamEvent.putParam("u", gdprUserId);
                        // Lists are joined with commas, e.g. ["a","b"] becomes "a,b"; a null or
                        // empty list leaves the key out.
                        if (crossSegments != null && crossSegments.size() > 0) {
                            pamEvent.putParam("ecs", TextUtils.join(",", crossSegments));
                        }
                        if (externalMediationSegments != null && externalMediationSegments.size() > 0) {
                            pamEvent.putParam("ems", TextUtils.join(",", externalMediationSegments));
                        }
                        // Only the params map is serialized, each object followed by a comma.
                        builder.append(gson.toJson(pamEvent.params)).append(",");
                    }
                    // Drops the trailing comma, which always exists because events is non-empty,
                    // e.g. "[{..},{..}," becomes "[{..},{..}]".
                    builder.setLength(builder.length() - 1);
                    builder.append("]");
                    // The drained events are not put back on the queue, so if this write fails
                    // they stay out of any later batch.
                    try {
                        writeToFile(appContext, builder.toString());
                    } catch (IOException e) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, e);
                    }
                }
            } catch (Throwable ex) {
                // Catching Throwable keeps the exception from escaping the TimerTask, which would
                // stop the Timer from running any later task.
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
            }
        }
    };

    /**
     * Reads pre-written pending post files and attempts to send these files.
     */
    private Runnable pendingFilesRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Without a context there is no files directory to scan, so this pass is skipped.
                if (appContext == null) {
                    Logger.assertNeverHappens();
                    return;
                }
                File dir = appContext.getFilesDir();
                // One read buffer is reused for every file in this pass.
                byte[] buf = new byte[512];
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().startsWith("pe_");
                    }
                });
                // listFiles returns null when the directory cannot be read.
                if (files != null && files.length > 0) {
                    Logger.logDebug("Found " + files.length + " pending files.");
                    for (File file : files) {
                        try {
                            // Age comes from lastModified, and seven days is 604,800,000 ms; this
                            // check runs before the URL, permission and network checks, so old
                            // files are removed even while offline.
                            if ((System.currentTimeMillis() - file.lastModified()) > TimeUnit.DAYS.toMillis(7)) {
                                Logger.logDebug("Deleting stale file: " + file.getName());
                                file.delete();
                            } else if (getEventsUrl() == null) {
                                continue;
                            } else if (!SdkConfig.isSendingAllowed()) {
                                continue;
                            } else if (!NetworkUtils.isNetworkAvailable(appContext)) {
                                continue;
                            } else {
                                String path = file.getAbsolutePath();
                                String fullFile = FileUtils.readFile(path, buf);
                                // Only the bracket shape is checked; a file that fails it stays in
                                // place until the seven-day rule deletes it.
                                if (fullFile.startsWith("[") && fullFile.endsWith("]")) {
                                    // postEvents throws on any send failure, which skips the
                                    // delete below and keeps the file for retry.
                                    postEvents(fullFile);
                                    FileUtils.deleteFile(path);
                                } else {
                                    ErrorReporter.getInstance().log("Corrupt PE file found");
                                }
                            }
                        } catch (IOException e) {
                            // Only logged, and the loop moves on to the next file.
                            Logger.logError("Failed sending events. ", e);
                        }
                    }
                }
            } catch (Throwable ex) {
                // Same Throwable guard as the flush task, so the pending timer keeps running.
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
            }
        }
    };

    @WorkerThread
    private void postEvents(String jsonToPost) throws IOException {
        String eventsUrl = getEventsUrl();
        // Checked again here because postEvents also returns early without throwing.
        if (eventsUrl == null) {
            return;
        }
        if (!SdkConfig.isSendingAllowed()) {
            return;
        }


        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL url = new URL(eventsUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts of 60 s.
            connection.setConnectTimeout(60000);
            // Fixed-length streaming needs the exact body size before any byte is written.
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Uses the UTF-8 byte count rather than the character count because the writer encodes
            // in UTF-8, e.g. "é" is one char but two bytes.
            connection.setFixedLengthStreamingMode(jsonToPost.getBytes("UTF-8").length);

            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(jsonToPost);
            writer.flush();
            // Closing the writer ends the request body before the response is read.
            writer.close();

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other code, even another 2xx, throws.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                byte[] buf = new byte[512];
                String response = FileUtils.readStreamAsString(is, buf);
                // A plain substring match, so the body must contain "result":"OK" with no spaces,
                // e.g. {"result": "OK"} fails.
                if (!response.contains("\"result\":\"OK\"")) {
                    throw new IOException("ERROR posting to server, could not find expected response. ");
                }
            } else {
                throw new IOException("ERROR posting to server, got code: " + responseCode);
            }
        } finally {
            // Runs on success and on every thrown IOException, releasing the stream and the
            // connection.
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * An event is a flat map serialized to JSON, with its name under "en".
     */
    public static class Event {
        private HashMap<String, Object> params = new HashMap<>();

        /**
         * Puts happen in order: name, then pairs, then extraParams, and later puts win, e.g. pairs
         * ("re","X") with extras {"re":"Y"} end with "re"="Y".
         */
        public Event(String eventName, Map<String, Object> extraParams, Object... keyValuePairs) {
            putParam("en", eventName);
            params.putAll(toMap(keyValuePairs));
            params.putAll(extraParams);
        }

        public Event(String eventName, Object... keyValuePairs) {
            putParam("en", eventName);
            params.putAll(toMap(keyValuePairs));
        }

        private boolean hasParam(String param) {
            return params.containsKey(param);
        }

        private void putParam(String param, Object value) {
            params.put(param, value);
        }

        /**
         * Log-only summary: "E" events show exk and exmsg, all others show c, pn and ip, and
         * missing keys print as null; any throwable, such as a non-String "en", yields the
         * fallback text.
         */
        @Override
        public String toString() {
            try {
                String eventName = (String) params.get("en");
                Logger.assertTrue(eventName != null);
                if (eventName == null) {
                    return "";
                }
                if (eventName.equals("E")) {
                    return "en" + "=" + eventName
                            + "," + "exk=" + params.get("exk")
                            + "," + "exmsg=" + params.get("exmsg")
                            + " dictionary=" + params;
                } else {
                    return "en" + "=" + eventName
                            + "," + "c" + "=" + params.get("c")
                            + "," + "pn" + "=" + params.get("pn")
                            + "," + "ip" + "=" + params.get("ip")
                            + " dictionary=" + params;
                }
            } catch (Throwable ex) {
                //ignore
            }
            return "error parsing event";
        }
    }

    /**
     * Even indices are keys cast to String and odd indices their values, e.g.
     * ["rn","coins","ra","5"] gives {rn=coins, ra=5}; a null array gives an empty map.
     */
    private static Map<String, Object> toMap(Object[] keyPairs) {
        if (keyPairs == null) return new HashMap<>();
        int keyPairsLength = keyPairs.length;
        Logger.assertTrueWithMessage(keyPairsLength % 2 == 0, "keyValuePairs must be even: " + Arrays.toString(keyPairs));
        Map<String, Object> result = new HashMap<>(keyPairsLength / 2);
        for (int i = 0; i < keyPairsLength; i += 2) {
            String key = (String) keyPairs[i];
            // put returns the previous value, so a non-null result means the key appeared earlier
            // in the array; the later value is kept.
            Object upcomingDuplicate = result.put(key, keyPairs[i + 1]);
            Logger.assertTrueWithMessage(upcomingDuplicate == null, "duplicate map values");
        }
        return result;

    }

    /**
     * Null when the instructions cannot be fetched or hold no URL, and the pending pass then keeps
     * its files.
     */
    @Nullable
    private String getEventsUrl() {
        try {
            return MediationManager.getInstance().fetchInstructions().getEventsUrl();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Maps each context to the one-letter id returned by getShortId.
     */
    public enum EventContext implements Proguard.Keep {
        PLACEMENT("P"),
        SHARED_AD_UNIT("S"),
        AD_NETWORK("N");

        private final String shortId;

        EventContext(String shortId) {
            this.shortId = shortId;
        }

        public String getShortId() {
            return shortId;
        }
    }


}
