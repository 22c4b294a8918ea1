/*
 * Handles the GCM callbacks for this app: it supplies the sender id, reacts to new or changed
 * registration tokens, falls back on registration errors, and turns incoming push payloads into
 * notifications. The first token either registers the device through the manager's client or, once
 * the device is registered, is sent as a `pushToken` attribute when it differs from the cached
 * one. `registerOnSite` sets the registered flag in shared preferences, and `onRegistered` and
 * `onError` read that flag to choose their path. `onMessage` reads stored preferences and payload
 * keys, builds the intent that opens an activity, and picks a custom or a plain notification.
 */
package com.melrerel.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.melrerel.MelrerelManager;
import com.melrerel.asyncs.Setup;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.exceptions.MelrerelException;
import com.melrerel.exceptions.MelrerelRegistrationException;
import com.melrerel.utils.Utils;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected String[] getSenderIds(Context context) {
		// GCM expects an array, but only the one sender id configured on the manager is supplied.
		String[] senderId = new String[1];
		senderId[0] = MelrerelManager.getSenderId(context);
		return senderId;
	}
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onRegistered(final Context context, String registrationId) {
		Utils.Debug("GCM onRegistered : "+registrationId);
		
		try {
			// The flag defaults to false, so a fresh install with nothing stored always takes the
			// registration branch below.
			boolean isRegistered = MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", false);
			if (isRegistered){
				// App is Registered with Melrerel,this is an Update of the Token
				String cachedPushToken = MelrerelManager.getSharedPreferences().getString("registration_values_pt", "");
				Utils.Log("Push Token Value : "+cachedPushToken);
				
				// An empty cached token never counts as a match, so with cached "" and a new token
				// "abc" the token is sent as an update.
				if (!cachedPushToken.equalsIgnoreCase("") && cachedPushToken.equalsIgnoreCase(registrationId)){
					// Current Push Token Equals the One Stored in Registration Values
					Utils.Log("App is Registered with Melrerel With an Updated Push Token");

				} else {
					// Current Push Token Differs from the One Stored in Registration Values - Update it
					Utils.Log("App is Registered with Melrerel, Got Push Token from GCM, Updating Push Token Value");

					try {
						JSONObject pushTokenObject = new JSONObject();
						pushTokenObject.put("pushToken", registrationId);
						// The new token is sent as a device attribute instead of registering the
						// device again.
						MelrerelManager.getClient().setAttributesJSON_SQS(pushTokenObject);
					} catch (JSONException e) {
						Utils.Error("Melrerel Failed Updating Push Token Value : "+e.getMessage());
						throw new MelrerelRegistrationException("Melrerel Failed Updating Push Token Value : "+e.getMessage());
					}
				}
			}else {
					//App Never Registered before and we have received a registration Push Token
					//Register on Melrerel site using the Push Token
					Utils.Log("App never Registered with Melrerel, Got Push Token from GCM, Starting Registration");
					registerOnSite(registrationId);
			}
		} catch (MelrerelClientException e) {
			Utils.DebugException(e);
			// Client failures from either branch are rethrown as a registration exception out of
			// the GCM callback.
			throw new MelrerelRegistrationException("Melrerel Registration Exception : "+e.getMessage());
		}  
	}
	
	/**
	 * On failure this marks the manager not ready and throws. On success it stores
	 * REGISTERED_ON_MELREREL, so later onRegistered calls take the token-update path and onError no
	 * longer registers.
	 */
	private void registerOnSite(final String registrationId) throws MelrerelClientException{
		// `onError` passes an empty string here, so the device can register without any push
		// token.
		boolean isRegistered =  MelrerelManager.getClient().registerDevice_V3(registrationId);
		if (!isRegistered){
			Utils.Debug("GCM registerOnSite Failed");
			MelrerelManager.setReady(false);
			throw new MelrerelRegistrationException("Melrerel Registration Failed,Not ready for API requests");
		}else {
			Utils.Debug("GCM registerOnSite Success");
			// The flags are stored before `setReady(true)` and before the observer is called, so
			// the observer already sees a registered, fully enabled configuration.
			MelrerelManager.setConfiguration("REGISTERED_ON_MELREREL",true);
			MelrerelManager.setConfiguration("pushEnabled",true);
			MelrerelManager.setConfiguration("inboxEnabled",true);
			MelrerelManager.setConfiguration("badgeEnabled",true);
			MelrerelManager.setConfiguration("soundEnabled",true);
			MelrerelManager.setReady(true);
			//Notify about successful registration
            if (Setup.getInstance().getmObserver() != null){
            	Utils.Log("Calling onRegistrationCompleted() from Melrerel Observer");
            	Setup.getInstance().getmObserver().onRegistrationCompleted();
            } else {
            	Utils.Log("Melrerel Observer Missing");
            }
            
		}
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
		Utils.Log("GCM Unregistered : "+registrationId);
	}

	@Override
	public void onError(Context context, String errorId) {
		Utils.Error("Melrerel Got the following GCM error : "+errorId);
		
		//if has not Registered yet, register without a push token
		try{
			boolean isRegistered = MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", false);
			if (!isRegistered){
				//Register based on No Push Token
				registerOnSite("");
				// This line runs only when `registerOnSite` returns, which means registration
				// succeeded; a failure throws before reaching it.
				Utils.Error("Melrerel Failed to get from GCM a token,Registration without Push Token took place");
			}
		}catch (MelrerelClientException e) {
			Utils.DebugException(e);
			throw new MelrerelRegistrationException("Melrerel Registration GCM onError() Exception : "+e.getMessage());
		}  
		
	}	
	
