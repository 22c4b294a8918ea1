/*
 * Stand-in for the GCM client library (com.google.android.gcm, not served; the push service it
 * talks to is replaced by replacement.GooglePushService): registration ids kept in preferences,
 * REGISTRATION and RECEIVE intents dispatched to the app's GCM intent service.
 */
package com.google.android.gcm;

import android.content.Context;

import replacement.GooglePushService;

public final class GCMRegistrar
{
	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar ()
	{
	}

	/** Every device here supports GCM. */
	public static void checkDevice (Context context)
	{
	}

	/** The manifest is checked by the build, not at run time. */
	public static void checkManifest (Context context)
	{
	}

	/** The registration id, or "" when the app is not registered. */
	public static String getRegistrationId (Context context)
	{
		// Unlike the real GCMRegistrar, the id is not cleared when the app version changes.
		return context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE).getString ("regId", "");
	}

	static void setRegistrationId (Context context, String regId)
	{
		context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE).edit ().putString ("regId", regId).commit ();
	}

	/** Asks the push service for a registration id; the answer comes as a REGISTRATION intent. */
	public static void register (Context context, String... senderIds)
	{
		GooglePushService.register (context, senderIds);
	}
}
