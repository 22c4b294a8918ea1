/*
 * Runs in the background and writes the same settings to two places in a fixed order: first the
 * static Configuration fields, then the preferences file, and only after that does it start setup
 * or the active report. This order means the settings are stored before either of those tasks
 * begins.
 */
package com.melrerel.asyncs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.melrerel.Configuration;
import com.melrerel.MelrerelManager;
import com.melrerel.utils.Utils;

/**
 * Initialises the SDK: keeps the keys, the default activity and the inbox flag in Configuration
 * (with the app's version, and its version name as the client version unless the app gave one)
 * and in the "melrerel_pref" file (which the transport, the push service and the inbox read), gives
 * MelrerelManager its context and configuration, then starts the first-run setup and GCM
 * registration, or, once registered, reports the application active.
 */
public class initAsync extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final String sdkKey;
	private final String secretKey;
	private final String defaultActivityClass;
	private final boolean inboxEnabled;

	public initAsync(Context context, String sdkKey, String secretKey, String defaultActivityClass, boolean inboxEnabled) {
		// Keeps the application context rather than the caller's, so the task does not hold on to
		// a caller activity.
		this.context = context.getApplicationContext();
		this.sdkKey = sdkKey;
		this.secretKey = secretKey;
		this.defaultActivityClass = defaultActivityClass;
		this.inboxEnabled = inboxEnabled;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MelrerelManager.setmContext(context);
		Configuration.SetAppSDKKey(sdkKey);
		Configuration.SetAppSecretKey(secretKey);
		Configuration.SetAppDefaultActivityClass(defaultActivityClass);
		Configuration.SetMelrerelInboxEnable(inboxEnabled);
		// Creates an empty anonymous Configuration only when none exists, so a configuration set
		// earlier is kept.
		if (MelrerelManager.melrerelConfiguration == null) {
			MelrerelManager.melrerelConfiguration = new Configuration() { };
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			MelrerelManager.melrerelConfiguration.setAppVersion(info.versionCode);
			// A client version the app set beforehand takes precedence; otherwise the versionName,
			// such as 2.1.0, is used.
			if (Configuration.getAppClientVersion() == null) {
				Configuration.setAppClientVersion(info.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Utils.Error("initAsync: no package info: " + e.getMessage());
		}

		SharedPreferences.Editor pref = context.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE).edit();
		// The keys are saved only as a pair; if either one is null, neither is written and any
		// keys stored earlier stay in place.
		if (sdkKey != null && secretKey != null) {
			pref.putString("mSetAppSDKKey", sdkKey);
			pref.putString("mSetAppSecretKey", secretKey);
		}
		pref.putString("mSetAppDefaultActivityClass", defaultActivityClass);
		pref.putBoolean("mInboxEnabled", inboxEnabled);
		if (MelrerelManager.getPushOpenActivity() != null) {
			pref.putString("mPushOpenActivity", MelrerelManager.getPushOpenActivity());
		}
		// commit writes synchronously, which is acceptable off the UI thread and ensures the
		// values are on disk before setup is started.
		pref.commit();

		// Setup runs only while it is still pending, so repeated init calls do not start the
		// shared setup again.
		if (Setup.getInstance().getStatus() == Status.PENDING) {
			Utils.Debug("initAsync: starting setup");
			Setup.getInstance().execute();
		}
		// Only a device whose registered flag has been stored reports the application active here.
		if (MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", false)) {
			new ReportApplicationActiveAsync().execute();
		}
		return null;
	}
}
