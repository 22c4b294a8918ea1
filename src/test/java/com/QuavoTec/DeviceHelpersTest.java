/*
 * Robolectric tests for the advertising-id service and the device-information context used by
 * managed code. The first test polls while draining the main looper, since the id arrives
 * asynchronously. The second test plants fake memory figures and checks the megabyte conversions
 * along with the path, platform and API-level getters.
 */
package com.QuavoTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import CS.Android.SharedSdkJava.SharedSdkJavaContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advertising-id holder and the device helper that managed code calls. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    @Test
    public void advertisingIdIsLookedUpInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GPService service = GPService.getInstance();
        service.Initialize(app);
        // Polls for up to 10 seconds, idling the main looper every 20 ms so that posted results
        // are delivered; if the id never arrives, the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (service.GetAdvertisingId() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Compares against a direct lookup, so the check holds whatever id the test environment
        // returns.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), service.GetAdvertisingId());
        assertFalse(service.IsLimitAdTrackingEnabled());
    }

    @Test
    public void deviceInformation() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MiB plus one byte; the expected value of 512 shows that the conversion drops the
        // partial megabyte.
        memory.availMem = 512L * 1048576L + 1;
        // 3 GiB, which is 3 × 1024 = 3072 MB.
        memory.totalMem = 3L * 1024 * 1048576L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        SharedSdkJavaContext device = new SharedSdkJavaContext(app);
        assertEquals(512, device.getFreeMemoryMb());
        assertEquals(3072, device.getTotalMemoryMb());
        assertEquals(app.getFilesDir().getAbsolutePath(), device.GetFilesDirAbsolutePath());
        assertEquals(app.getCacheDir().getAbsolutePath(), device.GetCacheDirAbsolutePath());
        assertFalse(device.GetUserAgent().isEmpty());
        // The expected platform is the JVM's os.name and os.arch joined by a single space.
        assertEquals(System.getProperty("os.name") + " " + System.getProperty("os.arch"), device.GetPlatform());
        assertEquals("", device.getProxyInfo());
        assertEquals(Build.VERSION.SDK_INT, device.GetApiLevel());
    }
}
