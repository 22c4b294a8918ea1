/*
 * Acts as the static hub of a push-messaging SDK on Android. It keeps SDK settings, device
 * registration values and timing marks in the app's private SharedPreferences. It posts
 * notifications, trying a custom RemoteViews layout styled from a JSON payload first and dropping
 * to a plain notification on failure. It acts on the extras of an intent opened from a
 * notification, resolves and caches resource ids by naming pattern, and reports app activity and
 * push opens through one lazily created MelrerelClient. All of this shares the static mContext,
 * which must be set first through setmContext or getSharedPreferences(Context).
 */
package com.melrerel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.melrerel.connection.MelrerelClient;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.exceptions.IdentifierNotFoundException;
import com.melrerel.inbox.DatabaseHelper;
import com.melrerel.utils.ObjectSerializer;
import com.melrerel.utils.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MelrerelManager {
	private static final String TAG = "MelrerelManager";
	
	public static final String VERSION = "2.0";
	public static final int VERSION_CODE = 23;
	/**
	 * Holds the last "messageId" extra read by SendCustomNotification; Bundle.getLong yields 0
	 * when that extra is absent, so 0 also means "no id in the payload".
	 */
	private static long idFromPayload;
	
	/**
	 * 10 * 1000 = 10000; only read through getConnectionTimeout.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int MESSAGE_LOAD_TRY_NUMBER = 100;
	private static final int MESSAGE_LOAD_TRY_WAIT = 10;
	
	/**
	 * Starts true; setDebug swaps it and hands back the previous value, so a caller can restore it
	 * afterwards.
	 */
	private static boolean DEBUG = true;

	/**
	 * Preference key for a boolean; reRegisterDevice compares or re-registers only while this flag
	 * is stored as true.
	 */
	public static final String REGISTERED_ON_MELREREL = "REGISTERED_ON_MELREREL";
	/**
	 * These three prefixes are joined by getIdentifier into candidate resource names, e.g.
	 * "melrerel_custom_" + suffix.
	 */
	public static final String LAYOUT_PREFIX = "melrerel";
    public static final String LAYOUT_CUSTOM_PREFIX = "custom";
    public static final String LAYOUT_DEFAULT_PREFIX = "default";
	public static final String INBOX_STATUS = "MELREREL_INBOX_STATUS";
	public static final String INBOX_UPDATED = "MELREREL_INBOX_UPDATE";
	
	//**************** Activity to Open Once PushNotification 1st Opens *******************
	private static String pushOpenActivity = null;
	private static String widgetActivity = null;
	
	/**
	 * When true, both notification paths ignore the requested sound name and play one fixed raw
	 * resource instead.
	 */
	public static boolean isAirVersion = false;
	
	/**
	 * Maps a bare resource suffix such as "push_icon" to its resolved id; filled by getIdentifier
	 * and getSimpleIdentifier and read by getResourceId.
	 */
	static HashMap<String, Integer> layoutResources = new HashMap<String, Integer>();
	
	public static Configuration melrerelConfiguration;
	/**
	 * Shared by every helper here; the no-arg preference, resource and notification code
	 * dereferences it without its own null check.
	 */
	public static Context mContext;
	private static MelrerelClient melrerelRestClient;
	/**
	 * Created on first use by either getSharedPreferences overload and then reused for all later
	 * lookups.
	 */
	private static Lock cacheLock;
	/**
	 * Filled on the first successful getHelper call and returned unchanged afterwards.
	 */
	private static DatabaseHelper databaseHelper;

	
	private static String baseUrl = "https://saas.pushvendor.example/";
	/**
	 * Built once from baseUrl at class load; changing baseUrl later does not change url,
	 * feedbackUrl or moreAppsUrl.
	 */
	private static String url = baseUrl + "api/";
	public static String feedbackUrl = baseUrl + "AppBoxWebClient/feedback/feedback.aspx";
	public static String moreAppsUrl = baseUrl + "/MoreApps/";
	
	public static long mOldTimeInAppT0;
	public static long mOldTimeInAppT1;

	/**
	 * Written only through setReady in this class.
	 */
	static boolean mReady = false;

	/**
	 * Raised by onStart and lowered by onStop, so it counts start calls not yet matched by a stop.
	 */
	protected static int activityCounter = 0;

	protected static void onStart() {
		Utils.Debug("MelrerelManager : onStart Before onCount=" + activityCounter);
		activityCounter++;
		Utils.Debug("MelrerelManager : onStart After onCount=" + activityCounter);
	}

	/**
	 * The returned count lets the caller see when the last matching onStop has run: it is 0 once
	 * every onStart has been paired.
	 */
	protected static int onStop() {
		Utils.Debug("MelrerelManager : onStop Before onCount=" + activityCounter);
		activityCounter--;
		Utils.Debug("MelrerelManager : onStop After onCount=" + activityCounter);

		
		return activityCounter;
	}
	
	public static boolean isDebug() {
		return DEBUG;
	}
	
	/**
	 * Sets the activity class name to open when a PushNotification is opened
	 * @param clazz
	 */
	public static void setPushOpenedActivity(String clazz) {
		Utils.Debug("setPushOpenedActivity called with Value: " + clazz);
		pushOpenActivity = clazz;
	}
	
	public static String getPushOpenActivity() {
		Utils.Debug("getPushOpenActivity called with Value: " + pushOpenActivity);
		
		return pushOpenActivity;
	}

	/**
	 * sets current widget activity
	 * @param clazz
	 */
	public static void setWidgetActivity(String clazz) {
		Utils.Debug("setWidgetActivity called with Value: " + clazz);
		widgetActivity = clazz;
	}
	
	/**
	 * gets current widget activity
	 */
	public static String getWidgetOpenActivity() {
		Utils.Debug("getWidgetOpenActivity called with Value: " + widgetActivity);
		return widgetActivity;
	}

	/**
	 * Returns the old flag, e.g. setDebug(false) after the default gives back true.
	 */
	public static boolean setDebug(boolean d) {
		boolean d_old = DEBUG;
		DEBUG = d;
		
		return d_old;
	}

	/**
	 * Opens the helper lazily with mContext; on failure the exception is only logged, null is
	 * returned and the field stays null, so the next call tries again.
	 */
	public static DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			try {
				databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
			}
			catch (Exception ex) {
				Log.e("MelrerelSDK", "DBHelper Exception : " + ex.getMessage());
				Log.e("MelrerelSDK", "DBHelper Cause : " + ex.getCause());
			}
		}

		return databaseHelper;
	}

	/**
	 * Returns null when no preferences can be loaded, and "" when the "projectId" key was never
	 * stored.
	 */
	public static String getSenderId() {
		String senderId = null;

		if (getSharedPreferences() != null)  {
			senderId = getSharedPreferences().getString("projectId", "");
		}

		Utils.Debug("DEBUG - getSenderId1 = " + senderId);

		return senderId;
	}
	
	/**
	 * Goes through getSharedPreferences(Context), so it also replaces mContext as a side effect.
	 */
	public static String getSenderId(Context context) {
		String senderId = null;
		senderId = getSharedPreferences(context).getString("projectId", "");
		Utils.Debug("DEBUG - getSenderId2 = " + senderId);	
		return senderId;
	}
	
	/**
	 * Stores the given context in mContext before reading, so later no-arg calls use this same
	 * context; any exception is swallowed and null is returned.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		mContext = context;
		SharedPreferences cache = null;
		// Make sure we have a lock object created
		if (cacheLock == null) {
			// A fair ReentrantLock hands the lock to waiting threads in arrival order.
			cacheLock = new ReentrantLock(true);
		}
		
		cacheLock.lock();
		try {
			// The preference file is named after the app's package and opened in private mode;
			// both overloads read the same file.
			cache = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		} catch (Exception e) {
		} finally {
			cacheLock.unlock();			
		}
		return cache;
	}
	
	/**
	 * Needs mContext to be set already; with a null context the NullPointerException is caught,
	 * logged, and null is returned.
	 */
	public static SharedPreferences getSharedPreferences() {
		SharedPreferences cache = null;
		// Make sure we have a lock object created
		if (cacheLock == null) {
			cacheLock = new ReentrantLock(true);
		}
		
		cacheLock.lock();
		try {
			cache = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		} catch (Exception e) {
			Utils.Error("Melrerel Cache Loading Error : " + e.getMessage());
		} finally {
			cacheLock.unlock();			
		}
		return cache;
	}
	
	public static Context getContext() {
		return mContext;
	}

	public static String getFeedbackUrl() {
		return feedbackUrl;
	}

	public static String getMoreAppsUrl() {
		return moreAppsUrl;
	}

	public static long getAppInboxMessageTimeout() {
		return Configuration.GetAppInboxMessageTimeout();
	}

	public static String getAppSDKId() {
		return Configuration.GetAppSDKKey();
	}

	public static String getAppVersion() {
		return Configuration.GetAppVersion();
	}

	public static String getAppClientVersion() {
		return Configuration.getAppClientVersion();
	}

	/**
	 * Unboxes the Integer from getResourceId, so a name that can't be resolved throws
	 * NullPointerException here.
	 */
	public static int getInboxListItemView() {
		return getResourceId("inbox_list_item_view");
	}

	
	//****************** Open Activity by Short Major Version Code ******************
	protected static void ParseExtraFields(Bundle bundle) {

		// Every key is tested against every handler, so one bundle can report a push open and
		// start several activities, in keySet order; a null bundle only logs.
		if(bundle != null) {
			Utils.Debug("Yay, Got Bundle : " + bundle.toString() + ",HashCode = " + bundle.hashCode());
		}
		else {
			Utils.Debug("No Bundle Extra Fields in this Method");
			return;
		}

		StringBuilder out = new StringBuilder("");

		for (String key : bundle.keySet()) {
			Object o = bundle.get(key);
			// A key mapped to null throws NullPointerException here, which ends the whole loop.
			out.append(key + " " + o.toString() + "\n");
			
			// These two keys match case-sensitively, while the apx_ keys below ignore case.
			if (key.equals("OPENED_FROM_NOTIFICATION")) {
				Utils.Debug("Application Opened from PushNotification");
			}
			
			if (key.equals("collapse_key")) {
				// The value must be a decimal long, e.g. "12345" reports id 12345; a non-numeric
				// value throws NumberFormatException out of this method.
				Long id = Long.parseLong(o.toString());
				Utils.Debug("Application Opened from PushNotification, Reporting PushOpenId =" + id);
				// Reporting runs on a background task, so the loop carries on at once.
				reportDevicePushOpen(id);
			}
			
			if (key.equalsIgnoreCase("apx_vc")) {
				// Means Needs to Open Custom Activity
				// Turn String to activity path
				
				PackageManager pm = getmContext().getPackageManager();
				String activityToLaunch = "";
				
				try {

					// Scans the activities declared in the app's own manifest; the first one whose
					// full class name ends with the value wins, e.g. "DetailActivity" matches
					// "com.app.ui.DetailActivity".
					ActivityInfo[] list = pm.getPackageInfo(getmContext().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
					for (ActivityInfo activityInfo : list) {
						Log.i("ACT", activityInfo.name);
				    	
						if (activityInfo.name.endsWith(o.toString())) {
							activityToLaunch = activityInfo.name;
							break;
						}
					}
					
				} catch (PackageManager.NameNotFoundException e) {
					// On lookup failure activityToLaunch stays "", so nothing is started below.
					e.printStackTrace();
				}
				
				Utils.Debug("Need to show activity : " + activityToLaunch);
				
				if (!activityToLaunch.equalsIgnoreCase("")) {
					Intent intent = new Intent();
					intent.setClassName(getmContext().getPackageName(), activityToLaunch);
					// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
					// context that is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getmContext().startActivity(intent);
				}
			}
			
			if (key.equalsIgnoreCase("apx_aid")) {
				// Need to Open Google Store via AppID
				Utils.Debug("Need to Show Google Store AppID : " + key + " " + o.toString());
				
				String appPackageName = o.toString();
				
				try {
					// The market scheme is tried first; if no app handles it, the web store
					// address is used, and a failure there is not caught.
					Intent newIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName));
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(newIntent);
				} 
				catch (ActivityNotFoundException anfe) {
					Intent newIntent2 = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
					newIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					mContext.startActivity(newIntent2);
				}
				
			}
			
			if (key.equalsIgnoreCase("apx_dpl")) {
				// Need to activate DeepLink (And catch Exception for Invalid paramValue)
				Utils.Debug("Need to activate DeepLink : " + key + " " + o.toString());
				
				try {
					// The value is parsed as any URI; the BROWSABLE category limits handlers to
					// activities that accept browsable intents, and any failure, including no
					// handler, is only logged.
					Intent url_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(o.toString()));
					url_intent.addCategory(Intent.CATEGORY_BROWSABLE);
					url_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					mContext.startActivity(url_intent);
				}
				catch (Exception ex) {
					Utils.Error("Unable to Load DeepLink : " + o.toString() + ", Exception : " + ex.getMessage());
				}
			}
			
		}
	}
	
	/**
	 * Builds a notification from the "custom_push" layout, fills title, description and device
	 * time, then restyles it from the JSON string in the "apx_rp" extra. Any exception in setup or
	 * in building falls back to SendNotification with the same arguments.
	 */
	public static void SendCustomNotification(long id, String title, String tickerText, String description, String soundResource, Intent intent) {
        try {
            
            String pkgName = mContext.getPackageName();

            // The intent must carry extras, since they are dereferenced below; without them the
            // outer catch hands off to SendNotification, which dereferences them again without a
            // catch.
            Bundle extras = intent.getExtras();
            Utils.Debug("SendCustomNotification : id="	  		  + id);
            Utils.Debug("SendCustomNotification : title="	  	  + title);
            Utils.Debug("SendCustomNotification : tickerText="	  + tickerText);
            Utils.Debug("SendCustomNotification : description="   	+ description);
            Utils.Debug("SendCustomNotification : extras="       	+ extras.toString());
            
            //create Remote objects to show in the notification itself
    		RemoteViews remoteViews = new RemoteViews(pkgName, getResourceId("custom_push"));
    		
    		// Mark the intent as opened from a notification
    		intent.putExtra("OPENED_FROM_NOTIFICATION", true);
    		
    		// The request code is the id cast to int; with FLAG_UPDATE_CURRENT a matching pending
    		// intent for the same code keeps its identity but takes this intent's extras.
    		PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int)id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		
    		// Resolved once and reused by the size settings; a name that can't be resolved unboxes
    		// to NullPointerException, which ends in the plain-notification fallback.
    		int push_subject_id = getResourceId("push_subject");
            int push_msg_id = getResourceId("push_message");
            int push_msg_hour = getResourceId("push_hour");
            
            remoteViews.setTextViewText(push_subject_id, title);
    		remoteViews.setTextViewText(push_msg_id, description);
    		
    		Date deviceNow = new Date();
    		// Formats device-local time, e.g. 15:07 becomes "3:07PM".
    		remoteViews.setTextViewText(push_msg_hour, DateFormat.format("h:mmaa", deviceNow).toString());

    		if (mContext != null)
			{
    			// rich Push JSON Payload
    			String richPushJSONPayload = extras.getString("apx_rp");
    			// idFromPayload
    			setIdFromPayload(extras.getLong("messageId"));
    			
    			Utils.Log("SendCustomNotification : idFromPayload=" + getIdFromPayload());
    			
    			Utils.Log("richPushJSONPayload : " + richPushJSONPayload);

    			
    			try {
    				// If "apx_rp" is not valid JSON, the catch below runs and the notification
    				// keeps the plain title, description and time already set; each section after
    				// this has its own try, so one bad key skips only that section.
    				JSONObject richPushPayload = new JSONObject(richPushJSONPayload);
    				// ****************** Background
    				try {
    					String background = richPushPayload.getString("background");
    					Utils.Log("Push Background Set : " + background);
    					
    					// 1. Background can be either Color
    					// 2. Or URL to Image (for Single Image as Background)
    					try {
    						
    						// Try to See if Colour is Valid, if Yes will set bg color to Notification
    						int color = Color.parseColor(background.toUpperCase());

    						// The colour goes to the notification's own views, the RemoteViews
    						remoteViews.setInt(getResourceId("push_image"), "setBackgroundColor", color);
    					}
    					catch (Exception eColorBackground) {
    						Utils.Log("Push Background Exception : " + eColorBackground.toString());
    						
    						// Means URL Posted as a background
    						if (background.contains("http://") || background.contains("www")) {
    							remoteViews.setImageViewUri(getResourceId("push_image"), Uri.parse(""));
    							remoteViews.setImageViewBitmap(getResourceId("push_image"), Utils.getImageBitmap(background));	
    						}
    					}

    				}
    				catch (Exception eBackground) {
    					Utils.Log("Push Background Exception (Missing/Invalid) : " + eBackground.toString());
    					Utils.DebugException(eBackground);
    				}

    				// ****************** Icon
    				try {
    					String iconLink = richPushPayload.getString("icon");

    					Utils.Log("Push Icon Set : " + iconLink);
    					
    					// An empty "icon" string sets nothing and the layout's own icon remains;
    					// only a missing key or a thrown exception reaches the app-icon fallback.
    					if (iconLink.length() != 0) {
            				createIconImageForNotification(remoteViews, iconLink);
    					}
    				}
    				catch (Exception eIcon) {
    					Utils.Log("Push Icon Exception (Missing/Invalid) : " + eIcon.toString());
    					Utils.DebugException(eIcon);
    					
    					// ********* Set Default Application Icon when ICON not Available 
						Drawable icon = mContext.getPackageManager().getApplicationIcon(mContext.getPackageName());
						ImageView imageView = new ImageView(mContext);
						imageView.setImageDrawable(icon);
						// RemoteViews here receives a bitmap, so the app's icon drawable is
						// converted first.
						remoteViews.setImageViewBitmap(getResourceId("push_icon"), Utils.drawableToBitmap(icon));
    				}
    				
    				// ****************** Subject Text
    				try {
    					JSONObject subjectObj  = richPushPayload.getJSONObject("Subject");
    					String subject = subjectObj.getString("text");
    					
    					subject = Utils.checkForDynamicText(subject);
    					
    					Utils.Log("Push Subject JSON Set : " + subject);
    					
    					// An empty subject after dynamic-text processing falls back to the
    					// notification title.
    					if (subject.length() == 0) {
    						remoteViews.setTextViewText(getResourceId("push_subject"), title);
    					}
    					else {
    						remoteViews.setTextViewText(getResourceId("push_subject"), subject);
    					}
    				}
    				catch (Exception eSubject) {
    					Utils.Log("Push Subject JSON Exception (Missing/Currpot) : " + eSubject.toString());
    					Utils.DebugException(eSubject);
    				}

    				// ****************** Subject Size
    				try {
    					JSONObject subjectObj  = richPushPayload.getJSONObject("Subject");
    					String subSize = subjectObj.getString("size");
    					
    					// Sizes arrive as strings, e.g. "16" becomes 16f, which
    					// TextView.setTextSize(float) applies in scaled pixels.
    					float size = Float.parseFloat(subSize);
    					
    					remoteViews.setFloat(push_subject_id, "setTextSize", size);
    				}
    				catch (Exception exSub) {
    					Utils.Log("textView Subject Size Exception (Missing/Invalid)  : " + exSub.toString());
    				}

    				// ****************** Description Size
    				try {
    					JSONObject subjectObj  = richPushPayload.getJSONObject("Desc");
    					String subSize = subjectObj.getString("size");
    					
    					float size = Float.parseFloat(subSize);
    					
    					remoteViews.setFloat(push_msg_id, "setTextSize", size);
    				}
    				catch (Exception exSub) {
    					Utils.Log("textView Body Size Exception (Missing/Currpot) : " + exSub.toString());
    				}
    				
    				// ****************** Description Text
    				try {
    					JSONObject subjectObj  = richPushPayload.getJSONObject("Desc");
    					String desc = subjectObj.getString("text");
    					
    					desc = Utils.checkForDynamicText(desc);
    					
    					Utils.Log("Push Description JSON Set : " + desc);
    					
    					remoteViews.setTextViewText(getResourceId("push_message"), desc);
    				}
    				catch (Exception eDesc) {
    					Utils.Log("Push Description JSON Exception (Missing/Currpot) : " + eDesc.toString());
    					Utils.DebugException(eDesc);
    				}
    
    				// ****************** Subject Color
    				try {
    					JSONObject subjectObj  = richPushPayload.getJSONObject("Subject");
    					String subjectColor = subjectObj.getString("color");
    					
    					Utils.Log("Push Subject Color JSON Set : " + subjectColor);
    					
    					// Set Subject Color from the Server
    					remoteViews.setTextColor(getResourceId("push_subject"), Color.parseColor(subjectColor));
    				}
    				catch (Exception eSubColor) {
    					Utils.Log("Push Subject Color JSON Exception (Missing/Invalid) : " + eSubColor.toString());
    					Utils.DebugException(eSubColor);
    				}
    				
    				// ****************** Description Color
    				try {
    					JSONObject subjectObj  = richPushPayload.getJSONObject("Desc");
    					String descColor = subjectObj.getString("color");
    					
    					Utils.Log("Push Description Color JSON Set : " + descColor);
    					
    					// Set Description Color from the Server
    					remoteViews.setTextColor(getResourceId("push_message"), Color.parseColor(descColor));
    				}
    				catch (Exception eDescColor) {
    					Utils.Log("Push Description Color JSON Exception (Missing/Invalid) : " + eDescColor.toString());
    					Utils.DebugException(eDescColor);
    				}

    				// ****************** Lines
    				try {
    					Integer lines = richPushPayload.getInt("noLines");
    					
    					Utils.Log("Push Lines JSON Set : " + lines);
    				}
    				catch (Exception eLines) {
    					Utils.Log("Push Lines JSON Exception : " + eLines.toString());
    					Utils.DebugException(eLines);
    				}

    				// ****************** Height
    				try {
    					Integer height = richPushPayload.getInt("height");
    					
    					Utils.Log("Push Height Set : " + height);
    				}
    				catch (Exception eHeight) {
    					Utils.Log("Push Height Exception : " + eHeight.toString());
    					Utils.DebugException(eHeight);
    				}

    				Utils.Log("show CustomPush Success");
    			}
    			catch (JSONException je) {
    				Utils.Log("show CustomPush Failed");
    				Utils.Debug(je.toString());
    				Utils.DebugException(je);
    			}
    		}
    		
            Uri path = null;
            // The sound is used only when sound is enabled in preferences and a name was given;
            // otherwise path stays null and no sound is set.
            if (isSoundEnabled() && soundResource != null) {
            	// Smart Soundfile verifier
                soundResource = soundResource.toLowerCase();
                // Strips the extension so the name matches a raw resource, e.g. "Chime.MP3"
                // becomes "chime".
                if(soundResource.contains(".")) { // Checking that the sound file has suffix (in case Users forget)
                    soundResource = soundResource.substring(0, soundResource.lastIndexOf('.')).toLowerCase();
                }

        		if (isAirVersion) {
                    // AIR version uses a fixed sound file
        			path = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/appoxeesound");
				}
        		else {
        			path = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/" + soundResource);
        		}
            }

            try {
	            // The builder gets both the plain description and the custom RemoteViews; the
	            // custom views are also assigned directly after build below.
	            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
	            .setWhen(System.currentTimeMillis())
	            .setSmallIcon(getResourceId("icon"))
	            .setContentText(description)
	            .setTicker(tickerText)
	            .setAutoCancel(true)
	            .setContentIntent(contentIntent)
	            .setContent(remoteViews);
	        	
	        	if(path != null) {
	        		mBuilder.setSound(path);
	        	}
	
	        	NotificationManager notificationmanager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

	    		if (Build.VERSION.SDK_INT >= 16) {
	    			// On API 16 and above the description also appears as the expanded-style
	    			// summary.
	    			mBuilder.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(description));
	    		}
	    		Notification ntf = mBuilder.build();
	    		
	    		if (isVibrateEnabled()) {
	    			// Vibration is OR-ed into the built notification's defaults, keeping any
	    			// defaults already present.
	    			ntf.defaults |= Notification.DEFAULT_VIBRATE;
	    		}

	    		// API 16 and above show the custom views as the expanded layout with maximum
	    		// priority; older versions use them as the standard layout.
	    		if (Build.VERSION.SDK_INT >= 16) {
					//version 4.1 and above
	    			ntf.bigContentView = remoteViews;
	    			ntf.priority = Notification.PRIORITY_MAX;
	    		} else {
					ntf.contentView = remoteViews;
				}

	    		Utils.Log("SendCustomNotification : About to show Push Notification with ID = " + id);

	        	// Posting with the same int id replaces an earlier notification that has that id.
	        	notificationmanager.notify((int)id, ntf);
            }
            catch (Exception ePostFail) {
                Utils.Error("Failed Custom Push Posting (Failed in Building Notification): " + ePostFail.toString());
                Utils.Log("Switching to Regular Push");

                // Switch to Regular Push
                SendNotification(id, title, tickerText, description, soundResource, intent);
            }
        } 
        catch (Exception e) {
        	Utils.Error("Failed Custom Push Posting (Failed in Payload Reading) : " + e.toString());
        	Utils.Log("Switching to Regular Push");
        	
        	// switch to Regular PushNotification LayOut and Functionality
        	SendNotification(id, title, tickerText, description, soundResource, intent);
        }
	}

	/**
	 * Clears the view's URI, then loads the linked image; when no bitmap comes back, the app's
	 * "icon" drawable resource is shown instead.
	 */
	private static void createIconImageForNotification(RemoteViews remoteViews, String iconLink) {
		remoteViews.setImageViewUri(getResourceId("push_icon"), Uri.parse(""));
		
		Bitmap bm = Utils.getImageBitmap(iconLink);

		if(bm == null)
		{
			remoteViews.setImageViewResource(getResourceId("push_icon"), getResourceId("icon"));
		}
		else
		{
			remoteViews.setImageViewBitmap(getResourceId("push_icon"), bm);
		}
	}
	
	/**
	 * Posts a plain notification through the legacy Notification API, used directly or as the
	 * fallback of SendCustomNotification; exceptions are not caught here.
	 */
	@SuppressLint("DefaultLocale")
	public static void SendNotification(long id, String title, String tickerText, String description, String soundResource, Intent intent) {
        String ns;
        NotificationManager nm;
        Bundle extras = intent.getExtras();
        Utils.Debug("SendNotification : id="	  		  + id);
        Utils.Debug("SendNotification : title="	  	  + title);
        Utils.Debug("SendNotification : tickerText="	  + tickerText);
        Utils.Debug("SendNotification : description="   	+ description);
        Utils.Debug("SendNotification : extras="       	+ extras.toString());
        
        ns = Context.NOTIFICATION_SERVICE;
        nm = (NotificationManager) mContext.getSystemService(ns);
        long when = System.currentTimeMillis();
        String notificationTicker = tickerText;

        //check for dynamic data 
        String innerDescription = Utils.checkForDynamicText(description);

        // A null ticker is replaced by the processed description, so the status-bar ticker is
        // never null from this side.
        if (notificationTicker == null) {
        	notificationTicker = innerDescription;
        }
        
        // getResourceId returns an Integer that is unboxed here, so an unresolved "icon" throws
        // NullPointerException.
        Notification notification = new Notification(getResourceId("icon"), notificationTicker, when);
        Context ctx = mContext.getApplicationContext();

        // Pending-intent matching compares the action, so a fresh timestamp action keeps intents
        // from different calls apart even when the request code repeats.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("OPENED_FROM_NOTIFICATION", true); // Set's Notification Extra
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int)id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(ctx, title, innerDescription, contentIntent);
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Uri path = null;
        if (isSoundEnabled() && soundResource != null) {
        	// Set the File Reference Correctly from the 'raw' directory
        	// Smart Soundfile verifier
            String s = soundResource.toLowerCase();
            // Same extension stripping as the custom path, e.g. "Alert.ogg" becomes "alert".
            if(s.contains(".")) { // Checking that the sound file has suffix (in case Users forget)
                s = s.substring(0, s.lastIndexOf('.')).toLowerCase();
            }

    		if (isAirVersion) {
                // AIR version uses a fixed sound file
    			path = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/appoxeesound");
    			// Only this branch also adds DEFAULT_SOUND to the defaults; the other branch sets
    			// just the sound URI.
    			notification.defaults |= Notification.DEFAULT_SOUND;
    			notification.sound = path;
			}
    		else {
    			path = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/" + s);
    			notification.sound = path;
    		}
        }
        
		if (isVibrateEnabled()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		nm.notify((int)id, notification);
	}
	
	public static String getmAppSecret() {
		return Configuration.GetAppSecretKey();
	}
	
	public static String GetUrl() {
		return url;
	}

	public static String GetUrlDev() {
		return "http://community.pushvendor.example/api/v3/device";
	}

	public static String GetUrlQA() {
		return "https://qa.pushvendor.example/api/v3/device";
	}

	public static String GetUrlProd() {
		// The setting "melrerel.server.url" points the device API at another server, such as one on this machine.
		return System.getProperty("melrerel.server.url", "https://saas.pushvendor.example/api/v3/device");
	}

	public static boolean getServerApplicationConfiguration() throws MelrerelClientException {
		return  melrerelConfiguration.getServerConfiguration();
	}
	
	public static boolean getServerApplicationConfiguration_V3() throws MelrerelClientException {
		return  melrerelConfiguration.getServerConfiguration_V3();
	}
	
	/**
	 * Save configuration data to shared preferences
	 */
	public static boolean setConfiguration(String key, Object value) {
		boolean result = true;
		
		SharedPreferences prefs = getSharedPreferences();

		if (prefs == null) {
			result = false;
		}
		else {
			SharedPreferences.Editor editor = prefs.edit();

			if (value instanceof String)
				editor.putString(key, (String) value);
			else if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if (value instanceof Long)
				editor.putLong(key, (Long) value);
			else if (value instanceof Float)
				editor.putFloat(key, (Float) value);
			else if (value instanceof ArrayList<?>) {
				// The list is assumed to hold Strings; the cast is unchecked and is not verified
				// element by element.
				@SuppressWarnings("unchecked")
				ArrayList<String> arrayList = (ArrayList<String>)value;

				try {
					String stringValue = ObjectSerializer.serialize(arrayList);
					editor.putString(key, stringValue);
				} catch  (IOException e) {
					Utils.Log("Failed saving ArrayList in setConfiguration");
					result = false;
				}
			}
			else {
				// Any other type, e.g. a Double, is rejected and nothing is written.
				result = false;
			}
			
			if (result == true) {
				Utils.Log("Success saving in Configuration, Key = " + key + ", Value =" + value.toString());			
				// commit writes synchronously and its success becomes the method's result.
				result = editor.commit();
			}
			else {
				Utils.Log("Error saving in Configuration, Key = " + key + ", Value =" + value.toString());			
			}
		}
		
		return result;
	}
	
	/**
	 * Remove requested key from shared preferences
	 */
	public static boolean removeConfiguration(String key) {
		boolean result;
		
		SharedPreferences prefs = getSharedPreferences();
		
		if (prefs == null) {
			result = false;
		}
		else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			result = editor.commit();
		}
		
		return result;
	}
	
	// ********************  V2 Melrerel Server Functions Below this Line ************************
	

	public static long getUnixTime() {
		// These getters dereference getSharedPreferences() directly, so mContext must already be
		// set; each missing key gives the stated default.
		return getSharedPreferences().getLong("unix_time", 0);
	}

	public static int getCoppaShown() {
		return getSharedPreferences().getInt("coppa_shown", 0);
	}

	/**
	 * Reads the same "id" key as getAppId_V3; the inbox title, feedback and more-apps getters
	 * likewise share keys with their _V3 twins.
	 */
	public static Long getAppId() {
		return getSharedPreferences().getLong("id", 0);
	}

	public static String getInboxTitle() {
		return getSharedPreferences().getString("mailboxTitle", "");
	}

	public static boolean isFeedbackEnabled() {
		return getSharedPreferences().getBoolean("feedback",false);
	}

	public static boolean isMoreAppsEnabled() {
		return getSharedPreferences().getBoolean("moreApps",false);
	}
	
	//**************** DEVELOPER SPECIFIC **********************
	
	//****************** Getters/Setters for Custom Fields in Android **************************
	
	public static long getCustomFieldLong(String aFieldName) {
        // Long.MIN_VALUE marks a missing key; a key stored as another type throws
        // ClassCastException, which is logged and also gives the sentinel.
        long l = Long.MIN_VALUE;
	    try{
	        l = getSharedPreferences().getLong(aFieldName, Long.MIN_VALUE);
	    }catch (Exception e) {
	    	Utils.Error("getCustomFieldLong: " + e.getMessage());
	    }
	    return l;
	}

	public static float getCustomFieldFloat(String aFieldName) {
        // Float.MIN_VALUE is the smallest positive float, so a stored value equal to it reads the
        // same as a missing key.
        float f = Float.MIN_VALUE;
	    try{
	        f = getSharedPreferences().getFloat(aFieldName, Float.MIN_VALUE);
	    }catch (Exception e){
	    	Utils.Error("getCustomFieldFloat: " + e.getMessage());
	    }
	    return f ;
	}

	public static int getCustomFieldInt(String aFieldName) {
		int i = Integer.MIN_VALUE;
	    try{
	        i = getSharedPreferences().getInt(aFieldName, Integer.MIN_VALUE);
	    }catch (Exception e){
	    	Utils.Error("getCustomFieldInt: " + e.getMessage());
	    }

	    return i;
	}

	public static String getCustomFieldString(String aFieldName){
        // A missing key and a stored empty string both return "".
        String string = "";
	    try{
	        string = getSharedPreferences().getString(aFieldName, "");
	    }catch (Exception e){
	    	Utils.Error("getCustomFieldString: " + e.getMessage());
	    }
	    return string;
	}    

	// ********************  V3 Melrerel Server Functions Below this Line ************************

	public static Long getAppId_V3() {
		return getSharedPreferences().getLong("id", 0);
	}

	public static String getInboxTitle_V3() {
		return getSharedPreferences().getString("mailboxTitle", "");
	}

	public static boolean isFeedbackEnabled_V3() {
		return getSharedPreferences().getBoolean("feedback",false);
	}

	public static boolean isMoreAppsEnabled_V3() {
		return getSharedPreferences().getBoolean("moreApps",false);
	}
	
	/**
	 * Defaults to "0" when no message id has been stored.
	 */
	public static String getLastMessageID_V3() {
		Utils.Debug("latestMessageID = "+ getSharedPreferences().getString("latestMessageID", "0"));
		return getSharedPreferences().getString("latestMessageID", "0");
	}
	
	public static String getAppUDIDHashed() {
		return getSharedPreferences().getString("UDIDHashed", "");
	}

	public static String getDeviceID() {
		// Returns the device's ANDROID_ID setting, with null turned into "" so callers can compare
		// it safely.
		String androidId = Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}
		return androidId;
	}
	
	public static void setReady(Boolean result) {
		mReady = result;
	}

	public static void setTimeInAppT0() {
		setTimeInApp("TimeInAppT0");
		// setTimeInApp stores the current epoch milliseconds as a Long under the given key through
		// setConfiguration.
		Utils.Debug("Set start time to " + getSharedPreferences().getLong("TimeInAppT0", 0));
	}

	public static void setTimeInAppT1() {
		setTimeInApp("TimeInAppT1");
		Utils.Debug("Set stop time to " + getSharedPreferences().getLong("TimeInAppT1", 0));
	}

	public static void setTimeInApp(String key) {
		Date date = new Date();
		setConfiguration(key, date.getTime());
	}

	// ************* Load the last stored start and stop times ************* \\

	public static void getOldTimeInApp() {
		// Copies the stored marks into the static fields; callers run this before setTimeInAppT0,
		// so the fields keep the earlier T0 after the new one is written.
		mOldTimeInAppT0 = getSharedPreferences().getLong("TimeInAppT0", 0);
		mOldTimeInAppT1 = getSharedPreferences().getLong("TimeInAppT1", 0);
		
		Utils.Debug("loaded t0 = " + mOldTimeInAppT0 + ", t1 = " + mOldTimeInAppT1);
	}

	
	/**
	 * get app name 
	 */
	public static String getAppName() {
		String name = null;
		try {
			// getResourceId returns null for an unresolved "app_name", and unboxing it throws the
			// NullPointerException caught here, so the result is null.
			name = getContext().getResources().getString(getResourceId("app_name"));
		} catch (NullPointerException e) { Log.e(TAG, e.getMessage()); }
		
		return name;
	}
	

	
	public static boolean reportApplicationActive() throws MelrerelClientException {
		
		boolean result = false;
		
		// Need to Load Time first from SharedPref to Global Variable
		getOldTimeInApp();
		
		setTimeInAppT0();
		
		// Previous start minus previous stop, e.g. T0 = 1000 and T1 = 61000 give -60000.
		long timeInApp = mOldTimeInAppT0 - mOldTimeInAppT1;
		
		Utils.Debug("Calculated time in app from : mOldTimeInAppT1 = " 
				+ mOldTimeInAppT1 
				+ ", mOldTimeInAppT0 = " 
				+ mOldTimeInAppT0 
				+ ", timeInApp = " 
				+ timeInApp);
		
		// Only a non-positive difference with both marks present is reported, as its absolute
		// value, e.g. -60000 becomes 60000 ms; anything else sends 0.
		if (mOldTimeInAppT1 != 0 && mOldTimeInAppT0 != 0 && timeInApp <= 0) {
			// Should send time difference in milliseconds PUT Call
			timeInApp = Math.abs(timeInApp);	
		}
		else { // Set Time in App to ZERO
			timeInApp = 0;
		}

		result = getClient().reportApplicationActive_V3(timeInApp);

		return result;
	}

	/**
	 * Resolves every resource the SDK's screens and notifications need and caches each id; it
	 * returns false at the first name that is missing.
	 */
	public static boolean getLayoutIds() {
		boolean result = true;
	
		try {
			// The first missing name throws, so no name after it in this list is cached;
			// getResourceId then returns null for those.
			getIdentifier("inbox_list_item_view", "layout");
	
			getIdentifier("feedback_layout", "layout");
			getIdentifier("feedback_progress_bar", "id");
			getIdentifier("feedback_webview", "id");
			getIdentifier("feedback_error_message", "id");
	
			getIdentifier("moreapps_layout", "layout");
			getIdentifier("moreapps_progress_bar", "id");
			getIdentifier("moreapps_webview", "id");
			getIdentifier("moreapps_error_message", "id");
	
			getIdentifier("inbox_message", "layout");
			getIdentifier("inbox_message_progress_bar", "id");
			getIdentifier("inbox_message_error_message", "id");
			getIdentifier("inbox_message_webview", "id");
			getIdentifier("inbox_message_close_icon", "id");
			getIdentifier("inbox_message_footer", "id");
			getIdentifier("custom_view", "layout");
	
			getIdentifier("inbox_layout", "layout");
			getIdentifier("inbox_list", "id");
			getIdentifier("delete_button", "id");
			getIdentifier("inbox_title", "id");
			
			getIdentifier("inbox_message_date", "id");
			getIdentifier("inbox_message_title", "id");
			getIdentifier("inbox_message_description", "id");		
			getIdentifier("inbox_message_layout", "id");		
	
			getIdentifier("inbox_message_read_color", "color");
			getIdentifier("inbox_message_read_backgound_color", "color");
			getIdentifier("inbox_message_content_read_color", "color");
			getIdentifier("inbox_message_unread_color", "color");
			getIdentifier("inbox_message_unread_backgound_color", "color");
			getIdentifier("inbox_message_content_unread_color", "color");
			getIdentifier("inbox_message_pressed_color", "color");
			getIdentifier("inbox_message_pressed_backgound_color", "color");
			getIdentifier("inbox_message_content_pressed_color", "color");
	
			getIdentifier("empty_inbox", "id");
			getIdentifier("icon", "drawable");
	
			getIdentifier("ptr_header", "layout");
			getIdentifier("ptr_id_header", "id");
			getIdentifier("ptr_id_text", "id");
			getIdentifier("ptr_id_last_updated", "id");
			getIdentifier("ptr_id_image", "id");
			getIdentifier("ptr_id_spinner", "id");
	
			// Simple identifiers are looked up by their exact name, with no prefix.
			getSimpleIdentifier("ptr_pull_to_refresh", "string");
			getSimpleIdentifier("ptr_release_to_refresh", "string");
			getSimpleIdentifier("ptr_refreshing", "string");
			getSimpleIdentifier("ptr_last_updated", "string");

			getSimpleIdentifier("app_name", "string");
	
			getSimpleIdentifier("inbox_buttons", "id");
			getSimpleIdentifier("separator", "id");
			getSimpleIdentifier("feedback_button", "id");
			getSimpleIdentifier("moreapps_button", "id");
			getSimpleIdentifier("pressed", "color");
	
			getIdentifier("tags_layout", "layout");
			getIdentifier("tagsBtn", "id");
			getIdentifier("aliasButton", "id");
			getIdentifier("attributesBtn", "id");
			getIdentifier("tags_listview", "id");
	
			getIdentifier("tag_progressBar", "id");
	
			getIdentifier("custom_push", "layout");
			getIdentifier("push_subject", "id");
			getIdentifier("push_message", "id");
			getIdentifier("push_hour", "id");
			getIdentifier("push_icon", "id");
			getIdentifier("push_image", "id");
		}
		catch (IdentifierNotFoundException e) {
			// The exception carries the resource type and the bare name that failed.
			Utils.Log("Melrerel layout problem. Could not find resource from type " + e.type + " named " + e.id);
			Utils.Log("Please read documentation regarding to resources requirements");
			result = false;
		}
	
		return result;
	}
	
    /**
     * Looks up the exact name in the app's package, caches it under that name, and throws
     * IdentifierNotFoundException when the lookup gives 0.
     */
    private static int getSimpleIdentifier(String suffix, String defType) throws IdentifierNotFoundException {
		Resources resources = getContext().getResources();
		
		int result = resources.getIdentifier(suffix, defType, getContext().getPackageName());
		
		// Resources.getIdentifier returns 0 when no resource of that name and type exists.
		if (result == 0) {
			throw new IdentifierNotFoundException("Identifier not found", defType, suffix);
		}
		else {
			layoutResources.put(suffix, result);
		}

		return result;
	}

    /**
     * Candidate names are tried in order: custom, then default, then short. For suffix "push_icon"
     * these are "melrerel_custom_push_icon", "melrerel_default_push_icon" and "appoxeepush_icon"
     * (the short form has no underscore). The id is cached under the bare suffix.
     */
    private static int getIdentifier(String suffix, String defType) throws IdentifierNotFoundException {
    	String defaultString = LAYOUT_PREFIX + "_" + LAYOUT_DEFAULT_PREFIX + "_" + suffix;
    	String customString  = LAYOUT_PREFIX + "_" + LAYOUT_CUSTOM_PREFIX  + "_" + suffix;
    	// The prefix is joined directly, so for "push_icon" this name is "melrerelpush_icon".
    	String shortString   = LAYOUT_PREFIX + suffix;
    	
		Resources resources = getContext().getResources();
		
		// The custom name is tried first, so an app resource using it takes precedence over the
		// default name.
		int result = resources.getIdentifier(customString, defType, getContext().getPackageName());

		if (result == 0) {
			result = resources.getIdentifier(defaultString, defType, getContext().getPackageName());
		} 

		if (result == 0) {
			result = resources.getIdentifier(shortString, defType, getContext().getPackageName());
		}

		if (result == 0) {
			throw new IdentifierNotFoundException("Identifier not found", defType, suffix);
		}
		else {
			layoutResources.put(suffix, result);
		}
		
		return result;

	}

    /**
     * Returns the cached id; on a miss it reruns the full getLayoutIds scan once and returns null
     * if the key is still absent.
     */
    public static Integer getResourceId(String key) {
    	Integer result = null;

    	if (layoutResources.containsKey(key) && layoutResources.get(key) != null) {
    		result = layoutResources.get(key);
    	}
    	else {
    		// Fall back to loading the layout ids once again
    		getLayoutIds();
    		
    		if (layoutResources.containsKey(key) && layoutResources.get(key) != null)
    			result = layoutResources.get(key);
    	}

        return result;
    }

	/**
	 * Compares the registration values stored at the last registration with the device's current
	 * state, and re-registers through the client when any differ. When the device was never
	 * registered it returns true without doing anything.
	 */
	public static boolean reRegisterDevice() throws MelrerelClientException {

		boolean result = true;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		TimeZone timezone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		
		SharedPreferences pref = getSharedPreferences();

		if (pref.getBoolean(REGISTERED_ON_MELREREL, false)) {
			String key = pref.getString("registration_values_key", "");
			String pt = pref.getString("registration_values_pt", "");
			String apv = pref.getString("registration_values_apv", "");
			String apcv = pref.getString("registration_values_apcv", "");
			String ht = pref.getString("registration_values_ht", "");
			String onm = pref.getString("registration_values_onm", "");
			Integer onu = pref.getInt("registration_values_onu", 0);
			String cl = pref.getString("registration_values_cl", "");
			String tzn = pref.getString("registration_values_tzn", "");
			// The stored timezone offset is in seconds and is compared with raw offset plus DST
			// savings, e.g. 3600000 + 3600000 ms gives 7200.
			Integer tzs = pref.getInt("registration_values_tzs", 0);
			String platform = pref.getString("registration_values_platform", "");
			String resolution = pref.getString("registration_values_resolution", "");
			Integer density = pref.getInt("registration_values_density", 0);
			boolean isPushEnabled = pref.getBoolean("registration_values_doPush", true);
			boolean isSoundEnabled = pref.getBoolean("registration_values_doSound", true);
			boolean isVibrateEnabled = pref.getBoolean("registration_values_doVib", true);
			
			// GCMRegistrar.getRegistrationId returns "" when the device has no registration id.
			String regId = GCMRegistrar.getRegistrationId(getContext());
			// Resolution is stored as "width x height" without spaces, e.g. "1080x1920".
			String newResolution = metrics.widthPixels + "x" + metrics.heightPixels;
	
			long lastRegistrationTime = getSharedPreferences().getLong("registration_values_timestamp", 0);
			long lastFilesUpdateTime = 0;
			PackageManager pm = getContext().getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(getContext().getPackageName(), 0);
				String appFile = appInfo.sourceDir;
				// The install file's modification time shows whether the app was updated after the
				// last registration.
				lastFilesUpdateTime = new File(appFile).lastModified();
			} catch (PackageManager.NameNotFoundException e) {
				Utils.Debug ("reRegisterDevice error: failed to get package file timestamp, hence re-registration will occour");
				Utils.DebugException(e);
				// When the package file can't be found, the stored timestamp is zeroed, which
				// forces re-registration below.
				lastRegistrationTime = 0;
			}
			
			// A zero timestamp, newer install files or any changed value makes the result come
			// from registerDevice_V3; if all match it stays true.
			if (    (lastRegistrationTime != 0) &&
					(lastFilesUpdateTime <= lastRegistrationTime) &&
					(key.equals(getDeviceID()) == true) &&
					(pt.equals(regId) == true) &&
					(apv.equals(getAppVersion()) == true) &&
					(apcv.equals(getAppClientVersion()) == true) &&
					(ht.equals(Build.MODEL) == true) &&
					(onm.equals(Build.VERSION.RELEASE) == true) &&
					(Build.VERSION.SDK_INT == onu.intValue()) &&
					(cl.equals(locale.toString()) == true) &&
					(tzn.equals(timezone.getID()) == true) &&
					(timezone.getRawOffset()/1000 + timezone.getDSTSavings()/1000 == tzs.intValue()) &&
					("Android".equals(platform) == true) &&
					(newResolution.equals(resolution) == true) &&
					(metrics.densityDpi == density.intValue()) &&
					isPushEnabled == isPushEnabled() &&
					isSoundEnabled == isSoundEnabled() &&
					isVibrateEnabled == isVibrateEnabled() ) {
				result = true;
			} else {
				result = false;
				Utils.Debug ("reRegisterDevice due to change in registration values or update of installation files");
				
				if (getClient() != null) {
					result = getClient().registerDevice_V3(regId);
				}
			}
		}

		return result;
	}

	// *************** Update Configuration - Every 72 Hours *************** \\
	public static boolean timeToUpdateConfiguration() {
		boolean timeToUpdate = false;
		long now = new Date().getTime();
		long lastConfigurationUpdate = getSharedPreferences().getLong("configuration_values_timestamp", 0);

		Utils.Debug("lastConfigurationUpdate : " + lastConfigurationUpdate + " , now : " + now + " , Diff : " + (now - lastConfigurationUpdate));
		
		// 259200000 ms = 72 h × 3600 s × 1000 ms; with no stored timestamp the difference is the
		// full epoch time, so an update is due.
		if ((now - lastConfigurationUpdate) > 259200000) {
			timeToUpdate = true;
		} 

		return timeToUpdate;
	}

	/**
	 * Creates the client on first use and returns that same instance until setClient replaces it.
	 */
	public static MelrerelClient getClient() throws MelrerelClientException {

		if (melrerelRestClient == null) {
			melrerelRestClient = new MelrerelClient();
		}

		return melrerelRestClient;

	}

	/**
	 * Replaces the instance every later getClient call returns; passing null makes the next
	 * getClient build a new one.
	 */
	public static void setClient(MelrerelClient client) {
		melrerelRestClient = client;
	}

	public static int getConnectionTimeout() {
		return CONNECTION_TIMEOUT;
	}

	public static int getMessageLoadTries() {
		return MESSAGE_LOAD_TRY_NUMBER;
	}
	
	public static int getMessageLoadWait() {
		return MESSAGE_LOAD_TRY_WAIT;
	}
	
	public static boolean isPushEnabled() {
		// Push, sound and vibration all default to enabled when never stored.
		return getSharedPreferences().getBoolean("pushEnabled",true);
	}

	public static boolean isSoundEnabled() {
		return getSharedPreferences().getBoolean("soundEnabled",true);
	}

	public static boolean isVibrateEnabled() {
		return getSharedPreferences().getBoolean("vibrateEnabled",true);
	}

	/**
	 * Instance setters that write the same keys the static getters above read.
	 */
	public void SetPushEnabled(boolean value) {
		setConfiguration("pushEnabled", value);
	}

	public void SetSoundEnabled(boolean value) {
		setConfiguration("soundEnabled", value);
	}
	
	public void SetVibrateEnabled(boolean value) {
		setConfiguration("vibrateEnabled", value);
	}

	/**
	 * The _V3 flags live under different keys from the non-V3 flags, so the two sets are stored
	 * independently.
	 */
	public static boolean isPushEnabled_V3() {
		return getSharedPreferences().getBoolean("push", true);
	}

	public static boolean isSoundEnabled_V3() {
		return getSharedPreferences().getBoolean("sound", true);
	}

	public static boolean isVibrateEnabled_V3() {
		return getSharedPreferences().getBoolean("vibrate", true);
	}

	public void SetPushEnabled_V3(boolean value) {
		setConfiguration("push", value);
	}

	public void SetSoundEnabled_V3(boolean value) {
		setConfiguration("sound", value);
	}
	
	public void SetVibrateEnabled_V3(boolean value) {
		setConfiguration("vibrate", value);
	}

	/**
	 * 
	 * @return true if reporting was posable
	 * @throws MelrerelClientException
	 */
	public static boolean reportApplicationActive_V3() throws MelrerelClientException {
		String k = getSharedPreferences().getString("secret", "");
		String p = getSharedPreferences().getString("key", "");

		// Need to Load Time first from SharedPref to Global Variable
		getOldTimeInApp();
		
		setTimeInAppT0();
		
		long timeInApp = mOldTimeInAppT0 - mOldTimeInAppT1;
		
		Utils.Debug("Calculated time in app from : mOldTimeInAppT1 = " 
				+ mOldTimeInAppT1 
				+ ", mOldTimeInAppT0 = " 
				+ mOldTimeInAppT0 
				+ ", timeInApp = " 
				+ timeInApp);
		
		// Unlike reportApplicationActive, a negative difference here becomes 0, and only a
		// non-negative one is sent as-is, e.g. T0 = 70000 and T1 = 10000 send 60000.
		if (mOldTimeInAppT1 == 0 || mOldTimeInAppT0 == 0 || timeInApp < 0) {
			timeInApp = 0;
		}
		
		boolean result = false;

		if (k.equalsIgnoreCase("") == false && p.equalsIgnoreCase("") == false) {
			// Try AmazonSQS
			try {
				// setAmazon receives the stored "secret" value first and the "key" value second.
				getClient().setAmazon(k, p);
			
				result = getClient().reportApplicationActive_SQS(timeInApp);
			} catch (Exception e) {
				// FAIL Quietly without crashing to RESTServer
			}
			
			if (result == false) {
				result = getClient().reportApplicationActive_V3(timeInApp);
			}
		}
		else {
			result = getClient().reportApplicationActive_V3(timeInApp);
		}

		return result;

    }

	public static Context getmContext() {
		return mContext;
	}

	public static void setmContext(Context mContext) {
		MelrerelManager.mContext = mContext;
	}
	
	// Send Device PushOpen to Developer
		private static void reportDevicePushOpen(final long messageId) {
			// Runs the report off the calling thread; the method returns before the report
			// completes.
			new AsyncTask<Void, Void, Void>()
			{	
				@Override
				protected Void doInBackground(Void... params)
				{
					try {
						Utils.Debug("Application Opened from PushNotification, doInBackground PushOpenID =" + messageId);
						
						// The SQS report is tried first; only a false result triggers the V3 call,
						// so an exception here skips the V3 call and is just logged.
						boolean res = getClient().reportDevicePushOpen_SQS(messageId);
						
						if (res == false) {
							getClient().reportDevicePushOpen_V3(messageId);
						}
					} catch (MelrerelClientException e) {
						Utils.Debug ("reportDevicePushOpen: error reporting message " + messageId);
						Utils.DebugException(e);
					} catch (JSONException e) {
						Utils.Debug ("reportDevicePushOpen: error reporting message " + messageId);
						Utils.DebugException(e);
					}
		     	return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
				}
			}.execute();  
		}

	public static long getIdFromPayload() {
		return idFromPayload;
	}

	public static void setIdFromPayload(long idFromPayload) {
		MelrerelManager.idFromPayload = idFromPayload;
	}
}
