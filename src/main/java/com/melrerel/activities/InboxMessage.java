/*
 * An activity that shows one inbox message's link in a WebView, opened from a push notification or
 * from the inbox. onCreate reads the intent extras and stored preferences, may start SDK init, and
 * sets up the web view with back-key handling, store-link redirection and an error panel. onResume
 * reports the push open and then either forwards to a configured push-open activity or waits for
 * an "MELREREL_INBOX_UPDATE" broadcast. It also posts a delayed broadcast of the same action as a
 * fallback. The receiver looks the message up by id, loads its link, marks it read and cancels its
 * notification. onPause unregisters the receiver, and close picks the screen to return to.
 */
package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.MelrerelManager;
import com.melrerel.Configuration;
import com.melrerel.asyncs.initAsync;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.inbox.Message;
import com.melrerel.inbox.Update;
import com.melrerel.listeners.OnTaskCompleted;
import com.melrerel.utils.ReachabilityTest;
import com.melrerel.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the JavaScript enabling done in onCreate.
 */
@SuppressLint({ "SetJavaScriptEnabled"})
public class InboxMessage extends MelrerelBaseActivity implements OnTaskCompleted{
	
	// URLs with this prefix are handed to an ACTION_VIEW intent instead of the web view, and load
	// errors for them are ignored.
	protected static final String   MARKET_URL = "market://";
	ProgressBar progressBar = null;
	RelativeLayout errorMessage = null;
	WebView webView = null;
	ImageView closeBtn = null;
	ImageView poweredImage;
	// Gates all of onResume: when false there, the activity closes at once. It is forced true for
	// inbox opens and cleared before forwarding to the push-open activity.
	private boolean mOpenedFromNotification = false;
	// When false, onCreate installs no web view clients and sets no content view. The receiver is
	// then neither registered nor unregistered.
	private boolean hasMessage = false;
	// Set by the receiver; the delayed fallback in onResume sends its broadcast only while this is
	// still false.
	protected boolean broadcastReceived = false;
	private Message message;
	// Reads as 0 when the extra is absent. The receiver ignores 0 and markMessageAsRead rejects
	// anything at or below 0.
	private long messageId;
	private boolean fromInbox = false;
	private boolean isMessageNull = false;
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		Utils.Debug("InboxMessage onCreate");
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		MelrerelManager.setmContext(getApplicationContext());
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Missing keys read as false, so a bare intent leads onResume to close the activity.
			mOpenedFromNotification = extras.getBoolean("OPENED_FROM_NOTIFICATION");
			messageId = extras.getLong("messageId");
			hasMessage = extras.getBoolean("hasMessage");
			fromInbox = extras.getBoolean("fromInbox");
			Utils.Debug("InboxMessage fromInbox = "+fromInbox + " , fromPushNotification = "+mOpenedFromNotification);
			if(fromInbox)
			{
				// An inbox open counts as an open, so onResume takes the message path instead of
				// closing.
				mOpenedFromNotification = fromInbox;
			}
		}
		
		SharedPreferences pref = getApplicationContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
		String mSetAppSDKKey = pref.getString("mSetAppSDKKey", null);
		String mSetAppSecretKey = pref.getString("mSetAppSecretKey", null);
		String mSetAppDefaultActivityClass = pref.getString("mSetAppDefaultActivityClass", null);
		// Inbox defaults to enabled when the preference was never stored.
		Boolean mInboxEnabled = pref.getBoolean("mInboxEnabled", true);
		MelrerelManager.isAirVersion = pref.getBoolean("isAirVersion", false);
		
		
			if(!fromInbox && MelrerelManager.melrerelConfiguration == null)
			{
				// Init runs asynchronously, so onCreate continues without waiting for the
				// configuration to exist.
				new initAsync(getApplicationContext(), mSetAppSDKKey, mSetAppSecretKey, mSetAppDefaultActivityClass, mInboxEnabled).execute();
			}

		
		LayoutInflater mInflater = getLayoutInflater();
		// Inflated with no parent; the view ids are looked up by name through the manager.
		RelativeLayout inboxMessageLayout = (RelativeLayout)mInflater.inflate(MelrerelManager.getResourceId("inbox_message"), null );

		if(inboxMessageLayout != null) {
			webView = (WebView) inboxMessageLayout.findViewById(MelrerelManager.getResourceId("inbox_message_webview"));
		}
		
		// Without the message flag, or if the web view is not found, no content view is set.
		// onResume then forwards the user or closes.
		if (webView!=null && hasMessage) {
			progressBar = (ProgressBar) inboxMessageLayout.findViewById(MelrerelManager.getResourceId("inbox_message_progress_bar"));
			errorMessage = (RelativeLayout) inboxMessageLayout.findViewById(MelrerelManager.getResourceId("inbox_message_error_message"));
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");

			webView.setWebChromeClient(new WebChromeClient() {});
			// On key-down, Back steps back through the web view's history and finishes the
			// activity when there is none. Other keys and key-up return false and fall through.
			webView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Get Webview
					WebView mWebView = (WebView) v;
					switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN:
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (mWebView.canGoBack()) {
								mWebView.goBack();
							} else {
								finish();
							}
							return true;
						}
						break;
					}
					return false;
				}
			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading (WebView view, String url){
					// Returning true keeps the web view from trying to load the store link itself.
					if (url.startsWith(MARKET_URL)) { //Trying To open a playStore link
						loadMarketUrl(url);
						return true;	
					}
					else	{
						// Hidden until onPageFinished makes it visible again, so a half-loaded page is
						// not shown. A store link loads no page here, so it leaves the view shown.
						webView.setVisibility(View.INVISIBLE);
						webView.loadUrl(url);
						return false;
					}
				}
				// A failure to start the intent, such as no app handling the link, is only logged.
				private void loadMarketUrl(String url) {
				    try {
				    	Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		   		    	startActivity(sendIntent);
				    }
				    catch (Exception e){
				    	Utils.DebugException(e);
				    }
				    	
				}
				// Hides the spinner and reveals the view hidden when navigation started.
				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
					if (progressBar!=null)
						progressBar.setVisibility(View.GONE);

					if (webView.getVisibility() == View.INVISIBLE)
						webView.setVisibility(View.VISIBLE);

					Utils.Debug("InboxMessage Finished Loading");
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Store links are opened externally, so their errors must not replace the page
					// with the error panel.
					if (failingUrl.startsWith(MARKET_URL)) { //Trying To open a playStore link
						return;
					}
					Utils.Debug("InboxMessage error, error code:" + errorCode );
					showErrorMessage();
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			});

			// Set for both notification and inbox opens. It runs Update with the last message id
			// known to the manager.
			if(mOpenedFromNotification) {
				Utils.Debug("Launch message data load for push inbox messasge");
				new Update().execute(MelrerelManager.getLastMessageID_V3());
			}

			// The content view is set only in this branch.
			setContentView(inboxMessageLayout);

		}
		

	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.Debug("InboxMessage onPause");

		// The receiver is registered in onResume only on the hasMessage path, and not when
		// onResume closed first. Unregistering a receiver that was never registered throws, and
		// that is caught and logged here.
		try {
			if(hasMessage){
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
			Utils.DebugException(e);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utils.Debug("InboxMessage onResume " + ": Flags : mOpenedFromNotification=" +
				mOpenedFromNotification + "MessageId = " + messageId);
		
		if(mOpenedFromNotification)
		{
			// The server is told of a push open only for notification launches, not inbox ones.
			if(!fromInbox)
				reportDevicePushOpen(messageId);

			// With no message, the user is forwarded to the activity stored as mPushOpenActivity.
			// If it is unset or fails to start, control falls through to the else branch below,
			// which retries and then closes.
			if(!hasMessage)
			{
				SharedPreferences pref = getApplicationContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
				String className = pref.getString("mPushOpenActivity", null);

				if (className != null) {

					try {
						Utils.Debug("InboxMessage onResume starting overriden activity ");
						Intent intent = new Intent();
						intent.setClassName(this, className);
						intent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification);
						intent.putExtra("BOOM", true);
						// Starts the target in a new task even if one for it already exists.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		
						// putExtras merges the launching intent's extras over the two just set. An
						// OPENED_FROM_NOTIFICATION key there therefore replaces the value put
						// above.
						Bundle b=getIntent().getExtras();
						if(b!=null)
							intent.putExtras(b);
						// Cleared before starting. If the start throws, the retry below passes
						// false for this flag.
						mOpenedFromNotification = false;
		
						startActivity(intent);
						return;

					} catch (Exception e)
					{
						Utils.DebugException(e);
					}

				}
			} else {
				if(!mOpenedFromNotification)
				{
					Utils.Debug("InboxMessage onResume ELSE OF FIRST CONDITION, Should Finish()");
					finish();
					return;
				}
			}

			Utils.Debug("InboxMessage onResume skipped overriden activity ");
			
			// Only the message path waits for the inbox update; the receiver does the actual
			// loading.
			if(hasMessage)
			{
				try {
					registerReceiver(broadcastReceiver, new IntentFilter("MELREREL_INBOX_UPDATE"));

					// The handler is created on the main thread, so the fallback runs there. The
					// delay is in milliseconds from getAppInboxMessageTimeout. If no broadcast
					// arrived by then, one is sent with numberOfMessage 0 so the receiver still
					// runs and tries to open the message.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!broadcastReceived) {
								Intent inboxUpdate = new Intent("MELREREL_INBOX_UPDATE");
								inboxUpdate.putExtra("numberOfMessage", 0);
								MelrerelManager.getContext().sendBroadcast(inboxUpdate); // Broadcast for update inbox ui
							}

						}
					}, MelrerelManager.getAppInboxMessageTimeout());
				} catch (Exception e) {

					Utils.DebugException(e);
				}

			}
			else {
				// Reached only when hasMessage is false and the forward above was skipped or
				// failed.
				try {
					Utils.Debug("InboxMessage onResume: message not opened id=" + messageId + " hasMessage=" + hasMessage);
					if(!hasMessage)
					{
						SharedPreferences pref = getApplicationContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
						String className = pref.getString("mPushOpenActivity", null);
		
						if (className != null) {
		
							try {
		
								Utils.Debug("InboxMessage onResume starting not opened secondary step activity ");
								Intent intent = new Intent();
								intent.setClassName(this, className);
								intent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification);
								intent.putExtra("BOOM", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				
								Bundle b=getIntent().getExtras();
								if(b!=null)
									intent.putExtras(b);
								
								startActivity(intent);
								return;
		
							}
		
							catch (Exception e) {
								Utils.DebugException(e);
							}
						}
					}
				} catch (Exception e) {
					Utils.DebugException(e);
				} finally {
					// finally runs even after the return inside the try, so close also runs after
					// a successful forward.
					close(null);
				}
			}
		} else {
			Utils.Debug("InboxMessage OnResume - ELSE");
			// Neither a notification nor an inbox open, so there is nothing to show.
			close(null);
		}
	}

	// Looks the message up by id, re-querying while it is missing and sleeping on the calling
	// thread between tries. With getMessageLoadTries of 3 there are at most 4 queries. It returns
	// true as soon as a non-empty link is found, before the reachability result, so true does not
	// mean the page loaded.
	private boolean openInboxMessage()
	{
		boolean result=false;
		int tryCounter = 0;
		Utils.Debug("InboxMessage: openning using message ID "+messageId);
		
		try {
			message = MelrerelManager.getHelper().getMessageDao().queryForId(messageId);
			// Without a web view only the first lookup happens and the result stays false.
			if(webView != null) {
					while(message == null && tryCounter < MelrerelManager.getMessageLoadTries())
					{
						try {
							Thread.sleep(MelrerelManager.getMessageLoadWait());
						} catch (InterruptedException e) {
							Utils.Debug("openInboxMessage error: failed to sleep while waiting to isReady()");
							Utils.DebugException(e);
						}
						tryCounter++;
						Utils.Debug("InboxMessage openInboxMessage: retry count = " + tryCounter);
						message = MelrerelManager.getHelper().getMessageDao().queryForId(messageId);
					}
					if(message != null && !message.isDeleted()) {
						final String url = message.getLink();
						Utils.Debug("InboxMessage openInboxMessage: open url = " + url);

						if(url != null && url.length() > 0 ) {
							result = true;
							final String linkUrl = url;
							ReachabilityTest.Callback callback = new ReachabilityTest.Callback() {

								// On success it loads the link and marks the message read in the
								// background; on failure it only logs.
								public boolean onReachabilityTestPassed() {
									Log.i("MelrerelSDK", "Loading Message(" + messageId + ")");
									webView.loadUrl(linkUrl);
									markMessageAsReadWrap();
									return true;
								}

								public boolean onReachabilityTestFailed() {
									Log.e("MelrerelSDK", "Cannot Reach Melrerel Server in Order to load Message(" + messageId + ")");
									return false;
								}

							};
							
							// Checks the message's host and port (80 by default) before loading. On
							// failure nothing is loaded and only a log line is written.
							Uri link = Uri.parse(linkUrl);
							ReachabilityTest reachabilityTest = new ReachabilityTest(this, link.getHost(), link.getPort() == -1 ? 80 : link.getPort(), callback);
							reachabilityTest.execute();
							
						}

					} else if(message == null){
						Utils.Debug("InboxMessage openInboxMessage: message " + messageId + " not opened because it is null");
					} else {
						Utils.Debug("InboxMessage openInboxMessage: message " + messageId + " not opened because it is deleted");
					}
				
			}

		} catch (SQLException e) {
			Utils.DebugException(e);
		}
		return result;

	}
	
	// Relies on the three views found in onCreate's message branch; its callers are only reachable
	// on that path.
	protected void showErrorMessage() {
		Utils.Debug("showErrorMessage: launched");
		errorMessage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);	
	}
	
	/**
	 * report that a push message was opened to the server
	 * @param messageId
	 */
	private void reportDevicePushOpen(final long messageId)
	{
		// Runs off the main thread. The SQS report is tried first, and V3 only when it returns
		// false. Only unread, undeleted messages are reported. A missing message throws on isRead
		// and is caught and logged by the general catch.
		new AsyncTask<Void, Void, Void>() 
		{

			
			@Override
			protected Void doInBackground(Void... params)
			{
				try {
					Message message = MelrerelManager.getHelper().getMessageDao().queryForId(messageId);
					if(!message.isRead() && !message.isDeleted())
					{
						Utils.Debug("InboxMessage.reportDevicePushOpen("+messageId+") Executing");
						boolean res = MelrerelManager.getClient().reportDevicePushOpen_SQS(messageId);
						if(!res)
						 MelrerelManager.getClient().reportDevicePushOpen_V3(messageId);
					
					}

				} 
				catch (MelrerelClientException e) {
					Utils.Debug("reportDevicePushOpen: error reporting message "+messageId);
					Utils.DebugException(e);

				} 
				catch (JSONException e) {
					Utils.Debug("reportDevicePushOpen: error reporting message "+messageId);
					Utils.DebugException(e);

				}
				catch (Exception generalException) {
					Utils.Debug("reportDevicePushOpen: error reporting message "+messageId);
					Utils.DebugException(generalException);

				}
				return null;
			}//end doInBackground

			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
			}//end onPostExecute			
			
		}.execute();//new AsyncTask
	}
	
	// Marks the message read in the background, then cancels the notification posted under the
	// message id. The cast keeps the low 32 bits, so id 4294967297 cancels notification 1.
	private void markMessageAsReadWrap () {

		new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Utils.Debug("markMessageAsReadWrap doInBackground");			

				markMessageAsRead();
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				mNotificationManager.cancel((int)messageId);
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Utils.Debug("markMessageAsReadWrap onPostExecute");
			}

		}.execute();
	}
	
	/**
	 * Writes "read" report to the server
	 */
	private void markMessageAsRead() {
		// Covers the 0 left by a missing extra.
		if(messageId <=0) {
			Utils.Debug("InboxMessage : markMessageAsRead: invalid messageID " + messageId);
			return;
		}
		try {
			Message message = MelrerelManager.getHelper().getMessageDao().queryForId(messageId);

			if(message != null) {
				// The SQS report is tried first; on success the message is read. Otherwise the
				// flag follows the V3 result, so a failed V3 report stores it as unread.
				if(!message.isRead()) {

					Utils.Debug("InboxMessage : markMessageAsRead: Reading messageID " + messageId);
					boolean res = MelrerelManager.getClient().reportDeviceMessageActionOpen_SQS(this.messageId);
					if(!res)
					{
						boolean isActionOpenRead = MelrerelManager.getClient().reportDeviceMessageActionOpen_V3(messageId);
						if(isActionOpenRead) {
							Utils.Debug("InboxMessage : Marking as Read -> messageID " + messageId);
							message.setRead(true);
						}else {
							Utils.Debug("InboxMessage : Marking as UnRead -> messageID " + messageId);
							message.setRead(false);
						}
					}
					else
					{
						message.setRead(true);
					}
					// The row is written back whichever report path set the flag.
					MelrerelManager.getHelper().getMessageDao().update(message);

				} else {
					Utils.Debug("InboxMessage : markMessageAsRead: messageID " + messageId + " Was Read??");		
				}	
			} else {
				Utils.Debug("InboxMessage : markMessageAsRead: aborted for null messageID " + messageId);	
				isMessageNull = true;
			}
		}catch (Exception e){
			Utils.Debug("InboxMessage : markMessageAsRead: problem marking message as read " + messageId);
			Utils.DebugException(e);
		}
	}
	
	// Runs on the main thread. Setting the flag first stops the delayed fallback from sending its
	// broadcast.
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceived = true;

			if (hasMessage && messageId != 0)
			{
				// A false result, for example a message still missing after all retries, triggers
				// an Update with the last known id.
				if (!openInboxMessage())
				{
					try {
						String lastID = MelrerelManager.getLastMessageID_V3();
						Utils.Debug("InboxMessage onReceive:Calling Update().execute(" + lastID + ")");
						new Update().execute(lastID);
					}
					catch (Exception e) {
						Utils.DebugException(e);
					}
				}

				
				Utils.Debug("InboxMessage onReceive: Calling OpenInboxMsg().execute()");
				// Always runs on the message path, even after openInboxMessage succeeded. It
				// re-reads the message and loads its link without a reachability check, or shows
				// the error panel.
				new OpenInboxMsg().execute();
			}
			else // message is not open
			{
				Utils.Debug("InboxMessage onReceive: message not opened because id="+messageId+" hasMessage="+hasMessage);
				try {
					close(null);
				} catch (Exception e) {
					Utils.DebugException(e);
				}
			}
			
		}
	};


	// Back presses not consumed by the web view's key listener go through the same routing as
	// close.
	@Override
	public void onBackPressed() {	
		try {
			
			close(null);

		} catch (Exception ex) {
			Utils.DebugException(ex);
		}
	}


	// The View parameter is unused and every caller shown passes null. The branches are checked in
	// order: no-inbox mode first, then fromInbox, then whether a default class exists.
	public void close(View v) {
		// Order matters: a configured no-inbox mode wins over fromInbox. Outside the inbox, with no
		// default class set it just finishes.
		if (Configuration.GetAppNoInbox() && Configuration.GetAppDefaultActivityClass() != null) {
			Utils.Debug("InboxMessage: closing, NoInbox is true and default no inbox class exist");
			Utils.Debug("InboxMessage: openning "+Configuration.GetAppDefaultActivityClass());
			Utils.Debug("InboxMessage: Setting openedFromNotification to  "+mOpenedFromNotification);
			Intent backIntent = new Intent();
			backIntent.setClassName(this, Configuration.GetAppDefaultActivityClass());
			backIntent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification);
			// CLEAR_TOP removes activities above the target when it is already in the task.
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
		} else if (Configuration.GetAppNoInbox()) {
			Utils.Debug("InboxMessage close: closing, NoInbox is true, but no default no inbox class, so closing");
			finish();
		} else if (fromInbox) {
			Utils.Debug("InboxMessage close: closing, Inbox was in background");
			// Returns to the inbox screen this message was opened from.
			Intent backIntent = new Intent(this,Inbox.class);
			backIntent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
		
		} else if (Configuration.GetAppDefaultActivityClass() == null) {
			Utils.Debug("InboxMessage close: closing, Inbox was not in background and no default class, so closing");
			finish();
		} else {
			Utils.Debug("InboxMessage close: closing, Inbox was not in background");
			Intent backIntent = new Intent();
			backIntent.setClassName(this, Configuration.GetAppDefaultActivityClass());
			backIntent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(backIntent);
		}
	}

	// Required by OnTaskCompleted; nothing happens on completion here.
	@Override
	public void onTaskCompleted() {
		

	}

	// Posts to the given url and parses the response body as a JSON object, or returns null
	public JSONObject  getJson(String url){ 

		String result=null;
		InputStream is=null;
		HttpClient httpclient = null;

		try{

			// A new client is made on each call, and its connection manager is shut down in
			// finally on every path.
			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			// Reads the body as UTF-8 line by line, re-adding a newline after each line. Any
			// failure, including a missing entity, returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result=sb.toString();

		}catch(Exception e)
		{
			return null;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		JSONObject Json = null;
		try {

			// A body that is not a JSON object leaves the result null.
			Json =new JSONObject(result);


		} catch (JSONException e) {
		}
		return Json;

	}
	
	// Re-reads the message off the main thread into the shared message field and posts the page
	// load or the error panel to the UI thread. The url field carries the link to the posted
	// runnable.
	private class OpenInboxMsg extends AsyncTask<Void, Void, Void> {
		String url=null;
		@Override
		protected void onPreExecute() {

			super.onPreExecute();


		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				message = MelrerelManager.getHelper().getMessageDao().queryForId(messageId);
				if(message != null && !message.isDeleted())
				{
						url = message.getLink();
						Utils.Debug("OpenInboxMsg: open url = "+url);

						if(url != null && url.length()>0 ){
							runOnUiThread(new Runnable() {
								public void run() {

									webView.loadUrl(url);
								}
							});

						}
				}
				else{
					if(message == null || message.isDeleted() )
					{
						Utils.Debug("OpenInboxMsg: message " + messageId +" not opened because it is Null or Deleted");
						runOnUiThread(new Runnable() {
							public void run() {

								showErrorMessage();
							}
						});
					}
				}
			} catch (SQLException e) {
				// A failed query is only printed; nothing is shown to the user.
				e.printStackTrace();
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

		}

	}
}
