/*
 * Keeps the SDK's process-wide settings in static fields with static getters and setters, and
 * names the keys under which settings are stored and read. The two fetch methods get the
 * application configuration JSON through MelrerelManager.getClient(), read eight values from it
 * and pass each to MelrerelManager.setConfiguration, ending with a timestamp. All stored state is
 * static, so every instance and subclass shares it. An instance is needed only for the fetch
 * methods and setAppVersion, and because the class is abstract that instance comes from a
 * subclass.
 */
package com.melrerel;

import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Configuration {
	
	public static final String APP_ID_V3 = "id";
	public static final String LAST_CHECKED = "last_checked";
	public static final String DEFAULT_VALUES = "default_values";
	public static final String IS_DELETED = "deleted";
	public static final String DELETED_MSGS = "del_messages";
	public static final String UNIX_TIME = "unix_time";
	public static final String UUID = "uuid";
	/**
	 * These keys differ from the V3 ones ("push", "sound", "vibrate"), so a value saved under one
	 * name is not found under the other.
	 */
	public static final String PUSH_ENABLED = "pushEnabled";
	public static final String SOUND_ENABLED = "soundEnabled";
	public static final String VIBRATE_ENABLED = "vibrateEnabled";

	
	/**
	 * The V3 keys are both field names in the server JSON and the keys passed to
	 * MelrerelManager.setConfiguration in the fetch methods below.
	 */
	public static final String MAILBOX_TITLE_V3 = "mailboxTitle";
	public static final String RTL_V3 = "RTL";
	public static final String MORE_APPS_ENABLED_V3 = "moreApps";
	public static final String FEEDBACK_ENABLED_V3 = "feedback";
	public static final String HAS_INBOX_V3 = "inbox";
	public static final String POWERED_LINK_V3 = "powered";
	public static final String PUSH_ENABLED_V3 = "push";
	public static final String SOUND_ENABLED_V3 = "sound";
	public static final String VIBRATE_ENABLED_V3 = "vibrate";

	
	public static final String LINK_SQS = "sqs_link";
	public static final String PASS_SQS = "key";
	public static final String USER_SQS = "secret";
	public static final String SLEEP = "sleep";
	public static final String TIMEOUT = "timeout";
	public static final String SPALSH = "splash";
	public static final String UDIDHASHED = "UDIDHashed";
	
	/**
	 * These hold the same strings as APP_ID_V3, MAILBOX_TITLE_V3, RTL_V3, MORE_APPS_ENABLED_V3 and
	 * FEEDBACK_ENABLED_V3, so either name reads or writes the same entry.
	 */
	public static final String APP_ID  = "id";
	public static final String MAILBOX_TITLE  = "mailboxTitle";
	public static final String RTL = "RTL";
	public static final String MORE_APPS_ENABLED = "moreApps";
	public static final String FEEDBACK_ENABLED = "feedback";

	/**
	 * PROJECT_ID is the manager key; the fetch methods read its value from the server field
	 * "google_pid".
	 */
	public static final String PROJECT_ID = "projectId";
	
	public static final String COPPA_SHOWN = "coppa_shown";
	public static final String COPPA_ENABLE = "coppa";
	public static final String COPPA_LINK = "coppa_link";
	
	public static final String COUNTRY_CODE = "countryCode";

    public static final String CUSTOM_INBOX = "customInbox";

    public static String pushOpenActivity = null;

	
	public static String AppClientVersion = null;
	/**
	 * These fields are static, so a value set anywhere is seen by every caller in the process.
	 */
	private static String AppDefaultActivityClass;
	protected static String AppVersion;
	private static String AppSDKKey;
	private static String AppSecretKey;
	/**
	 * Starts true, so GetAppNoInbox returns false until SetAppNoInbox(true) or
	 * SetMelrerelInboxEnable(false) is called.
	 */
	private static boolean MelrerelInboxEnable = true;
	
	/**
	 * It is protected and has no setter here, so only subclasses or code in this package can
	 * change it from 1000.
	 */
	protected static long AppInboxMessageTimeout = 1000;
	
	public static long GetAppInboxMessageTimeout() {
		return AppInboxMessageTimeout;
	}
	

    public static String GetAppSDKKey() {
		return AppSDKKey;
	}
    
    public static String GetAppSecretKey() {
		return AppSecretKey;
	}
	
	/**
	 * A non-null key is stored trimmed, so "  abc " becomes "abc"; null is logged and the previous
	 * key stays. SetAppSecretKey follows the same rule.
	 */
	public static void SetAppSDKKey(String AppSDKKey) {
		if(AppSDKKey != null){
			Configuration.AppSDKKey = AppSDKKey.trim();
		} else {
			Utils.Log("Invalid SetAppSDKKey");
		}
	}

	public static void SetAppSecretKey(String AppSecretKey) {
		if(AppSecretKey != null){
			Configuration.AppSecretKey = AppSecretKey.trim();
		} else {
			Utils.Log("Invalid SetAppSecretKey");
		}
	}

	public static String GetAppVersion() {
		return AppVersion;
	}

	public static String GetAppDefaultActivityClass() {
		return AppDefaultActivityClass;
	}

	public static void SetAppDefaultActivityClass(String appDefaultActivityClass) {
		AppDefaultActivityClass = appDefaultActivityClass;
	}

	/**
	 * GetAppNoInbox and SetAppNoInbox are the inverted view of MelrerelInboxEnable:
	 * SetAppNoInbox(true) stores false, and GetAppNoInbox then returns true.
	 */
	public static boolean GetAppNoInbox() {
		return !Configuration.MelrerelInboxEnable;
	}

	public static void SetAppNoInbox(boolean appNoInbox) {
		SetMelrerelInboxEnable(!appNoInbox);
	}
	
	public static boolean GetMelrerelInboxEnable() {
		return MelrerelInboxEnable;
	}

	public static void SetMelrerelInboxEnable(boolean set) {
		Configuration.MelrerelInboxEnable = set;
	}
	
	/**
	 * Reads the fields from the top level of the returned JSON. Returns true only when the object
	 * is non-null and every field is present. A missing key makes getLong or getString throw
	 * JSONException, which is caught and gives false. All reads happen before any write, so a
	 * failed read leaves the manager's values untouched. A MelrerelClientException raised while
	 * fetching reaches the caller.
	 */
	public boolean getServerConfiguration_V3() throws MelrerelClientException{
		boolean result = false;
		try {
			JSONObject serverConfiguration;
			
			serverConfiguration = MelrerelManager.getClient().getApplicationConfiguration_V3();
			
			if(serverConfiguration != null){
				
				//---get the data for the app
				Long appId = serverConfiguration.getLong(APP_ID_V3);
				String appMailBoxTitle = serverConfiguration.getString(MAILBOX_TITLE_V3);
				String rtl = serverConfiguration.getString(RTL_V3);
				String moreAppsEnabled = serverConfiguration.getString(MORE_APPS_ENABLED_V3);
				String feedbackEnabled = serverConfiguration.getString(FEEDBACK_ENABLED_V3);
				String hasInboxFlag = serverConfiguration.getString(HAS_INBOX_V3);
				String poweredByLink = serverConfiguration.getString(POWERED_LINK_V3);
				String projectId = serverConfiguration.getString("google_pid");
				
				//put configuration params in Manager class
				MelrerelManager.setConfiguration(Configuration.APP_ID_V3, appId);
				MelrerelManager.setConfiguration(Configuration.MAILBOX_TITLE_V3, appMailBoxTitle);
				// parseBoolean yields true only for "true" in any letter case; "1" or "yes" store
				// false.
				MelrerelManager.setConfiguration(Configuration.RTL_V3, Boolean.parseBoolean(rtl));
				MelrerelManager.setConfiguration(Configuration.MORE_APPS_ENABLED_V3, Boolean.parseBoolean(moreAppsEnabled));
				// For a non-null string this gives the same result as parseBoolean, so "TRUE"
				// stores true.
				MelrerelManager.setConfiguration(Configuration.FEEDBACK_ENABLED_V3, Boolean.valueOf("" +feedbackEnabled));
				MelrerelManager.setConfiguration(Configuration.HAS_INBOX_V3, Boolean.parseBoolean(hasInboxFlag));
				MelrerelManager.setConfiguration(Configuration.POWERED_LINK_V3, poweredByLink);
				MelrerelManager.setConfiguration(Configuration.PROJECT_ID, projectId);

				result = true;
				// Written last and only on success; it holds the current time in milliseconds
				// since the epoch.
				MelrerelManager.setConfiguration("configuration_values_timestamp", new Date().getTime());
			}
				
		} catch (JSONException e) {
			Utils.Debug("getServerConfiguration error - using default values");
			Utils.DebugException(e);
		}
		return result;
	}
	
	
	/**
	 * 
	 * Description:  gets the configuration params from the server's "app_conf" object
	 * 			     and stores them in the manager
	 */

	public boolean getServerConfiguration() throws MelrerelClientException{
		boolean result = false;
		try {
			JSONObject serverConfiguration;
			
			// Follows the same flow as getServerConfiguration_V3, except that the fields are read
			// from the nested "app_conf" object. If that object is absent, getJSONObject throws
			// JSONException and the method returns false without writing anything.
			serverConfiguration = MelrerelManager.getClient().getApplicationConfiguration_V3();
			
			if(serverConfiguration != null){
				
				// get main json	
				serverConfiguration = serverConfiguration.getJSONObject("app_conf");
				Utils.Debug("getApplicationConfiguration_V3 -> serverConfiguration : " + serverConfiguration.toString());
				
				//---get the data for the app
				Long appId = serverConfiguration.getLong(APP_ID_V3);
				String appMailBoxTitle = serverConfiguration.getString(MAILBOX_TITLE_V3);
				String rtl = serverConfiguration.getString(RTL_V3);
				String moreAppsEnabled = serverConfiguration.getString(MORE_APPS_ENABLED_V3);
				String feedbackEnabled = serverConfiguration.getString(FEEDBACK_ENABLED_V3);
				String hasInboxFlag = serverConfiguration.getString(HAS_INBOX_V3);
				String poweredByLink = serverConfiguration.getString(POWERED_LINK_V3);
				String projectId = serverConfiguration.getString("google_pid");
				
				//put configuration params in Manager class
				MelrerelManager.setConfiguration(Configuration.APP_ID_V3, appId);
				MelrerelManager.setConfiguration(Configuration.MAILBOX_TITLE_V3, appMailBoxTitle);
				MelrerelManager.setConfiguration(Configuration.RTL_V3, Boolean.parseBoolean(rtl));
				MelrerelManager.setConfiguration(Configuration.MORE_APPS_ENABLED_V3, Boolean.parseBoolean(moreAppsEnabled));
				MelrerelManager.setConfiguration(Configuration.FEEDBACK_ENABLED_V3, Boolean.valueOf("" +feedbackEnabled));
				MelrerelManager.setConfiguration(Configuration.HAS_INBOX_V3, Boolean.parseBoolean(hasInboxFlag));
				MelrerelManager.setConfiguration(Configuration.POWERED_LINK_V3, poweredByLink);
				MelrerelManager.setConfiguration(Configuration.PROJECT_ID, projectId);

				result = true;
				MelrerelManager.setConfiguration("configuration_values_timestamp", new Date().getTime());
			}
				
		} catch (JSONException e) {
			Utils.Debug("getServerConfiguration error - using default values");
			Utils.DebugException(e);
		}
		return result;
	}

	
	/**
	 * This instance method writes the static AppVersion, so versionCode 42 becomes "42" for
	 * GetAppVersion.
	 */
	public void setAppVersion(int versionCode ){
			AppVersion = String.valueOf(versionCode);
	}
	
	/**
	 *   Description - set the application name and version for client tracking
	 *    	    		
	 *   Parameters:
	 *	 AppClientVersion - application name and version
	 *     
	 */
	public static void setAppClientVersion(String appClientVersion){
		// Stored as given; null is accepted and clears the value.
		AppClientVersion = appClientVersion;
	}
	
	/**
	 *   Description - get the application name and version
	 *    	    		
	 *   Returns:
	 *	 String - application name and version
	 *     
	 */
	public static String getAppClientVersion(){
		return AppClientVersion;
	}


    public static String getPushOpenActivity(){
        return pushOpenActivity;
    }

    /**
     * Overwrites the public pushOpenActivity field, which callers may also assign directly.
     */
    public static void setPushOpenActivity(String pushClass){
        pushOpenActivity = pushClass;
    }


	
}// end class
