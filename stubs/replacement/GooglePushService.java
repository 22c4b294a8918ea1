/*
 * Local replacement for Google's push service behind the GCM library: registering for a sender
 * yields a registration id, delivered to the app as a REGISTRATION broadcast (an empty sender id
 * yields the error INVALID_SENDER); push sends a message to a registered device as a RECEIVE
 * broadcast. It keeps the ids it handed out.
 */
package replacement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GooglePushService
{
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** Registration ids by package. */
	public static final Map<String, String> registrations = new ConcurrentHashMap<> ();

	private GooglePushService ()
	{
	}

	public static void register (Context context, String... senderIds)
	{
		Intent answer = new Intent (ACTION_REGISTRATION).setPackage (context.getPackageName ()).addCategory (context.getPackageName ());
		// Only the first sender id is checked and the rest are dropped; the real service registers
		// the app for all of them.
		if (senderIds.length == 0 || senderIds [0] == null || senderIds [0].isEmpty ()) {
			answer.putExtra ("error", "INVALID_SENDER");
		} else {
			String id = "reg-" + UUID.randomUUID ();
			registrations.put (context.getPackageName (), id);
			answer.putExtra ("registration_id", id);
		}
		context.sendBroadcast (answer);
	}

	/** Sends a push message, its data as the intent's string extras. */
	public static void push (Context context, Map<String, String> data)
	{
		Bundle extras = new Bundle ();
		data.forEach (extras::putString);
		context.sendBroadcast (new Intent (ACTION_RECEIVE).setPackage (context.getPackageName ())
			.addCategory (context.getPackageName ()).putExtras (extras));
	}
}
