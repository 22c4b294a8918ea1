/*
 * Covers InboxMessage's fallback paths. An id the server has no message for ends in the error
 * view. An intent marked as opened from a notification but with hasMessage false is forwarded to
 * the push-opened activity with the BOOM extra. The test then checks close(). With the
 * configuration the test started with, close() forwards to that same activity. After Configuration
 * is changed to have an inbox and no default activity class, close() only finishes the screen.
 */
package com.melrerel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melrerel.Configuration;
import com.melrerel.MelrerelManager;
import com.melrerel.Push;
import com.melravo.caesarscasino.JalneDor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.PushServer;

@RunWith(RobolectricTestRunner.class)
public class InboxMistakesTest {
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void unknownMessageShowsTheErrorAndNoMessageGoesToThePushOpenActivity() throws Exception {
        // Set before either screen is built, since the forwarding target must already be known
        // when the activity runs.
        MelrerelManager.setPushOpenedActivity(JalneDor.class.getName());
        // A null observer means no registration or inbox callbacks are listened to.
        server = Push.startRegistered(null);

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), InboxMessage.class)
                .putExtra("messageId", 999L).putExtra("hasMessage", true).putExtra("fromInbox", true);
        InboxMessage screen = Robolectric.buildActivity(InboxMessage.class, unknown).setup().get();
        View error = screen.findViewById(MelrerelManager.getResourceId("inbox_message_error_message"));
        // Polled because the error view becomes visible only after the failed load is reported.
        Push.waitUntil("the error view", () -> error.getVisibility() == View.VISIBLE);

        Intent noMessage = new Intent(RuntimeEnvironment.getApplication(), InboxMessage.class)
                .putExtra("OPENED_FROM_NOTIFICATION", true).putExtra("messageId", 5L).putExtra("hasMessage", false);
        InboxMessage forwarding = Robolectric.buildActivity(InboxMessage.class, noMessage).setup().get();
        Intent forwarded = shadowOf(forwarding).getNextStartedActivity();
        assertEquals(JalneDor.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.getBooleanExtra("BOOM", false));

        // Under the unchanged configuration, close() forwards to the push-opened activity once
        // more.
        forwarding.close(null);
        assertEquals(JalneDor.class.getName(), shadowOf(forwarding).getNextStartedActivity().getComponent().getClassName());
        // These two settings are what make the next close() start no activity and only finish the
        // screen.
        Configuration.SetAppNoInbox(false);
        Configuration.SetAppDefaultActivityClass(null);
        forwarding.close(null);
        assertTrue(forwarding.isFinishing());
    }
}
