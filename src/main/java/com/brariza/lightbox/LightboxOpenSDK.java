/*
 * Singleton that reports app lifecycle and usage events by form-posting them over HTTP from
 * background AsyncTasks. initialize must run first: it stores the application context and app key
 * that the session and event methods check, then sends one initialization report with device, app
 * and install-referrer details. sessionOpen and sessionClose keep a count of active screens. The
 * first open while in the background sends an SO event. When the count drops to zero, a one-second
 * timer sends SC unless another open cancels it first. Each report also carries the install time,
 * the Android ID, and either the advertising id with DoNotTrack False or DoNotTrack True alone.
 */
package com.brariza.lightbox;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is in charge of reporting various events to Lightbox
 */
public class LightboxOpenSDK {

    private final String TAG = LightboxOpenSDK.class.getSimpleName();

    /**
     * Null means not looked up yet. After a failed lookup it becomes "", and getAdvertisingId
     * never fetches again once it is non-null. The reports send no empty id.
     */
    private String _advertisingId = null;
    /**
     * Filled by the advertising-id lookup. While it is true the advertising id is left out of
     * every report and DoNotTrack is sent as True. A client-supplied id forces it to false.
     */
    private Boolean _isLimitAdTrackingEnabled = false;
    /**
     * Sent as the appSecret field of every report.
     */
    private String _lightboxAppKey;

    private static String API_VERSION = "1.3";

    /**
     * Endpoint paths are appended after the trailing slash, for example "event/SO/" followed by
     * the package name.
     */
    private static String HTTPS_URL = "https://api.lightbox.mobi/dist/" + API_VERSION + "/";

    /**
     * Application context from initialize. Until it is set, sessionOpen, sessionClose,
     * reportInAppPurchase and customEvent log an error and return without doing anything.
     */
    private Context _context = null;

    // Timer for deciding when an application is no longer in the foreground
    private Timer _activitiesTimer;
    /**
     * The pending SC report, scheduled by sessionClose and dropped by clearActivitiesTimer when a
     * screen opens within the delay.
     */
    private TimerTask _activitiesTimerTask;
    /**
     * Open screens as counted by sessionOpen (up) and sessionClose (down). It is clamped so it
     * never goes below zero.
     */
    private int _activitiesActiveCount = 0;
    /**
     * True from a sessionOpen until the SC timer task runs. Together with a zero count it decides
     * whether the next open sends SO.
     */
    private boolean _isInForeground = false;

    /**
     * Private so the only instance is the one LazyHolder creates.
     */
    private LightboxOpenSDK() {
    }

    /**
     * Class initialization creates INSTANCE on the first getInstance call, exactly once, even when
     * several threads call it at the same time.
     */
    private static class LazyHolder {
        private static final LightboxOpenSDK INSTANCE = new LightboxOpenSDK();
    }

    public static LightboxOpenSDK getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * A function for initializing the Lightbox Open SDK
     *
     * @param context   Context for the application
     * @see Context
     */
    public void initialize(Context context, String lightboxAppKey) {
        // A null advertising id leaves the id to be looked up on the device during the first
        // report.
        initialize(context, lightboxAppKey, null);
    }

