/*
 * Static entry points that forward to MelrerelManager's shared state: setting the client,
 * reporting readiness, reading device and purchase details, and showing the COPPA page. showCoppa
 * records both that the page was shown and when, and shouldShowCoppaNextDay reads that time back
 * to decide whether to show it again. Every method that touches the context or the preferences
 * needs MelrerelManager to hold a context first.
 */
package com.melrerel;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.melrerel.connection.MelrerelClient;
import com.melrerel.utils.Utils;

import java.util.Locale;

/**
 * The SDK's static facade: the current client, readiness, the device snapshot and the COPPA
 * consent screen.
 */
public class Melrerel {

	/**
	 * 24 hours in milliseconds (86,400,000), the interval after which the COPPA page is shown
	 * again.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public static void setClient(MelrerelClient client) {
		MelrerelManager.setClient(client);
	}

	public static boolean isReady() {
		return MelrerelManager.mReady;
	}

	/**
	 * Opens the COPPA consent page in the given activity, when the configuration asks for it (a
	 * link is given), and records when it was shown.
	 */
	public static void showCoppa(String activityClassName, String coppaLink) {
		if (coppaLink == null || coppaLink.isEmpty()) {
			return;
		}
		Utils.Debug("Showing COPPA: " + coppaLink);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(coppaLink));
		// Pins the intent to the named activity in this app rather than letting the system choose
		// a viewer for the link.
		intent.setClassName(MelrerelManager.getContext(), activityClassName);
		// The manager's context need not be an activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MelrerelManager.getContext().startActivity(intent);
		MelrerelManager.setConfiguration(Configuration.COPPA_SHOWN, 1);
		MelrerelManager.setConfiguration("coppa_shown_time", System.currentTimeMillis());
	}

	/** Shows the COPPA page again once a day has passed since it was last shown. */
	public static void shouldShowCoppaNextDay(String activityClassName, String coppaLink) {
		// 0 is the default when no time is stored, which means the page was never shown, so it is
		// not forced here; a page shown at time t is shown again once a check runs at t +
		// 86,400,000 ms or later.
		long shown = MelrerelManager.getSharedPreferences().getLong("coppa_shown_time", 0);
		if (shown > 0 && System.currentTimeMillis() - shown >= DAY_MILLIS) {
			showCoppa(activityClassName, coppaLink);
		}
	}

	private static DisplayMetrics getMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) MelrerelManager.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static String getDeviceLocale() {
		return Locale.getDefault().toString();
	}

	public static String getDeviceOsName() {
		return Build.VERSION.RELEASE;
	}

	public static int getDeviceOsNumber() {
		return Build.VERSION.SDK_INT;
	}

	public static int getDeviceDensity() {
		return getMetrics().densityDpi;
	}

	public static String getDeviceResolution() {
		DisplayMetrics metrics = getMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static int getNumProductPurchased() {
		return MelrerelManager.getSharedPreferences().getInt("num_of_purchases", 0);
	}

	public static float getInAppPayment() {
		return MelrerelManager.getSharedPreferences().getFloat("money_spent", 0);
	}
}
