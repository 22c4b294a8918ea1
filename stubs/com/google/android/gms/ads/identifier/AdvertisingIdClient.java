/*
 * Stand-in for the Google Play services advertising-id client (it asks the Play services app, a
 * host program that is not here): a stable id kept per install, limit-ad-tracking off.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
	public static final class Info
	{
		private final String id;
		private final boolean limitAdTracking;

		public Info (String id, boolean limitAdTracking)
		{
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId ()
		{
			return id;
		}

		public boolean isLimitAdTrackingEnabled ()
		{
			return limitAdTracking;
		}
	}

	/**
	 * Answers on any thread here; the real client refuses the main thread. Limit-ad-tracking is
	 * never on.
	 */
	public static synchronized Info getAdvertisingIdInfo (Context context) throws IOException
	{
		SharedPreferences store = context.getSharedPreferences ("advertising_id", Context.MODE_PRIVATE);
		String id = store.getString ("id", null);
		if (id == null) {
			id = UUID.randomUUID ().toString ();
			store.edit ().putString ("id", id).commit ();
		}
		return new Info (id, false);
	}
}