    /**
     * A function for initializing the Lightbox Open SDK, enables manual setting the Advertising ID from the client
     *
     * @param context   Context for the application
     * @see Context
     */
    public void initialize(Context context, String lightboxAppKey, String advertisingId) {
        // Only the application context is kept, so no Activity passed in stays referenced by the
        // singleton.
        this._context = context.getApplicationContext();
        _lightboxAppKey = lightboxAppKey;
        // getAdvertisingId only fetches while this field is null, so a supplied id skips the
        // device lookup. Passing null resets it, so the next report looks the id up again.
        _advertisingId = advertisingId;
        if (_advertisingId != null) {
            Log.i(TAG, "Received advertising id from the client of the lightbox Open SDK");
            _isLimitAdTrackingEnabled = false; // assumed to be false, since we have the adv ID
        }

        if (this._context == null) {
            Log.e(TAG, "No Context set! Please call 'initWithParams' before calling this method");
            return;
        }

        // The advertising-id lookup and the HTTP post both block, so the whole report is built and
        // sent on an AsyncTask thread, not the caller's.
        AsyncTask<Void, Void, Void> runInit = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... ignored) {
                Context context = _context;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>(14);
                    params.add(new BasicNameValuePair("appSecret", _lightboxAppKey));
                    // Install time in seconds, or 0 when it cannot be read.
                    params.add(new BasicNameValuePair("installTime", Long.toString(getInstallTime(context))));

                    // Null means ACCESS_WIFI_STATE or ACCESS_NETWORK_STATE is not granted. The field
                    // is then left out rather than sent as false.
                    Boolean isConnectedToWifi = isConnectedToWifi(context);
                    if (isConnectedToWifi != null) {
                        params.add(new BasicNameValuePair("isConnectedToWifi", Boolean.toString(isConnectedToWifi)));
                    }

                    params.add(new BasicNameValuePair("deviceBrand", Build.BRAND));
                    params.add(new BasicNameValuePair("deviceIndustrialDesign", Build.DEVICE));
                    params.add(new BasicNameValuePair("deviceFingerPrint", Build.FINGERPRINT));
                    params.add(new BasicNameValuePair("deviceBootLoader", Build.BOOTLOADER));
                    params.add(new BasicNameValuePair("deviceModel", Build.MODEL));
                    params.add(new BasicNameValuePair("deviceProduct", Build.PRODUCT));
                    params.add(new BasicNameValuePair("deviceOS", Build.VERSION.RELEASE));

                    params.add(new BasicNameValuePair("appVersion", getApplicationVersion(context)));

                    String androidId = getAndroidId(context);
                    params.add(new BasicNameValuePair("androidId", androidId));

                    // Called for its side effect: it fills _advertisingId and
                    // _isLimitAdTrackingEnabled, which the check below reads. It must therefore
                    // run before that check.
                    getAdvertisingId(context);
                    Log.i(TAG,"Sending... Initialization _isLimitAdTrackingEnabled = " + _isLimitAdTrackingEnabled.toString() + " _advertisingId = " + _advertisingId );

                    // Example: a lookup giving id "abc" with limiting off adds advertisingId=abc
                    // and DoNotTrack=False. Limiting on, or a failed lookup that left "", adds
                    // only DoNotTrack=True.
                    if (!_isLimitAdTrackingEnabled && !TextUtils.isEmpty(_advertisingId))
                    {
                        /*
                        Add advertising ID if:
                        1. The client provided it
                        OR
                        2. the user's device provides it
                        AND
                        3. the user doesn't limit it
                         */
                        params.add(new BasicNameValuePair("advertisingId", _advertisingId));
                        params.add(new BasicNameValuePair("DoNotTrack", "False"));
                    }
                    else
                    {
                        params.add(new BasicNameValuePair("DoNotTrack", "True"));
                    }

                    // deviceUid and subscriberId are sent only with READ_PHONE_STATE granted and
                    // where the platform lets the app read them. Their values may still be null.
                    if (hasReadPhoneState(_context)) {
                        TelephonyManager telephonyManager;
                        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // A SecurityException from getDeviceId skips both fields. One from
                        // getSubscriberId keeps deviceUid, which was already added. In either case
                        // the report is still sent.
                        try {
                            params.add(new BasicNameValuePair("deviceUid", telephonyManager.getDeviceId()));
                            params.add(new BasicNameValuePair("subscriberId", telephonyManager.getSubscriberId()));
                        } catch (SecurityException e) {
                            Log.e(TAG, "Unable to read the device id with message: " + e.getMessage());
                        }
                    }

                    // getReferrer clears the stored value, so a referrer goes out with only the
                    // first initialize after its broadcast and "" after that.
                    params.add(new BasicNameValuePair("installReferrer", LightboxInstallReferrer.getReferrer(context)));

                    Log.i(TAG, "Sending... Initialization");
                    // The endpoint is the base URL, then "initialize/", then the package name.
                    sendReport(getLightboxServerUrl() + "initialize" + "/" + _context.getPackageName(), params);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to send Activity with message: " + e.getMessage());
                }
                return null;
            }
        };
        runInit.execute();
    }

    /**
     * Start the session
     */
    public void sessionOpen() {
        if (this._context == null) {
            Log.e(TAG, "No Context set! Please call 'initWithParams' before calling this method");
            return;
        }

        // See if there is an activity that is about to start or is in the middle of doing so
        clearActivitiesTimer();

        // Are we currently in the background or is this the first time
        // the application is launched
        if (!_isInForeground && _activitiesActiveCount == 0) {

            // SO goes out only when coming from the background. Example: screen A closes (count 0,
            // timer set) and screen B opens within a second. The timer is cancelled above while
            // _isInForeground is still true, so neither SC nor a new SO is sent.
            AsyncTask<Void, Void, Void> sessionOpen = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... ignored) {
                    Context context = _context;
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

                        params.add(new BasicNameValuePair("appSecret", _lightboxAppKey));

                        // Time in whole seconds since the epoch, e.g. 1700000000123 ms becomes
                        // "1700000000".
                        params.add(new BasicNameValuePair("time", Long.toString(System.currentTimeMillis() / 1000)));
                        params.add(new BasicNameValuePair("type", "SO"));

                        params.add(new BasicNameValuePair("installTime", Long.toString(getInstallTime(context))));

                        String androidId = getAndroidId(context);
                        params.add(new BasicNameValuePair("androidId", androidId));

                        getAdvertisingId(context);
                        if (!_isLimitAdTrackingEnabled && !TextUtils.isEmpty(_advertisingId))
                        {
                            params.add(new BasicNameValuePair("advertisingId", _advertisingId));
                            params.add(new BasicNameValuePair("DoNotTrack", "False"));
                        }
                        else
                        {
                            params.add(new BasicNameValuePair("DoNotTrack", "True"));
                        }

                        Log.i(TAG, "Sending... Session Opened");
                        sendReport(getLightboxServerUrl() + "event/SO" + "/" + _context.getPackageName(), params);
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to send Session Open with message: " + e.getMessage());
                    }
                    return null;
                }
            };
            sessionOpen.execute();
        }

        // Counted after the check above, so the first open still sees a count of zero.
        _activitiesActiveCount++;
        _isInForeground = true;
    }


    /**
     * End the session
     */
    public void sessionClose() {
        if (this._context == null) {
            Log.e(TAG, "No Context set! Please call 'initWithParams' before calling this method");
            return;
        }

        _activitiesActiveCount--;
        // Clamp for closes without matching opens. Example: a count of 0 goes to -1 and back to 0,
        // and the SC timer below is scheduled again.
        _activitiesActiveCount = Math.max(0, _activitiesActiveCount);

        // no activity is currently running
        if (_activitiesActiveCount == 0) {

            // Cancels any earlier pending timer, so at most one SC is pending at a time.
            clearActivitiesTimer();

            _activitiesTimerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's thread after the delay. Clearing the flag first makes
                    // the next sessionOpen send SO.
                    _isInForeground = false;

                    AsyncTask<Void, Void, Void> sessionClose = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... ignored) {
                            Context context = _context;
                            try {

                                List<NameValuePair> params = new ArrayList<NameValuePair>();

                                params.add(new BasicNameValuePair("appSecret", _lightboxAppKey));

                                params.add(new BasicNameValuePair("time", Long.toString(System.currentTimeMillis() / 1000)));
                                params.add(new BasicNameValuePair("type", "SC"));

                                params.add(new BasicNameValuePair("installTime", Long.toString(getInstallTime(context))));

                                String androidId = getAndroidId(context);
                                params.add(new BasicNameValuePair("androidId", androidId));

                                getAdvertisingId(context);
                                if (!_isLimitAdTrackingEnabled && !TextUtils.isEmpty(_advertisingId)) {
                                    params.add(new BasicNameValuePair("advertisingId", _advertisingId));
                                    params.add(new BasicNameValuePair("DoNotTrack", "False"));
                                } else {
                                    params.add(new BasicNameValuePair("DoNotTrack", "True"));
                                }

                                Log.i(TAG, "Sending... Session Closed");
                                sendReport(getLightboxServerUrl() + "event/SC" + "/" + _context.getPackageName(), params);

                            } catch (Exception e) {
                                Log.e(TAG, "Unable to send Session Close with message: " + e.getMessage());
                            }
                            return null;
                        }
                    };
                    sessionClose.execute();
                }
            };
            // Each new Timer starts its own thread. clearActivitiesTimer cancels it so the thread
            // can end.
            _activitiesTimer = new Timer("waitForActivityStart");
            // give it a second before telling the back-end that the application is in the background
            _activitiesTimer.schedule(_activitiesTimerTask, 1000);
        }
    }

    /**
     * Report an In app purchase
     *
     * @param currencyType  Currency used
     * @param amount        Amount paid in the currency
     * @param productId     Product ID of the purchase
     * @param title         Product Title
     * @param description   Product Description
     */
    public void reportInAppPurchase(String currencyType, double amount, String productId, String title, String description) {
        if (this._context == null) {
            Log.e(TAG, "No Context set! Please call 'initWithParams' before calling this method");
            return;
        }

        // Copied into finals so the anonymous task can read them on its own thread.
        final String currency = currencyType;
        final double revenue = amount;
        final String itemProductId = productId;
        final String itemTitle = title;
        final String itemDescription = description;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... ignored) {
                Context context = _context;
                try {

                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    params.add(new BasicNameValuePair("appSecret", _lightboxAppKey));

                    params.add(new BasicNameValuePair("time", Long.toString(System.currentTimeMillis() / 1000)));
                    params.add(new BasicNameValuePair("type", "IAP"));

                    params.add(new BasicNameValuePair("currencyType", currency));
                    // Double.toString formatting, e.g. 0.99 becomes "0.99" and 1 becomes "1.0".
                    params.add(new BasicNameValuePair("amount", Double.toString(revenue)));

                    params.add(new BasicNameValuePair("itemTitle", itemTitle));
                    params.add(new BasicNameValuePair("itemProductId", itemProductId));
                    params.add(new BasicNameValuePair("itemDescription", itemDescription));

                    params.add(new BasicNameValuePair("installTime", Long.toString(getInstallTime(context))));

                    String androidId = getAndroidId(context);
                    params.add(new BasicNameValuePair("androidId", androidId));

                    getAdvertisingId(context);
                    if (!_isLimitAdTrackingEnabled && !TextUtils.isEmpty(_advertisingId)) {
                        params.add(new BasicNameValuePair("advertisingId", _advertisingId));
                        params.add(new BasicNameValuePair("DoNotTrack", "False"));
                    } else {
                        params.add(new BasicNameValuePair("DoNotTrack", "True"));
                    }

                    Log.i(TAG, "Sending... In App Purchase");
                    sendReport(getLightboxServerUrl() + "event/IAP" + "/" + _context.getPackageName(), params);

                } catch (Exception e) {
                    Log.e(TAG, "Unable to send In App Purchase with message: " + e.getMessage());
                }
                return null;
            }
        }.execute();

    }

    /**
     * Send a custom event
     *
     * @param eventName                     Event name you wish to send
     * @param eventParams                   Params of the event
     */
    public void customEvent(String eventName, Map<String, String> eventParams) {
        if (this._context == null) {
            Log.e(TAG, "No Context set! Please call 'initWithParams' before calling this method");
            return;
        }

        final String eventNameFinal = eventName;

        // A null map is treated as empty, which is sent as eventParam "{}".
        Map<String, String> eventParamsMap = eventParams == null ? new HashMap<String, String>() : eventParams;
        final JSONObject eventParamsFinal = new JSONObject();
        try {
            // Each map entry is copied into the JSON object. If put throws, the error is logged
            // and the entries copied so far are still sent.
            for (Map.Entry<String, String> e : eventParamsMap.entrySet()) {
                eventParamsFinal.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to send Cusome Event: " + eventNameFinal + " with message: " + e.getMessage());
        }

        // The event name and JSON text travel as execute arguments and come back as params[0] and
        // params[1]. For example, {"level":"3"} is sent as eventParam {"level":"3"}.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                Context context = _context;
                try {
                    List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(4);

                    valuePairs.add(new BasicNameValuePair("appSecret", _lightboxAppKey));

                    valuePairs.add(new BasicNameValuePair("time", Long.toString(System.currentTimeMillis() / 1000)));
                    valuePairs.add(new BasicNameValuePair("eventName", params[0]));
                    valuePairs.add(new BasicNameValuePair("eventParam", params[1]));

                    valuePairs.add(new BasicNameValuePair("installTime", Long.toString(getInstallTime(context))));

                    String androidId = getAndroidId(context);
                    valuePairs.add(new BasicNameValuePair("androidId", androidId));

                    getAdvertisingId(context);
                    if (!_isLimitAdTrackingEnabled && !TextUtils.isEmpty(_advertisingId)) {
                        valuePairs.add(new BasicNameValuePair("advertisingId", _advertisingId));
                        valuePairs.add(new BasicNameValuePair("DoNotTrack", "False"));
                    } else {
                        valuePairs.add(new BasicNameValuePair("DoNotTrack", "True"));
                    }

                    Log.i(TAG, "Sending... Custom Event");
                    sendReport(getLightboxServerUrl() + "event/custom" + "/" + _context.getPackageName(), valuePairs);

                } catch (Exception e) {
                    Log.e(TAG, "Unable to send Cusome Event with message: " + e.getMessage());
                }
                return null;
            }
        }.execute(eventName, eventParamsFinal.toString());

    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is also cleared. sessionClose then
     * builds a fresh Timer next time. Cancelling stops an SC task that has not run yet.
     */
    private void clearActivitiesTimer() {
        if (_activitiesTimer != null) {

            _activitiesTimer.cancel();
            _activitiesTimer = null;
        }
    }
    // /////////////PRIVATE METHODS FOR LOGIC///////////////

    private void sendReport(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {

        // A new client is made for each report, and its connection manager is shut down in finally
        // even when execute throws.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            // Parameters are sent form-encoded in UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            Log.i(TAG, "Server Response status line: " + response.getStatusLine());

            int responseStatusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success. Any other status is just logged, while transport errors
            // propagate to the caller's catch.
            if (responseStatusCode == 200) {
                Log.i(TAG, "Server success with status code: " + responseStatusCode);
            } else {
                Log.e(TAG, "Server error with status code: " + responseStatusCode);
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private String getLightboxServerUrl(){
        // The setting "lightbox.server.url" points the reports at another server, such as one on this machine.
        return System.getProperty("lightbox.server.url", HTTPS_URL);
    }

    /**
     * Any failure, including a missing field, leaves the result at 0. Example: 1500000000123 ms
     * becomes 1500000000 seconds.
     */
    private long getInstallTime(Context context) {
        long firstInstallTime = 0l;
        try{
            PackageManager packageManagerInstance;
            PackageInfo packageInfoInstance;
            Field firstInstallTimeField;
            packageManagerInstance = context.getPackageManager();
            packageInfoInstance = packageManagerInstance.getPackageInfo(context.getPackageName(),PackageManager.GET_PERMISSIONS);
            // read via reflection; the result is reported in seconds
            firstInstallTimeField = PackageInfo.class.getField("firstInstallTime");
            firstInstallTime = firstInstallTimeField.getLong(packageInfoInstance);
            if (firstInstallTime > 0l)
                firstInstallTime = firstInstallTime/1000;
        } catch(Exception e){}

        return firstInstallTime;
    }

    /**
     * Three-way result. It is null when ACCESS_WIFI_STATE is not granted or a SecurityException
     * occurs. Otherwise it tells whether the Wi-Fi network is connected, and it is false when
     * there is no Wi-Fi network info. The local constant matches
     * PackageManager.PERMISSION_GRANTED.
     */
    private Boolean isConnectedToWifi(Context context) {
        boolean result = false;

        final int RESULT_PERMISSION_GRANTED = 0;
        PackageManager packageManager = context.getPackageManager();
        int hasPermission = packageManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName());
        if (hasPermission != RESULT_PERMISSION_GRANTED) {
            return null;
        }

        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = mWifi != null && mWifi.isConnected();
        } catch (SecurityException e) {
            return null;
        }

        return result;
    }

    /**
     * True only when READ_PHONE_STATE is granted at the time of the check.
     */
    private Boolean hasReadPhoneState(Context context) {
        Boolean hasPermission = false;
        int RESULT_PERMISSION_GRANTED = 0;
        PackageManager packageManager = context.getPackageManager();
        int permission = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
        if (permission == RESULT_PERMISSION_GRANTED) {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Both a null id and one fixed id value are sent as "", so reports never carry either.
     */
    private String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId == null) androidId = "";
        if(androidId.equalsIgnoreCase("9774d56d682e549c")) {
            Log.e(TAG, "KNOWN ANDORID ID BUG FOUND");
            androidId = "";
        }
        return androidId;
    }

    /**
     * Fetches only while the id is null. Success fills both the id and the limit flag. Any failure
     * sets "" so later reports do not retry. If the lookup returns a null id, the field stays null
     * and the next report tries again. It reads from _context, not from its argument.
     */
    private void getAdvertisingId(Context context)
    {
        if(_advertisingId != null) return;

        try {

            AdvertisingIdClient.Info adInfo = null;
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
            _advertisingId = adInfo.getId();
            _isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

        }
        catch (IOException e)
        {
            // Error connecting to Google Play services
            _advertisingId="";
            Log.e(TAG, "UNSUPPORTED ADVERTISING ID DEVICE ID with message: " + e.getMessage());
        }
        catch (Exception e)
        {
            _advertisingId="";
            Log.e(TAG, "UNKNOWN ADVERTISING ID with message: " + e.getMessage());
        }
    }

    /**
     * Joins versionName and versionCode with a dot, e.g. "2.1" and 7 give "2.1.7". The result is
     * null when the package lookup fails.
     */
    public String getApplicationVersion(Context context) {
        String appVersion = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName + "." + pInfo.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "Unable to get application version with message: " + e.getMessage());
        }
        return appVersion;
    }
}
