/*
 * Drives a rich push end to end under Robolectric. A device registered against a local PushServer
 * receives a push through GooglePushService, and the notification's content intent opens
 * InboxMessage. The test then waits for the message page to load, the server to record a rich
 * open, the message to be marked read and the notification to be cleared. It ends by checking that
 * a store link is handed to another activity. The test assigns the shared server field and stop()
 * closes it afterwards.
 */
package com.melrerel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melrerel.MelrerelManager;
import com.melrerel.MelrerelObserver;
import com.melrerel.Push;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.GooglePushService;
import replacement.PushServer;

@RunWith(RobolectricTestRunner.class)
public class InboxMessageTest {
    /**
     * Assigned by the test body and closed in stop(), so every test in the class must set it
     * before stop() runs.
     */
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void richPushOpensTheMessageAfterSyncingTheInbox() throws Exception {
        // Counts onMessagesUpdateCompleted callbacks. The last block only requires at least one
        // inbox update.
        AtomicInteger updates = new AtomicInteger();
        server = Push.startRegistered(new MelrerelObserver() {
            @Override
            public void onRegistrationCompleted() {
            }

            @Override
            public void onMessagesUpdateCompleted() {
                updates.incrementAndGet();
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // Set before the push is delivered, so an application icon already exists if it is looked
        // up while the notification is built.
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), context.getDrawable(jalnedor.android.R.drawable.app_icon));
        Map<String, String> push = new HashMap<>();
        push.put("alert", "A bonus is waiting");
        // The value "12" under this key is the id the later checks use, both as the notification
        // id and as the inbox message id.
        push.put("apbcd", "12");
        GooglePushService.push(context, push);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled rather than checked once, because the notification exists only after the push has
        // been handled.
        Push.waitUntil("the notification", () -> shadowOf(notifications).getNotification(12) != null);
        // contentIntent is a PendingIntent; its shadow returns the Intent it wraps, which is the
        // intent the user's tap would start.
        Intent open = shadowOf(shadowOf(notifications).getNotification(12).contentIntent).getSavedIntent();
        assertEquals(InboxMessage.class.getName(), open.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so the WebView has begun
        // loading by the time it is looked up.
        InboxMessage screen = Robolectric.buildActivity(InboxMessage.class, open).setup().get();
        WebView page = screen.findViewById(MelrerelManager.getResourceId("inbox_message_webview"));
        // The local server serves message 12's body at /inbox/12.html. The WebView must end on
        // exactly this URL.
        String link = server.url() + "/inbox/12.html";
        Push.waitUntil("the message's page", () -> link.equals(shadowOf(page).getLastLoadedUrl()));
        PushServer.Device device = server.device(Push.SDK_KEY, MelrerelManager.getDeviceID());
        // richOpens holds the message ids this device reported as opened, boxed as Long, so the
        // test looks for 12L and not 12.
        Push.waitUntil("the rich-open report", () -> device.richOpens.contains(12L));
        Push.waitUntil("the message read", () -> {
            try {
                // Any exception, such as one from a row that is not yet stored, counts as not read
                // yet, so the wait keeps polling instead of failing.
                return MelrerelManager.getHelper().getMessageDao().queryForId(12L).isRead();
            } catch (Exception e) {
                return false;
            }
        });
        // Message 11 was never pushed, so finding it shows that opening the message synced the
        // whole inbox and not just the pushed item.
        assertTrue(MelrerelManager.getHelper().getMessageDao().idExists(11L));
        // The latest message id is stored as the string "12" in shared preferences.
        assertEquals("12", MelrerelManager.getSharedPreferences().getString("latestMessageID", null));
        assertTrue(updates.get() >= 1);
        // Opening the message cancels its notification, so the shadow no longer holds id 12.
        assertTrue(shadowOf(notifications).getNotification(12) == null);

        String store = "market://details?id=com.example.game";
        // A true return means the page's WebViewClient handled the store link itself. It started
        // an activity carrying the link as data, and the page stays visible.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, store));
        assertEquals(store, shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
