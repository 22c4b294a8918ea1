/*
 * Checks how pushes become notifications. A push with an apx_rp value for background, subject and
 * description becomes a custom notification with its own big view. SendNotification builds a plain
 * notification that honours the sound and vibration switches. Placeholders such as {coins-comma}
 * are filled from the default values stored at registration or from configuration, and are shown
 * with grouping commas.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;
import com.melravo.caesarscasino.JalneDor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.GooglePushService;
import replacement.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private PushServer server;

    @After
    public void stop() {
        server.close();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushesBecomeCustomAndPlainNotifications() throws Exception {
        server = Push.startRegistered(null);
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's package manager gives only the icons a test registers: the manifest's one
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), context.getDrawable(jalnedor.android.R.drawable.app_icon));

        // The "p" value 77 becomes both the notification id and the messageId of the opening
        // intent.
        Map<String, String> rich = new HashMap<>();
        rich.put("alert", "Spin now");
        rich.put("push_title", "Rewards");
        rich.put("push_description", "You have {coins-comma} coins");
        rich.put("p", "77");
        rich.put("sound", "chime.wav");
        rich.put("apx_rp", "{\"background\":\"#102030\",\"Subject\":{\"text\":\"Big win\",\"size\":18,\"color\":\"#FFFFFF\"},"
                + "\"Desc\":{\"text\":\"Collect it\",\"size\":14,\"color\":\"#EEEEEE\"}}");
        GooglePushService.push(context, rich);
        // Waiting also runs started services and the looper, so the push is fully handled by the
        // time notification 77 exists.
        Push.waitUntil("the rich notification", () -> shadowOf(notifications()).getNotification(77) != null);
        Notification custom = shadowOf(notifications()).getNotification(77);
        // The description's placeholder is filled with the registered default of 1500, written as
        // 1,500.
        assertEquals("You have 1,500 coins", custom.tickerText.toString());
        View shown = custom.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("Big win", ((TextView) shown.findViewById(MelrerelManager.getResourceId("push_subject"))).getText().toString());
        // The background "#102030" is applied with full alpha, giving 0xFF102030.
        assertEquals(0xFF102030, ((ColorDrawable) shown.findViewById(MelrerelManager.getResourceId("push_image")).getBackground()).getColor());
        assertEquals("Spin now", custom.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The sound "chime.wav" is looked up as the raw resource chime, without the extension.
        assertEquals("android.resource://" + context.getPackageName() + "/raw/chime", String.valueOf(custom.sound));
        assertNotEquals(0, custom.defaults & Notification.DEFAULT_VIBRATE);
        Intent opened = shadowOf(custom.contentIntent).getSavedIntent();
        assertEquals(JalneDor.class.getName(), opened.getComponent().getClassName());
        assertEquals(77L, opened.getLongExtra("messageId", 0));

        // Both switches are turned off and gems is set to "2500" before the plain notification is
        // built, so it has no sound or vibration and both placeholders fill: 1,500 coins and 2,500
        // gems.
        MelrerelManager.setConfiguration("soundEnabled", false);
        MelrerelManager.setConfiguration("vibrateEnabled", false);
        MelrerelManager.setConfiguration("gems", "2500");
        MelrerelManager.SendNotification(78, "Rewards", "Daily bonus", "You have {coins-comma} coins and {gems-comma} gems", "chime", new Intent().setClass(context, JalneDor.class).putExtra("p", "78"));
        Notification plain = shadowOf(notifications()).getNotification(78);
        // The plain notification shows its description as the ticker and the filled message as its
        // text, and it cancels itself when tapped.
        assertEquals("Daily bonus", plain.tickerText.toString());
        assertEquals("You have 1,500 coins and 2,500 gems", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((plain.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(0, plain.defaults & Notification.DEFAULT_VIBRATE);
        assertEquals(null, plain.sound);
    }
}
