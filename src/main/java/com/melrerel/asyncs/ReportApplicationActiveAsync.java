/*
 * Runs on a background thread to report that the app is active. It stops unless first registration
 * succeeded, refreshes the application configuration when the manager says it is due, reports
 * activity, and then checks the COPPA prompt.
 */
package com.melrerel.asyncs;

import android.os.AsyncTask;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.exceptions.MelrerelActivationException;
import com.melrerel.utils.Utils;

import org.json.JSONException;

public class ReportApplicationActiveAsync extends
		AsyncTask<Void, Void, Void> {




	@Override
	protected Void doInBackground(Void... params) {
		try
		{
			//check if Melrerel failed to register for the first time:
			boolean isRegistered = MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", false);
			// The flag defaults to false, so a device that never recorded registration always ends
			// up here and skips activation.
			if (!isRegistered) {
				Utils.Error("Melrerel failed to register for the first time, Activation will not happen");
				throw new MelrerelActivationException("Melrerel failed to register for the first time, Activation will not happen");
			}
			if(MelrerelManager.timeToUpdateConfiguration())
			{

				try
				{
					MelrerelManager.getClient().getApplicationConfiguration_V3();
				}
				catch(JSONException e)
				{
					Utils.Debug("Couldn't get AppConf from Melrerel,Reason : " + e.toString());
					// Rethrowing hands the failure to the outer handler, which logs it, so
					// activity is not reported when a due configuration refresh fails.
					throw new MelrerelActivationException("Couldn't get AppConf from Melrerel,Reason : " + e.getMessage());

				}

			}

			MelrerelManager.reportApplicationActive_V3();
			
			//For COPPA
			Melrerel.shouldShowCoppaNextDay("com.melrerel.activities.InboxMessage", MelrerelManager.getSharedPreferences().getString("coppa_link", ""));
		}
		catch(Exception e) {
			// Every failure, including the two thrown above, is logged here and swallowed, so the
			// task always completes normally with a null result.
			e.printStackTrace();
			Utils.Error("Couldn't perform ReportApplicationActive(), Reason : " + e.getMessage());
		}
		

		return null;
	}

	@Override
	protected void onPostExecute(Void result) { 

		Utils.Log("Melrerel Finished Method ReportApplicationActive");
	}

}