/**
** New Push Message from GCM
**/
@Override
public void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		MelrerelManager.setmContext(context);
		BugSenseHandler.initAndStartSession(context, "YOUR_BUGSENSE_API_KEY");
		try{
		    // Mode 0 is private mode, and these values are read through the application context
		    // rather than the context passed in.
		    SharedPreferences pref = getApplicationContext().getSharedPreferences("melrerel_pref", 0);
		    	String mSetAppSDKKey = pref.getString("mSetAppSDKKey", null);
		    	String mSetAppDefaultActivityClass=pref.getString("mSetAppDefaultActivityClass", null);
		    	// When no push-open activity is stored, the default activity class is used
		    	// instead, and it may also be null.
		    	String mPushOpenActivityClass = pref.getString("mPushOpenActivity",mSetAppDefaultActivityClass);
		    	MelrerelManager.isAirVersion =  pref.getBoolean("isAirVersion", false);
		    Log.i("mSetAppSDKKey", mSetAppSDKKey != null ? "set" : "null");
		
		if(extras != null)
		{
			boolean hasMessage = false;
			Utils.Debug("onMessage Extra Bundle : "+extras.toString());
			
			String tag = extras.getString("alert");
			String sound = extras.getString("sound");
			
			// The sound is cleared only when the user has turned it off; if the key is missing,
			// sound stays on.
			if(!MelrerelManager.getSharedPreferences().getBoolean("soundEnabled", true)){
				sound = "";
			}
			long messageID = 0;
			boolean isRichMsg = false;
			String messageIDStr = null;
			
			// Presence of the key alone marks the message as one to show, so `hasMessage` becomes
			// true even when the id cannot be parsed.
			if (extras.containsKey("apbcd")){
				try{
					messageIDStr = extras.getString("apbcd");
					messageID = Long.parseLong(messageIDStr);
                    isRichMsg = true;
                    Utils.Log("MessageID:" + messageIDStr + " isRichMsg=" + String.valueOf(isRichMsg));
				}catch (NumberFormatException e)
                {
                    Utils.Log("onMessage error: cannot parse message id=" + messageIDStr);
                    Utils.DebugException(e);
                }catch (Exception e){
					Utils.DebugException(e);
				}
				hasMessage = true;
			}else if (extras.containsKey("p")){
				try{
					messageIDStr = extras.getString("p");
					// The raw value is stored before parsing, so it is saved even when it is not
					// numeric.
					MelrerelManager.setConfiguration("p_from_killed", messageIDStr);
					messageID = Long.parseLong(messageIDStr);
                    isRichMsg = false;
                }catch (NumberFormatException e)
                {
                    Utils.Log("onMessage error: cannot parse message p= " + messageIDStr);
                    Utils.DebugException(e);
                }catch (Exception e){
					Utils.DebugException(e);
				}
			}
			
			// A missing or unparsable id stays 0 and is replaced by a random int, which can be
			// negative; for example, `p`="abc" gives a random notification id.
			if (messageID==0){
				messageID= (new Random().nextInt());
			}
			
			String push_description = null;
			if(extras.containsKey("push_description"))
				push_description = Utils.checkForDynamicText(extras.getString("push_description"));
			
			// The app name is the title unless the payload carries its own `push_title`.
			String title = MelrerelManager.getAppName();
			
			if (extras.containsKey("push_title")){
				title = extras.getString("push_title");
			}
			
	    	Utils.Debug("title :" + title);	
			String notificationIntentClass = mPushOpenActivityClass;
			// Unlike `registerOnSite`, this read defaults to false, so rich messages open the
			// inbox screen only when the flag was stored as true.
			Boolean isInboxEnabled = MelrerelManager.getSharedPreferences().getBoolean("inboxEnabled", false);
			Intent notificationIntent = new Intent();
			if (isRichMsg && isInboxEnabled) {
				notificationIntentClass = "com.melrerel.activities.InboxMessage";
			}
			// The class is resolved by name at run time, so the stored string must name an
			// activity inside this app.
			notificationIntent.setClassName(context, notificationIntentClass);
	    	// NEW_TASK is needed to start an activity from a service context; SINGLE_TOP with
	    	// CLEAR_TOP reuses an existing instance instead of stacking a new one.
	    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	// The whole payload is copied so the opened activity can read every push key, along
	    	// with the computed `messageId` and `hasMessage`.
	    	notificationIntent.putExtras(extras);     	
	    	notificationIntent.putExtra("messageId",messageID);
	    	notificationIntent.putExtra("hasMessage",hasMessage);
	    	
	    	Log.i("","GCM: got new message:"+messageID+", message="+tag);
	    	Log.i("","GCM: notification class name:"+notificationIntentClass);
			Log.i("","GCM: has message ? "+hasMessage);
			
	    	// A payload that already carries custom layout data is shown as a custom notification
	    	// using that data as sent.
	    	if (extras.containsKey("apx_rp")){
	    		MelrerelManager.SendCustomNotification(messageID, title, push_description, tag, sound, notificationIntent);
	    	} else {
	    		// From API 16 (Jelly Bean) a custom layout is built locally: the subject is the
	    		// app name at size 20, the body is the description, there are 2 lines, and it is
	    		// stored as `apx_rp` on the intent.
	    		if(android.os.Build.VERSION.SDK_INT >= 16){
	    			//This is a Blind CustomNotification if we fail to create a JSON structure we publish a regular notification
	    			Utils.Debug("Android Version JELLY_BEAN or Above");
	    			JSONObject jsonRichPushMsg = new JSONObject();
	    			JSONObject jsonRichPushMsg_Subject = new JSONObject();
	    			JSONObject jsonRichPushMsg_Body = new JSONObject();
	    			
	    			try {
	    				jsonRichPushMsg_Subject.put("text", MelrerelManager.getAppName());
	    				jsonRichPushMsg_Subject.put("size", 20);
	    				jsonRichPushMsg_Body.put("text", push_description);
	    				jsonRichPushMsg.put("Subject", jsonRichPushMsg_Subject);
	    				jsonRichPushMsg.put("Desc", jsonRichPushMsg_Body);
	    				jsonRichPushMsg.put("noLines", 2);
	    				notificationIntent.putExtra("apx_rp", jsonRichPushMsg.toString());
	    				MelrerelManager.SendCustomNotification(messageID, title, push_description, tag, sound, notificationIntent);
	    			} catch (JSONException e) {
	    				Utils.Error("MelrerelSDK : Error building CustomNotification, Publishing regular Notification");
	    				// If building the JSON fails, a plain notification is posted with the same
	    				// id, title and intent.
	    				MelrerelManager.SendNotification(messageID, title, push_description, tag, sound, notificationIntent);
	    			}
	    		}else {
	    			Utils.Debug("Android Version Lower than JELLY_BEAN");
	    			MelrerelManager.SendNotification(messageID, title, push_description, tag, sound, notificationIntent);
	    		}
	    	}
		}
		}catch(Exception ex) {
			// Any failure in handling the message, including a missing activity class, surfaces as
			// a single exception that carries only the original message text.
			throw new MelrerelException("Melrerel GCM onMessage Exception : "+ex.getMessage());
		}
	}
}
