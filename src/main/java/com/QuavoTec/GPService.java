package com.QuavoTec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

/**
 * Process-wide holder of the advertising ID, filled in the background by Initialize.
 */
public class GPService {
    private final String TAG = this.getClass().getSimpleName();
	private volatile String _advertisingId = null;
    private volatile Boolean _isLimitAdTrackingEnabled = false;
    private Context _context = null;

	private GPService() {}

	/**
	 * The holder class is initialized on the first getInstance call, so exactly one instance is
	 * built.
	 */
	private static class LazyHolder {
		private static final GPService INSTANCE = new GPService();
	}

	public static GPService getInstance() {
		return LazyHolder.INSTANCE;
	}


    /**
     * Initialize Google Play Services Helper once you have context
     * @param ctx - your activity or application resource
     */
    public void Initialize(Context ctx) {
        // The application context is kept so this singleton never holds an activity past its
        // lifecycle.
        _context = ctx.getApplicationContext();
        // GetAdvertisingId returns null until the background lookup ends, and an empty string
        // after a failure.
        _advertisingId = null;

        if (_context == null) {
            Log.e(TAG, "No Context set! Please call 'initWithParams' before calling this method");
        } else {

            // Call the Ad API on a background thread
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Context context = _context;
                    try	{
                        UpdateAdvertisingId(context);

                    } catch (Exception e) {
                        Log.e(TAG, "Unable to get advertising ID" + e.getMessage());
                    }

                    return null;
                }

            };
            // Runs off the main thread because getAdvertisingIdInfo blocks and may not be called
            // there.
            asyncTask.execute();
        }
    }

    /**
     * Google play services advertising ID
     * @return String containing the ID
     */
    public String GetAdvertisingId() {
        return _advertisingId;
    }


    /**
     * Google play services advertising ID's limit ad tracking status.
     * If true, the app is forbidden from using the ID for creating a user profile for advertising.
     * @return true if limit ad tracking is enabled. false otherwise
     */
    public Boolean IsLimitAdTrackingEnabled() {
        return _isLimitAdTrackingEnabled;
    }


    /**
     * Retrieves Advertising ID from Google Play Services.
     * On failure the ID is set to an empty string.
     * @param context - your activity or application resource
     */
	private void UpdateAdvertisingId(Context context) {
		try	{
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
            _advertisingId = adInfo.getId();
            _isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
	    } catch (IOException e) {
	        // The limit-tracking flag is not reset here. It keeps its previous value, which is
	        // false unless an earlier lookup succeeded.
	        _advertisingId = "";
	        Log.e(TAG, "UNSUPPORTED ADVERTISING ID DEVICE ID with message: "+e.getMessage());

	    } catch (Exception e) {
	        _advertisingId = "";
	        Log.e(TAG, "UNKNOWN ADVERTISING ID with message: "+e.getMessage());
	    }
	}
}
