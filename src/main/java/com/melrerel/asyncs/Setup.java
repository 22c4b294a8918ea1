/*
 * Performs first-time SDK setup on a background thread. When the manager reports an app id of
 * zero, it installs a new client, writes default inbox configuration, checks GCM support, fetches
 * the application configuration and AWS credentials, and requests a GCM id if none is stored. A
 * single shared instance is exposed, with an observer that callers can set and read. Failures are
 * logged rather than thrown, so the task result only says whether setup was attempted.
 */
package com.melrerel.asyncs;

import android.os.AsyncTask;

import com.melrerel.MelrerelManager;
import com.melrerel.MelrerelObserver;
import com.melrerel.connection.MelrerelClient;
import com.melrerel.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

public class Setup extends AsyncTask<Void, Void, Boolean>{
	
	//singleton
		private static Setup singleton = new Setup();
		
		private Setup() {
		}
		
		public static Setup getInstance() {
			return singleton;
		}
		
		MelrerelObserver mObserver;
		
		public MelrerelObserver getmObserver() {
			return mObserver;
		}


		public void setmObserver(MelrerelObserver mObserver) {
			this.mObserver = mObserver;
		}
		
	/**
	 * Setup here
	 */	
	private void registerInBackground() {
			MelrerelManager.setClient(new MelrerelClient());
			
			// Defaults are written only when layout ids resolve; otherwise the whole setup,
			// including GCM registration, is skipped.
			if(!MelrerelManager.getLayoutIds()){
				Utils.Debug("registerInBackground() : getLayoutIds is false");
			}else{
			
			
			
			//Default InBox Title
			MelrerelManager.setConfiguration("mailboxTitle",  "Inbox");
			
			MelrerelManager.setConfiguration("RTL", true);
			
			MelrerelManager.setConfiguration("moreApps",  false);
			MelrerelManager.setConfiguration("feedback", false);
					
			boolean gcmGotRegId = true;
			try {
				if (gcmGotRegId) {
					try {
						Utils.Log("Melrerel Checking Device & Manifest for GCM Compatibility");
						GCMRegistrar.checkDevice(MelrerelManager.getContext());
						Utils.Log("Melrerel Device Passed GCM Compatibility");
						GCMRegistrar.checkManifest(MelrerelManager.getContext());
						Utils.Log("Melrerel Manifest Passed GCM Compatibility");

					} catch (Exception e) {
						Utils.Log("Melrerel Manifest/Device Failed GCM Compatibility");
						Utils.Error(e.getMessage());
						// Returning here skips the configuration fetch and GCM registration
						// entirely on devices or manifests that fail the GCM checks.
						return;
					}
					// Get GCM registration id (empty if not registered yet)
					final String regId = GCMRegistrar
							.getRegistrationId(MelrerelManager.getContext());


					// The secret and key are read from shared preferences only after a non-null
					// configuration response; a null response skips AWS setup but still continues
					// to GCM registration.
					if (MelrerelManager.getClient().getApplicationConfiguration_V3() != null)
					{
						Utils.Debug("registerInBackground() : AppConfig Successful");
						String secret = MelrerelManager.getSharedPreferences().getString(
								"secret", "");
						String key = MelrerelManager.getSharedPreferences().getString(
								"key", "");
						
						// Both values must be non-empty. If either is missing, an error is logged
						// and setup carries on.
						if( !secret.equalsIgnoreCase("") && !key.equalsIgnoreCase("") ){
							try{
								MelrerelManager.getClient().setAmazon(secret, key);
							}catch (Exception e) {
								Utils.Error("Cannot Access AWS : " + e.getMessage());
							}	
						}else{
							Utils.Error("Cannot Access AWS : Key and/or Password missing");
						}
							
					} else {
						Utils.Debug("registerInBackground() : AppConfig Failed");
					}

					// An empty id means none is stored. Registration is requested only when a
					// sender id is also set; an empty id with no sender id falls into the
					// already-registered log branch.
					Utils.Debug("registerInBackground() : GCM REG_ID: " + regId);
					// If no such regId is found, register for one.
					if (regId.equals("") && (MelrerelManager.getSenderId() !=null && !MelrerelManager.getSenderId().equals(""))) {

						// Try to register on GCM
						try {
							// Locking on this instance serializes the registration request against
							// other code that synchronizes on the same Setup object.
							synchronized (Setup.this) {
								Utils.Debug("registerInBackground() : register in GCM synchronized with SenderID :"
										+ MelrerelManager.getSenderId());

								GCMRegistrar.register(MelrerelManager.getContext(),
										MelrerelManager.getSenderId());

							}

						}
						catch (Exception e) {

							Utils.Error("registerInBackground() : GCM registration failed : " + e.getMessage());
						}

					} else {
						// Device is already registered on GCM.
						Utils.Debug("registerInBackground() : device already registered in GCM : " + GCMRegistrar.getRegistrationId(MelrerelManager.getContext()));
					}
				}

				MelrerelManager.getSharedPreferences().getBoolean("FirstTimeExecution", true);

			} catch (Exception e) {
				Utils.Debug("registerInBackground() : Problem : " + e.getMessage());
				Utils.DebugException(e);
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		boolean returnValue =false;
		
		// An app id of zero is treated as not yet registered. A non-zero id skips setup, and the
		// task returns false.
		if (0 == MelrerelManager.getAppId_V3())
		{
			Utils.Debug("Melrerel Should Register");
			registerInBackground();
			// True means setup ran, not that it succeeded, because registerInBackground reports no
			// outcome.
			returnValue = true;
			
			
		}
		else
		{
			Utils.Debug("Melrerel Already Registered, AppID = " + MelrerelManager.getAppId_V3());
		}
		
		return returnValue;
	}
	
	@Override
	protected void onPostExecute(Boolean result) { 
		Utils.Debug("Setup returning value : " + result + " & setting it");
	}
}
