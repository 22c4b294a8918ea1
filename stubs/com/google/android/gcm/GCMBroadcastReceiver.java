/*
 * Stand-in for the GCM client library (com.google.android.gcm, not served; the push service it
 * talks to is replaced by replacement.GooglePushService): registration ids kept in preferences,
 * REGISTRATION and RECEIVE intents dispatched to the app's GCM intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each GCM intent to the app's GCM intent service. */
public class GCMBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Unlike the real GCM receiver, no wake lock is taken before the service starts.
	 */
	@Override
	public final void onReceive (Context context, Intent intent)
	{
		intent.setClassName (context, getGCMIntentServiceClassName (context));
		context.startService (intent);
	}

	/** By default the app's own "<package>.GCMIntentService". */
	protected String getGCMIntentServiceClassName (Context context)
	{
		return context.getPackageName () + ".GCMIntentService";
	}
}
