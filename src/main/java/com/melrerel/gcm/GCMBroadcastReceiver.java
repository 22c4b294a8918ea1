/*
 * Subclass of the GCM library receiver whose only change is naming this package's GCMIntentService
 * as the service to start.
 */
package com.melrerel.gcm;

import android.content.Context;

/**
 * Routes the GCM intents to the SDK's own GCM intent service rather than the app's.
 */
public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
