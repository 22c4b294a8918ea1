/*
 * Robolectric tests for LightboxOpenSDK against a local LightboxServer. They cover the
 * install-referrer receiver, the fields of the initialize report, session open and close edges,
 * purchase and custom-event reports, and the app version string. Each test starts a fresh server
 * in start() and sets "lightbox.server.url" to its URL. The SDK object is the shared getInstance()
 * singleton, so every test passes its own secret to initialize and reads back only the reports
 * filed under that secret. Waits poll the server while idling the main looper, because broadcasts
 * and posted work only run when that looper is drained.
 */
package com.brariza.lightbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.LightboxServer;

@RunWith(RobolectricTestRunner.class)
public class LightboxTest {
    private LightboxServer server;
    private Application app;
    /**
     * Every test uses the same singleton, so tests keep their results apart by secret rather than
     * by relying on a fresh SDK.
     */
    private final LightboxOpenSDK sdk = LightboxOpenSDK.getInstance();

    @Before
    public void start() throws Exception {
        server = new LightboxServer();
        System.setProperty("lightbox.server.url", server.url() + "/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Polls every 20 ms for up to 10 s of wall time. Each round idles the main looper so queued
     * broadcasts and handler posts run. A timeout surfaces as an assertion failure with the
     * message "timed out".
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The server files reports by secret and package name, so this returns only what the named
     * secret's initialize produced.
     */
    private List<LightboxServer.Report> reports(String secret) {
        return server.reports(secret, app.getPackageName());
    }

    private void referrerBroadcast(String referrer) {
        // Setting the package makes the broadcast go to this app's receiver. Idling the looper
        // right away delivers it before the caller continues.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsStoredDecodedAndReadOnce() {
        // The referrer arrives URL-encoded and is stored decoded. For example, "%3D" becomes "="
        // and "%26" becomes "&".
        referrerBroadcast("utm_source%3Dstore%26utm_medium%3Dad");
        assertEquals("utm_source=store&utm_medium=ad", LightboxInstallReferrer.getReferrer(app));
        // A second read returns the empty string, so the stored referrer is handed out only once.
        assertEquals("", LightboxInstallReferrer.getReferrer(app));
    }

    @Test
    public void initializeSendsTheDeviceReport() throws Exception {
        // Broadcast before initialize so the decoded value "campaign=7" appears as installReferrer
        // in the initialize report.
        referrerBroadcast("campaign%3D7");
        sdk.initialize(app, "secret-init");
        waitUntil(() -> !reports("secret-init").isEmpty());
        LightboxServer.Report report = reports("secret-init").get(0);
        Map<String, String> fields = report.fields;
        assertEquals("initialize", report.kind);
        assertEquals(Build.MODEL, fields.get("deviceModel"));
        assertEquals(Build.VERSION.RELEASE, fields.get("deviceOS"));
        assertEquals("1.0.1", fields.get("appVersion"));
        // Without an explicit id, initialize looks the advertising id up itself, so it must equal
        // what AdvertisingIdClient returns here.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), fields.get("advertisingId"));
        // DoNotTrack is sent as the capitalized string "False", unlike isConnectedToWifi, which is
        // checked below as lowercase "false".
        assertEquals("False", fields.get("DoNotTrack"));
        assertEquals("campaign=7", fields.get("installReferrer"));
        assertTrue(fields.containsKey("isConnectedToWifi"));

        // The three-argument overload sends the given advertising id instead of looking one up.
        sdk.initialize(app, "secret-given", "ad-123");
        waitUntil(() -> !reports("secret-given").isEmpty());
        assertEquals("ad-123", reports("secret-given").get(0).fields.get("advertisingId"));
    }

    @Test
    public void initializeIsSentWhenWifiInfoAndTheDeviceIdCannotBeRead() throws Exception {
        // Removes wifi network info, lists the wifi-state and phone-state permissions as granted,
        // then has TelephonyManager deny phone state. The report must still go out with these
        // reads failing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        info.requestedPermissions = new String[] {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        sdk.initialize(app, "secret-restricted", "ad-3");
        waitUntil(() -> !reports("secret-restricted").isEmpty());
        Map<String, String> fields = reports("secret-restricted").get(0).fields;
        assertEquals("ad-3", fields.get("advertisingId"));
        assertEquals("false", fields.get("isConnectedToWifi"));
        // When the device id can't be read, the field is left out of the report instead of being
        // sent empty.
        assertFalse(fields.containsKey("deviceUid"));
    }

    @Test
    public void sessionOpensAndClosesAreReportedAtTheirEdges() throws Exception {
        sdk.initialize(app, "secret-session", "ad-1");
        waitUntil(() -> !reports("secret-session").isEmpty());
        sdk.sessionOpen();
        sdk.sessionOpen();
        sdk.sessionClose();
        waitUntil(() -> reports("secret-session").size() == 2);
        sdk.sessionClose();
        sdk.sessionOpen();
        Thread.sleep(1500);
        sdk.sessionClose();
        waitUntil(() -> reports("secret-session").size() == 3);
        // A short extra pause lets any stray further report arrive, so the exact list comparison
        // would catch it.
        Thread.sleep(200);
        assertEquals(List.of("initialize", "SO", "SC"), reports("secret-session").stream().map(r -> r.kind).collect(java.util.stream.Collectors.toList()));
        assertEquals("SO", reports("secret-session").get(1).fields.get("type"));
    }

    @Test
    public void purchasesAndCustomEventsAreReported() throws Exception {
        sdk.initialize(app, "secret-events", "ad-2");
        sdk.reportInAppPurchase("EUR", 4.99, "gems.100", "100 gems", "A pile of gems");
        sdk.customEvent("level_up", Collections.singletonMap("level", "12"));
        // Three reports are expected: initialize, IAP and custom. Their order is not asserted, so
        // each is picked out by kind.
        waitUntil(() -> reports("secret-events").size() == 3);
        Map<String, String> iap = reports("secret-events").stream().filter(r -> r.kind.equals("IAP")).findFirst().get().fields;
        assertEquals("EUR", iap.get("currencyType"));
        // The double 4.99 reaches the server as the string "4.99".
        assertEquals("4.99", iap.get("amount"));
        assertEquals("gems.100", iap.get("itemProductId"));
        assertEquals("100 gems", iap.get("itemTitle"));
        assertEquals("A pile of gems", iap.get("itemDescription"));
        Map<String, String> custom = reports("secret-events").stream().filter(r -> r.kind.equals("custom")).findFirst().get().fields;
        assertEquals("level_up", custom.get("eventName"));
        // eventParam holds the parameter map serialized as a JSON object string, so it is parsed
        // before reading "level".
        assertEquals("12", new JSONObject(custom.get("eventParam")).getString("level"));
    }

    @Test
    public void applicationVersionIsNameDotCode() {
        assertEquals("1.0.1", sdk.getApplicationVersion(app));
    }
}
