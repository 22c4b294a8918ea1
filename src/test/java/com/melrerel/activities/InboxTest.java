/*
 * Syncs the inbox from a local PushServer and marks the older message read. It then checks that
 * Inbox lists both messages newest first, with unread and read title colours. Clicking a row must
 * open InboxMessage for that id with the hasMessage and fromInbox extras. A message opened from
 * the inbox must report no push open to the server, and closing it must return to Inbox.
 */
package com.melrerel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerel.MelrerelManager;
import com.melrerel.Push;
import com.melrerel.inbox.Message;
import com.melrerel.inbox.Update;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.PushServer;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    /**
     * Resolves a colour resource by its name through MelrerelManager.getResourceId. getColor
     * returns the resolved ARGB value that getCurrentTextColor is compared with.
     */
    private int color(String name) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getColor(MelrerelManager.getResourceId(name));
    }

    @Test
    public void inboxListsTheMessagesAndOpensOneWithoutAPushOpenReport() throws Exception {
        server = Push.startRegistered(null);
        // Starts the inbox sync directly, without a push.
        new Update().execute("");
        Push.waitUntil("the inbox sync", () -> {
            try {
                // The server holds two messages, so a count of 2 means the sync has stored both.
                // Exceptions while the database is not ready count as not done yet.
                return MelrerelManager.getHelper().getMessageDao().countOf() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        Message welcome = MelrerelManager.getHelper().getMessageDao().queryForId(11L);
        // Only message 11, "Welcome", is marked read. The newest row, "Bonus", keeps the unread
        // colour.
        welcome.setRead(true);
        MelrerelManager.getHelper().getMessageDao().update(welcome);

        Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
        ListView list = inbox.findViewById(MelrerelManager.getResourceId("inbox_list"));
        // Position 0 is the newest message and position 1 the oldest.
        assertEquals(2, list.getAdapter().getCount());
        TextView newest = list.getAdapter().getView(0, null, list).findViewById(MelrerelManager.getResourceId("inbox_message_title"));
        TextView oldest = list.getAdapter().getView(1, null, list).findViewById(MelrerelManager.getResourceId("inbox_message_title"));
        assertEquals("Bonus", newest.getText().toString());
        assertEquals(color("inbox_message_unread_color"), newest.getCurrentTextColor());
        assertEquals("Welcome", oldest.getText().toString());
        assertEquals(color("inbox_message_read_color"), oldest.getCurrentTextColor());

        // performItemClick takes the position and the row id. Position 1 with id 11 is the
        // "Welcome" row, so the intent must carry messageId 11.
        list.performItemClick(null, 1, 11);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(InboxMessage.class.getName(), open.getComponent().getClassName());
        assertEquals(11L, open.getLongExtra("messageId", 0));
        assertTrue(open.getBooleanExtra("hasMessage", false) && open.getBooleanExtra("fromInbox", false));

        InboxMessage screen = Robolectric.buildActivity(InboxMessage.class, open).setup().get();
        WebView page = screen.findViewById(MelrerelManager.getResourceId("inbox_message_webview"));
        // Polled because the WebView loads message 11's page after the activity is set up.
        Push.waitUntil("the message's page", () -> (server.url() + "/inbox/11.html").equals(shadowOf(page).getLastLoadedUrl()));
        // pushOpens stays empty for a message opened from the inbox. The push-opened path in
        // InboxMessageTest records a rich open instead.
        assertTrue(server.device(Push.SDK_KEY, MelrerelManager.getDeviceID()).pushOpens.isEmpty());

        // Because the intent carried fromInbox, close() goes back to Inbox and not to a
        // push-opened activity.
        screen.close(null);
        assertEquals(Inbox.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
