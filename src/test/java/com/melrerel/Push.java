/*
 * Starts the push server from a bundled JSON file and points the SDK at it through a system
 * property, replays started services the way Android would, and polls a condition while advancing
 * the main looper. startRegistered chains these steps: server, observer, initAsync, then waiting
 * for the registered flag.
 */
package com.melrerel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melrerel.asyncs.Setup;
import com.melrerel.asyncs.initAsync;
import com.melravo.caesarscasino.JalneDor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import replacement.PushServer;

/** Test helpers: the replacement server, services started as Android starts them, and waiting. */
public final class Push {
    public static final String SDK_KEY = "sdk-key-1";

    private Push() {
    }

    public static PushServer startServer() throws Exception {
        // PushServer takes a file, so the resource /push/server.json is copied into a temp file
        // that is deleted when the JVM exits.
        File file = File.createTempFile("push", ".json");
        file.deleteOnExit();
        try (InputStream in = Push.class.getResourceAsStream("/push/server.json")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PushServer server = new PushServer(file);
        // Set before any SDK call, so code that reads melrerel.server.url reaches this server's
        // /api/v3/device path.
        System.setProperty("melrerel.server.url", server.url() + "/api/v3/device");
        return server;
    }

    /** Runs the services that have been started, as Android would. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every queued start; a service started while another one runs is queued as well
        // and handled by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            // Each service is created fresh and gets one start command with flags 0 and start id
            // 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper and the started services until the condition holds, for 20 s at most;
     * the looper's clock runs five times as fast, so that delayed posts come due.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop after about 20 s of wall time.
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Thread.sleep(20);
        }
    }

    /** Initialises the SDK as the app does and waits until the device is registered on the server. */
    public static PushServer startRegistered(MelrerelObserver observer) throws Exception {
        PushServer server = startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The observer is set before initAsync runs, so the completion callback can reach it.
        Setup.getInstance().setmObserver(observer);
        new initAsync(app, SDK_KEY, "secret-1", JalneDor.class.getName(), true).execute();
        // The preferences are checked for null before use, since this condition is polled from the
        // very start of init.
        waitUntil("registration", () -> MelrerelManager.getSharedPreferences() != null
                && MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", false));
        return server;
    }
}
