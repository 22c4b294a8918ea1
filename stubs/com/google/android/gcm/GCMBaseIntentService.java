/*
 * Stand-in for the GCM client library (com.google.android.gcm, not served; the push service it
 * talks to is replaced by replacement.GooglePushService): registration ids kept in preferences,
 * REGISTRATION and RECEIVE intents dispatched to the app's GCM intent service.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import replacement.GooglePushService;

/** Dispatches GCM intents to onRegistered, onUnregistered, onError and onMessage. */
public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService ()
	{
		super ("GCMIntentService");
	}

	protected String[] getSenderIds (Context context)
	{
		throw new IllegalStateException ("sender ids not given");
	}

	protected abstract void onRegistered (Context context, String registrationId);

	protected abstract void onUnregistered (Context context, String registrationId);

	protected abstract void onError (Context context, String errorId);

	protected abstract void onMessage (Context context, Intent intent);

	/**
	 * Unlike the real GCM library, an error is never retried with backoff, and a deleted-messages
	 * notice reaches onMessage rather than a separate callback.
	 */
	@Override
	protected final void onHandleIntent (Intent intent)
	{
		Context context = getApplicationContext ();
		if (GooglePushService.ACTION_REGISTRATION.equals (intent.getAction ())) {
			String error = intent.getStringExtra ("error");
			String registrationId = intent.getStringExtra ("registration_id");
			if (error != null) {
				onError (context, error);
			} else if (intent.getStringExtra ("unregistered") != null) {
				String old = GCMRegistrar.getRegistrationId (context);
				GCMRegistrar.setRegistrationId (context, "");
				onUnregistered (context, old);
			} else {
				GCMRegistrar.setRegistrationId (context, registrationId);
				onRegistered (context, registrationId);
			}
		} else if (GooglePushService.ACTION_RECEIVE.equals (intent.getAction ())) {
			onMessage (context, intent);
		}
	}
}
