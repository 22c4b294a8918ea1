/*
 * Receives the install-referrer broadcast, URL-decodes its referrer extra and stores it in
 * app-private preferences. getReferrer later returns that stored value once and then blanks it, so
 * each received referrer is handed out at most once.
 */
package com.brariza.lightbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLDecoder;

public class LightboxInstallReferrer extends BroadcastReceiver {
	
	public final String TAG = LightboxInstallReferrer.class.getSimpleName();
	private static final String LIGHTBOX_SHARED_PREFS_KEY = "LIGHTBOX_SHARED_PREFS_KEY";
	private static final String INSTALL_REFERRER_KEY = "INSTALL_REFERRER_KEY";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null) return;
		try {
			if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				String referrer = intent.getStringExtra("referrer");
				if (referrer != null) {
					// The value is decoded before it is stored, so readers get plain text: for
					// example "utm_source%3Dads" is saved as "utm_source=ads".
					referrer = URLDecoder.decode(referrer, "UTF-8");
					Log.v(TAG, "Referrer: " + referrer);
					SharedPreferences mSharedPreferences = context.getSharedPreferences(LIGHTBOX_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mSharedPreferences.edit();
					edit.putString(INSTALL_REFERRER_KEY, referrer);
					// commit writes synchronously, so the value is on disk before onReceive
					// returns.
					edit.commit();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Couldn't read install referrer with error: " + e.getMessage());
		}
	}

	public static String getReferrer(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(LIGHTBOX_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		String referrer = "";
		if(sharedPreferences != null) {
			// An empty stored value counts as absent and gives "". A non-empty value is read and
			// then overwritten with "", so a second call returns "" until another broadcast
			// arrives.
			if(!sharedPreferences.getString(INSTALL_REFERRER_KEY, "").equalsIgnoreCase("")) {
				referrer = sharedPreferences.getString(INSTALL_REFERRER_KEY, "");
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString(INSTALL_REFERRER_KEY, "");
				edit.commit();
			}
		}
		return referrer;
	}

}
