/*
 * Builds JSON requests for device registration, app configuration, attributes, tags, inbox
 * messages and usage reports, and sends each one either through call_V3 (a REST call) or as an SQS
 * message. V3 requests are wrapped as {"key": device id, "actions": {...}}, and checkResponse_V3
 * decides success by reading the reply's metadata.error. SQS requests are flat objects carrying
 * appID and UDIDHashed, sent to a named queue by sendSQSMessage; most SQS methods retry through a
 * V3 method when that send fails. The static SQS fields are created once by setAmazon and shared
 * by every instance. Configuration and registration results are cached through MelrerelManager,
 * and later calls read them back, such as the deleted flag and the registration_values_* entries.
 */
package com.melrerel.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.inbox.Message;
import com.melrerel.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every method logs its failures and returns false or null rather than throwing. The
 * exceptions are the few that declare JSONException, whose request building can let it escape.
 */
@SuppressLint("SimpleDateFormat")
public class MelrerelClient extends JSONServerClient {

	/**
	 * Built on the first setAmazon call and attached to every SQS request. It is never replaced
	 * afterwards, so key values passed to later setAmazon calls have no effect.
	 */
	private static AWSCredentials		mSQSCredentials	= null;
	/**
	 * Client built once from mSQSCredentials and reused by every sendSQSMessage call.
	 */
	private static AmazonSQSClient		mSQSClinet		= null;
	/**
	 * Queue listing fetched once on the first setAmazon call. It is only stored here.
	 */
	private static ListQueuesResult		mSQSList		= null;

	/**
	 * Each new instance registers itself with Melrerel.
	 */
	public MelrerelClient() {
		Melrerel.setClient( this );
	}

	/**
	 * Creates each static SQS object only while it is still null, in dependency order:
	 * credentials, then a client built from them, then a queue listing from that client. If
	 * listQueues throws, the credentials and client stay set, so the next call only retries the
	 * listing. The listing is a network request, so the first call blocks on it.
	 */
	public void setAmazon( String key, String pass ) {

		if ( mSQSCredentials == null ) {
			mSQSCredentials = new BasicAWSCredentials( pass, key );

		}
		if ( mSQSClinet == null ) {
			mSQSClinet = new AmazonSQSClient( mSQSCredentials );
		}
		if ( mSQSList == null ) {
			mSQSList = mSQSClinet.listQueues();
		}
	}

	/**
	 * Returns null until setAmazon has run at least once.
	 */
	public static AmazonSQSClient getmSQSClinet() {
		return mSQSClinet;
	}

	/**
	 * Returns null until setAmazon has run at least once.
	 */
	public static AWSCredentials getmSQSCredentials() {
		return mSQSCredentials;
	}

	/**
	 * Copies a JSONArray into a list in index order. A null array yields an empty list, never
	 * null. An element whose read throws is logged and skipped, so the list can be shorter than
	 * the array.
	 */
	public ArrayList<Object> toArray( JSONArray array ) {
		ArrayList<Object> list = new ArrayList<Object>();
		int len = 0;
		if ( array != null ) {
			len = array.length();
			for ( int i = 0; i < len; i++ ) {
				try {
					list.add( array.get( i ) );
				} catch ( JSONException e ) {
					Utils.DebugException( e );
				}
			}
			return list;
		}
		else {
			return list;
		}
	}

	/**
	 * Returns the raw "result" member, or null when the response is null, lacks the key or the
	 * read throws. Callers check the value's type themselves.
	 */
	private Object getResult( JSONObject response ) {
		Object result = null;
		if ( ( response != null ) && response.has( "result" ) ) {
			try {
				result = response.get( "result" );
			} catch ( JSONException e ) {
				Utils.Debug( "Response error: response made JSONException, might not exist" );
				Utils.DebugException( e );
			}
		}
		return result;
	}

	/**
	 * A result of any other type, such as a number, gives null rather than a converted string.
	 */
	public String getStringResult( JSONObject response ) {
		String result = null;
		Object resultObject = getResult( response );
		if ( ( resultObject != null ) && resultObject instanceof String ) {
			result = (String) resultObject;
		}
		return result;
	}

	/**
	 * The outcome depends only on whether a response object exists. Its contents, including any
	 * "result" or error member, are not read.
	 */
	public boolean getBooleanResult( JSONObject response ) {
		boolean result = false;
		if ( response != null ) {
			result = true;
		}
		return result;
	}

	/**
	 * Normalises "result" to a list of non-empty strings. An array keeps its string members in
	 * order and drops empty strings and non-strings, e.g. ["a", "", 5, "b"] gives ["a", "b"]. A
	 * single string gives a one-element list, or an empty list when it is "". A null, missing or
	 * other result gives an empty list, never null.
	 */
	public ArrayList<String> getArrayResult( JSONObject response ) {

		String temp;
		ArrayList<String> result = new ArrayList<String>();
		Object resultObject = getResult( response );

		if ( resultObject != null ) {
			if ( resultObject instanceof JSONArray ) {

				JSONArray values = (JSONArray) resultObject;
				ArrayList<Object> list = toArray( values );

				for ( Object value : list ) {
					if ( value instanceof String ) {
						temp = (String) value;
						if ( temp.length() > 0 ) {
							result.add( temp );
						}
					}
				}
			}
			else if ( resultObject instanceof String ) {
				temp = (String) resultObject;
				if ( temp.length() > 0 ) {
					result.add( (String) resultObject );
				}
			}
			else {
				Utils.Debug( "Result error: result is neither array nor string" );
			}
		}
		return result;
	}

	/**
	 * Unlike getArrayResult, this keeps every position: an index whose getString throws becomes
	 * "", so the list length equals the array length. A null array gives an empty list.
	 */
	public ArrayList<String> getArrayResult_V3( JSONArray response ) {
		ArrayList<String> result = new ArrayList<String>();

		if ( response != null ) {
			for ( int i = 0; i < response.length(); i++ ) {
				try {
					result.add( response.getString( i ) );
				} catch ( JSONException e ) {
					result.add( "" );
				}
			}
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean assignAttribute_V3( String action, ArrayList<String> attributes, float value ) {
		// Only the "inc" action builds a request; any other non-null action returns false without
		// a call. The request is {"key": device id, "actions": {"inc": {attributes[0]: value}}}.
		// Names after the first are ignored, and the list must hold at least one name. The result
		// is true only when checkResponse_V3 accepts the reply; a JSONException is printed and
		// leaves false.
		boolean result = false;

		if ( action == null ) {
			Utils.Log( "assignAttribute_V3: null action" );
		}
		else {
			if ( action.equals( "inc" ) ) {

				JSONObject params = new JSONObject();
				JSONObject actionObj = new JSONObject();

				try {
					actionObj.put( "key", MelrerelManager.getDeviceID() );

					JSONObject jsonKeyValue = new JSONObject();
					jsonKeyValue.put( attributes.get( 0 ), value );

					params.put( action, jsonKeyValue );

					actionObj.put( "actions", params );

					Utils.Debug( "action = " + actionObj.toString() );

					JSONObject response = call_V3( actionObj );

					result = checkResponse_V3( response );
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public JSONObject getApplicationConfiguration_V3() throws JSONException {
		// Asks for the app_conf and default_values sections, copies the app_conf fields into
		// MelrerelManager's configuration and returns the whole payload. It returns null when the
		// reply fails checkResponse_V3 or any required field is missing. All required reads come
		// before the first cache write, so a missing key stops the method before those fields are
		// written, although the uuid and CoPPA steps may already have run.
		Utils.Debug( "getApplicationConfiguration_V3 -> Called" );
		JSONObject serverConfiguration = null;
		JSONObject applicationConfiguration = null;

		// Set Default uuid from device
		SharedPreferences shared = MelrerelManager.getSharedPreferences();
		// On the first run, a random UUID is generated and persisted through setConfiguration, so
		// later reads, including those in the register builders, find the same value.
		String uuid = shared.getString( "uuid", null );
		String uuidToServer;
		if ( uuid == null ) {
			uuidToServer = UUID.randomUUID().toString();
			MelrerelManager.setConfiguration( "uuid", uuidToServer );
		}
		else {
			uuidToServer = shared.getString( "uuid", null );
		}

		Utils.Debug( "getApplicationConfiguration_V3 -> Creating AppConfig and Splash Definitions" );
		JSONObject params = new JSONObject();
		// Empty-string values only name the sections being asked for. The reply is then read for
		// objects with the same names under "payload".
		params.put( "app_conf", "" );
		params.put( "default_values", "" );
		JSONObject result = new JSONObject();
		result.put( "key", MelrerelManager.getDeviceID() );
		result.put( "actions", params );

		Utils.Debug( "getApplicationConfiguration_V3 -> Request : " + result.toString() );
		JSONObject response = call_V3( result );

		boolean isResponseOK = checkResponse_V3( response );
		if ( isResponseOK ) {
			try {
				// getJSONObject throws on a missing key, so a payload without app_conf or
				// default_values jumps to the catch below and the method returns null.
				serverConfiguration = response.getJSONObject( "payload" );
				if ( serverConfiguration != null ) {
					Utils.Debug( "getApplicationConfiguration_V3 -> Server Rsponse Payload : " + serverConfiguration.toString() );
					JSONObject serverConf = serverConfiguration.getJSONObject( "app_conf" );
					JSONObject serverConfDefaultValues = serverConfiguration.getJSONObject( "default_values" );

					Utils.Debug( "getApplicationConfiguration_V3 -> Server AppConfig : " + serverConf.toString() );
					Utils.Debug( "getApplicationConfiguration_V3 -> Server AppConfig DefaultValues : " + serverConfDefaultValues.toString() );
					Long appId = serverConf.getLong( "id" );
					String mailboxTitle = serverConf.getString( "mailboxTitle" );
					String rtl = serverConf.getString( "RTL" );
					String moreApps = serverConf.getString( "moreApps" );
					String feedbackFlag = serverConf.getString( "feedback" );
					// A missing or non-integer "deleted" falls back to "false", and any positive
					// number gives "true", e.g. 2 gives "true" while 0 gives "false". The value is
					// stored as a string, which sendSQSMessage reads back with
					// Boolean.parseBoolean to block sends.
					String appDeletedFlag = "false";
					try {
						int deleted = serverConf.getInt( "deleted" );
						if ( deleted > 0 ) {
							appDeletedFlag = "true";
						}
						Utils.Debug( "appDeleted Flag = " + appDeletedFlag );
					} catch ( Exception e ) {
						Utils.Debug( "appDeleted Flag Missing , False Set" );
						appDeletedFlag = "false";
					}
					// These flags arrive as strings, and only a leading "1" counts as true, e.g.
					// "1" or "10" give "true" while "0" or "" give "false".
					if ( feedbackFlag.startsWith( "1" ) ) {
						feedbackFlag = "true";
					}
					else {
						feedbackFlag = "false";
					}
					if ( moreApps.startsWith( "1" ) ) {
						moreApps = "true";
					}
					else {
						moreApps = "false";
					}
					// inbox is stored later through Boolean.parseBoolean, so only the text "true",
					// in any letter case, becomes true.
					String inboxFlag = serverConf.getString( "inbox" );
					String powered = serverConf.getString( "powered" );
					String projectId = serverConf.getString( "google_pid" );

					// SQS credentials are not taken from the server configuration
					String secret = "";
					String key = "";
					String sqs_link = "";

					String sleep = serverConf.getString( "sleep" );
					String timeout = serverConf.getString( "timeout" );
					String coppaShow = serverConf.getString( "coppa" );
					String customInbox = serverConf.getString( "customInbox" );
					String UDIDHashed = serverConf.getString( "UDIDHashed" );
					String coppaLink = "";

					// The link is read only when coppa does not end in "0". For example, "1"
					// requires a coppa_link key, and a missing one aborts the method, while "0"
					// leaves the link as "".
					if ( !coppaShow.endsWith( "0" ) ) {
						coppaLink = serverConf.getString( "coppa_link" );
					}

					// Runs on every configuration fetch while getCoppaShown() returns 0. The link
					// passed in can be "" when coppa ends in "0".
					if ( MelrerelManager.getCoppaShown() == 0 ) {
						Utils.Debug( "CoPPA Never Shown" );
						MelrerelManager.setConfiguration( "coppa_shown", 0 );
						Melrerel.showCoppa( "com.melrerel.activities.InboxMessage", coppaLink );
					}
					else {
						Utils.Debug( "CoPPA Already Shown" );
					}

					// Write to cache
					MelrerelManager.setConfiguration( "id", appId );
					MelrerelManager.setConfiguration( "mailboxTitle", mailboxTitle );
					// Only exactly "0" gives false. Any other text, "" included, gives true.
					if ( rtl.equalsIgnoreCase( "0" ) ) {
						MelrerelManager.setConfiguration( "RTL", false );
					}
					else {
						MelrerelManager.setConfiguration( "RTL", true );
					}
					MelrerelManager.setConfiguration( "moreApps", Boolean.parseBoolean( moreApps ) );
					MelrerelManager.setConfiguration( "feedback", Boolean.valueOf( feedbackFlag ) );
					MelrerelManager.setConfiguration( "inbox", Boolean.parseBoolean( inboxFlag ) );
					MelrerelManager.setConfiguration( "powered", powered );
					MelrerelManager.setConfiguration( "projectId", projectId );
					MelrerelManager.setConfiguration( "secret", secret );
					MelrerelManager.setConfiguration( "key", key );
					MelrerelManager.setConfiguration( "sqs_link", sqs_link );
					MelrerelManager.setConfiguration( "sleep", sleep );
					MelrerelManager.setConfiguration( "timeout", timeout );
					MelrerelManager.setConfiguration( "coppa", coppaShow );
					MelrerelManager.setConfiguration( "customInbox", customInbox );
					MelrerelManager.setConfiguration( "UDIDHashed", UDIDHashed );
					MelrerelManager.setConfiguration( "coppa_link", coppaLink );
					MelrerelManager.setConfiguration( "deleted", appDeletedFlag );

					// default_values is cached as its JSON text, so readers must parse it back
					// into an object.
					MelrerelManager.setConfiguration( "default_values", serverConfDefaultValues.toString() );

					Utils.Debug( "getApplicationConfiguration_V3 serverConfiguration in Payload (getAppId_V3) : " + MelrerelManager.getAppId_V3() );

					// Remember when the configuration was fetched
					MelrerelManager.setConfiguration( "configuration_values_timestamp", new Date().getTime() );
					// The caller receives the raw payload, with both app_conf and default_values,
					// not the converted values cached above.
					applicationConfiguration = serverConfiguration;
				}
			} catch ( JSONException e ) {
				// A missing payload or missing field lands here, and the method returns null after
				// any writes that had already happened.
				Utils.Debug( "getApplicationConfiguration_V3 error: failed to retrieve payload" );
				Utils.DebugException( e );
			}
		}
		else {
			Utils.Debug( "getApplicationConfiguration_V3 error: bad result" );
		}

		return applicationConfiguration;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public ArrayList<String> getStringAttribute_V3( ArrayList<String> attributes ) {

		// Returns the list built by getAttributes_V3, or null when that fails or attributes is
		// null or empty. The unchecked cast holds because getAttributes_V3 fills its list only
		// with strings from split.
		ArrayList<String> attributeValues = null;

		Object value = getAttributes_V3( attributes );

		if ( ( value != null ) && value instanceof ArrayList ) {
			@SuppressWarnings( "unchecked" )
			ArrayList<String> kv = (ArrayList<String>) value;
			attributeValues = kv;

		}
		return attributeValues;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------
	public JSONObject tag_V3( String tagAction ) {
		// Shorthand with no values, which produces one of the two value-less request shapes in the
		// overload below.
		return tag_V3( tagAction, null );
	}

	// ---------------------------------------------------------------------------------------------------------------
	public JSONObject tag_V3( String tagAction, ArrayList<String> values ) {
		// Builds one of three action shapes under the device key. Returns the whole response,
		// metadata included, when it is accepted, and otherwise null.
		JSONObject params = new JSONObject();
		JSONObject result = new JSONObject();

		try {
			result.put( "key", MelrerelManager.getDeviceID() );

			if ( values == null ) {
				Utils.Debug( "Tags API: IF" );

				// tag_V3("app_tags") sends {"app_tags": ""}, while another action such as "x"
				// sends {"x": ["tags"]}. The name is compared ignoring case.
				if ( tagAction.equalsIgnoreCase( "app_tags" ) ) {
					params.put( tagAction, "" );
					result.put( "actions", params );
				}
				else {
					Utils.Debug( "Tags API: NOT APP_TAGS" );

					JSONArray arr = new JSONArray();
					arr.put( "tags" );
					params.put( tagAction, arr );
					result.put( "actions", params );
				}
			}
			else {
				Utils.Debug( "Tags API: Else" );
				// For example, tag_V3("set", ["a", "b"]) sends {"tags": {"set": ["a", "b"]}}.
				JSONArray valuesArray = new JSONArray( values );

				JSONObject tags = new JSONObject();
				tags.put( tagAction, valuesArray );

				params.put( "tags", tags );

				result.put( "actions", params );
			}
		} catch ( JSONException e ) {
			Utils.Debug( "Tags API: problem with creating request" );
			Utils.DebugException( e );
			// A build failure returns the same null as a rejected reply, so callers cannot tell
			// the two apart.
			return null;
		}

		Utils.Debug( "Tags API: creating request = " + result.toString() );

		JSONObject response = call_V3( result );

		boolean isResponseOK = checkResponse_V3( response );
		if ( !isResponseOK ) {
			Utils.Debug( "Tags API: error: result is null" );
			// Callers read "payload" from the returned object themselves.
			response = null;
		}

		return response;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public HashMap<Long, Message> getDeviceMessages_V3( String lastMessageID ) throws JSONException {

		// Sends {"messages": {"last_id": lastMessageID}}. It returns null when the reply is
		// rejected or the payload's messages array is empty. It returns an empty map when there is
		// no payload or the newest entry matches lastMessageID. Otherwise it returns a map of
		// parsed messages keyed by id.
		JSONObject params = new JSONObject();
		JSONObject messages = new JSONObject();
		JSONObject last_id = new JSONObject();

		last_id.put( "last_id", lastMessageID );
		params.put( "key", MelrerelManager.getDeviceID() );
		messages.put( "messages", last_id );
		params.put( "actions", messages );

		Utils.Debug( "getDeviceMessages_V3 Params: " + params.toString() );

		JSONObject response = call_V3( params );
		Log.i( "MelrerelClient: getDeviceMessages_V3  ", "" + response );
		HashMap<Long, Message> result2 = null;

		boolean isResponseOK = checkResponse_V3( response );
		if ( !isResponseOK ) {
			Utils.Debug( "getDeviceMessages_V3 error: result is null" );
			response = null;
		}
		else {
			Utils.Debug( "getDeviceMessages_V3 msg: result is not null" );
			try {
				result2 = new HashMap<Long, Message>();
				if ( response.has( "payload" ) ) {
					Object resultObject = ( ( (JSONObject) response.get( "payload" ) ).get( "messages" ) );
					if ( resultObject instanceof JSONArray ) {
						JSONArray jsonMessages = (JSONArray) resultObject;
						Utils.Debug( "getDeviceMessages_V3 messages array" );
						if ( jsonMessages.length() == 0 ) {
							Utils.Debug( "getDeviceMessages_V3 Empty messages array" );
							// An empty array yields null rather than an empty map
							return null;
						}
						else {
							boolean isLong = false;
							// Only the last array element is tested for newness. If its id equals
							// lastMessageID parsed as a long, the whole array counts as already
							// seen. For example, "42" against a last element with id 42 returns an
							// empty map, while "" or "abc" fail parseLong, so every entry is read.
							JSONObject lastObj = (JSONObject) jsonMessages.get( jsonMessages.length() - 1 );
							Message lastMessage = Message.FromJson_V3( lastObj );
							try {
								Long.parseLong( lastMessageID );
								isLong = true;
							} catch ( Exception e ) {
								isLong = false;
							}

							if ( isLong && lastMessage != null && ( lastMessage.getId() == Long.parseLong( lastMessageID ) ) ) {
								Utils.Debug( "getDeviceMessages_V3 Nothing new in messages array" );
							}
							else {
								Utils.Debug( "getDeviceMessages_V3 new messages in messages array" );
								for ( int i = 0; i < jsonMessages.length(); i++ ) {
									JSONObject jsonMessage = (JSONObject) jsonMessages.get( i );
									// Entries that FromJson_V3 turns into null are skipped.
									// Duplicate ids keep the later entry, because put replaces the
									// earlier one.
									Message message = Message.FromJson_V3( jsonMessage );
									if ( message != null ) {
										Utils.Debug( "getDeviceMessages_V3 putting into messages array" );
										result2.put( message.getId(), message );
									}
									else {
										Utils.Debug( "getDeviceMessages_V3 nothing to put into messages array" );
									}
								}
							}

						}
					}
					else if ( resultObject instanceof JSONObject ) {
						JSONObject jsonMessage = (JSONObject) resultObject;

						Utils.Debug( "getDeviceMessages_V3 message Obj" );
						try {
							// A single message object is parsed with FromJson rather than
							// FromJson_V3. Any exception is logged and leaves the map empty.
							Message message = Message.FromJson( jsonMessage );
							if ( message != null ) {
								result2.put( message.getId(), message );
							}
						} catch ( Exception e ) {
							Log.e( "getDeviceMessages_V3 JSONObject EXCEPTION", e.getMessage() );
						}
					}
					else {
						Utils.Debug( "getDeviceMessages_V3 error: result is not valid messages" );
					}
				}
			} catch ( JSONException e ) {
				// A JSONException part way through the loop keeps the entries already put, so the
				// returned map can hold only part of the payload.
				Utils.Debug( "getDeviceMessages_V3 error: General JSONException : " + e.getMessage() );
			}
		}

		return result2;
	}

	// ---------------------------------------------------------------------------------------------------------------
	/**
	 * @param attributes the attributes to return
	 * 
	 * @return Null if there was an error, attributes cannot be null or empty
	 */
	public Object getAttributes_V3( ArrayList<String> attributes ) {
		// Sends {"get": [names]} and reads payload.get back as one comma-separated string. A null
		// or empty attributes list returns null before any request is made.
		JSONObject params = new JSONObject();
		JSONObject result = new JSONObject();
		Object resultObject = null;

		if ( ( attributes == null ) || ( attributes.size() == 0 ) ) {
			Utils.Log( "Attributes_V3 API: problem with creating request - attribute cannot be null or empty" );
			return resultObject;
		}

		try {
			result.put( "key", MelrerelManager.getDeviceID() );
			params.put( "get", new JSONArray( attributes ) );
			result.put( "actions", params );

			Utils.Debug( "V3 API Request : " + result );

			JSONObject response = call_V3( result );

			// A null response returns null without calling checkResponse_V3.
			if ( response != null ) {
				Utils.Debug( "Attributes_V3 API: response : " + response.toString() );

				boolean isResponseOK = checkResponse_V3( response );
				if ( !isResponseOK ) {
					Utils.Debug( "Attributes_V3 API: error: result is null" );
					response = null;
				}
				else {
					JSONObject payloadObject = response.getJSONObject( "payload" );
					// Splits the text on commas without trimming, e.g. "red,5" gives ["red", "5"]
					// and "a, b" gives ["a", " b"].
					String[] keyValueArray = ( payloadObject.getString( "get" ) ).split( "," );
					ArrayList kv = new ArrayList();
					for ( int i = 0; i < keyValueArray.length; i++ ) {
						kv.add( keyValueArray[i] );
					}
					resultObject = kv;
					Utils.Debug( "Attributes_V3 API: error: result is not null" );
				}
			}
		} catch ( JSONException e ) {
			Utils.Debug( "Attributes_V3 API: problem with creating request" );
			Utils.DebugException( e );
		}

		return resultObject;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean setAttributesJSON_V3( JSONObject attributes ) {
		// Same as the two-argument form with the "set" action.
		return setAttributesJSON_V3( "set", attributes );
	}

	// ---------------------------------------------------------------------------------------------------------------
	@SuppressWarnings( "null" )
	public boolean setAttributesJSON_V3( String action, JSONObject attributes ) {
		// The action name becomes the key under "actions", so callers pass "set", "unset" or
		// "inc", as the updateDeviceFields_SQS fallbacks do. The result is true only when the
		// reply's metadata.error is false; a JSONException while building leaves false.
		boolean result = false;

		try {
			JSONObject params = new JSONObject();
			JSONObject result2 = new JSONObject();
			result2.put( "key", MelrerelManager.getDeviceID() );

			// With org.json, putting a null value removes the key, so null attributes leave the
			// actions object without this entry.
			params.put( action, attributes );
			result2.put( "actions", params );

			Utils.Debug( "setAttributesJSON SET API: action : " + result2.toString() );
			JSONObject response = call_V3( result2 );
			Utils.Debug( "setAttributesJSON SET API: response : " + response );

			boolean isResponseOK = checkResponse_V3( response );
			if ( !isResponseOK ) {
				Utils.Debug( "Attributes_V3 SET API: error: result is null" );
				result = false;
			}
			else {
				Utils.Debug( "Attributes_V3 SET API: error: result is not null" );
				result = true;
			}
		} catch ( JSONException e ) {
			Utils.Debug( "Attributes_V3 SET API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	@SuppressWarnings( "null" )
	public boolean unsetAttributesJSON_V3( JSONObject attributes ) {
		// Builds the same request as setAttributesJSON_V3("unset", attributes) and reports success
		// the same way.
		boolean result = false;

		try {
			JSONObject params = new JSONObject();
			JSONObject result2 = new JSONObject();
			result2.put( "key", MelrerelManager.getDeviceID() );

			params.put( "unset", attributes );
			result2.put( "actions", params );

			Utils.Debug( "setAttributesJSON SET API: action : " + result2.toString() );
			JSONObject response = call_V3( result2 );
			Utils.Debug( "setAttributesJSON SET API: response : " + response );

			boolean isResponseOK = checkResponse_V3( response );
			if ( !isResponseOK ) {
				Utils.Debug( "Attributes_V3 SET API: error: result is null" );
				result = false;
			}
			else {
				Utils.Debug( "Attributes_V3 SET API: error: result is not null" );
				result = true;
			}
		} catch ( JSONException e ) {
			Utils.Debug( "Attributes_V3 SET API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean setAttributes_V3( HashMap<String, Object> attributes ) {
		// The map goes through JSONObject's map constructor and is sent under "set". The result
		// follows checkResponse_V3.
		boolean result = false;

		JSONObject obj = new JSONObject( attributes );

		try {
			JSONObject params = new JSONObject();
			JSONObject result2 = new JSONObject();
			result2.put( "key", MelrerelManager.getDeviceID() );

			params.put( "set", obj );
			result2.put( "actions", params );

			Utils.Debug( "Attributes_V3 SET API: action : " + result2.toString() );
			JSONObject response = call_V3( result2 );
			Utils.Debug( "Attributes_V3 SET API: response : " + response );

			boolean isResponseOK = checkResponse_V3( response );
			if ( !isResponseOK ) {
				Utils.Debug( "Attributes_V3 SET API: error: result is null" );

				result = false;
			}
			else {
				Utils.Debug( "Attributes_V3 SET API: error: result is not null" );
				result = true;
			}
		} catch ( JSONException e ) {
			Utils.Debug( "Attributes_V3 SET API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------------
	// Tag Functions
	// -----------------------------------------------------------------------------------------------------------------------------------------
	@SuppressWarnings( "null" )
	public boolean setTags_V3( ArrayList<String> setAttr, ArrayList<String> removeAttr ) {
		// When both lists are null, it returns false without a request. Either list may be null,
		// and its key is then left out. Empty lists are still sent as [].
		boolean result = false;

		if ( ( setAttr == null ) && ( removeAttr == null ) ) {
			result = false;
		}
		else {
			try {
				JSONObject params = new JSONObject();
				JSONObject tags = new JSONObject();
				JSONObject action = new JSONObject();
				action.put( "key", MelrerelManager.getDeviceID() );

				if ( setAttr != null ) {
					params.put( "set", new JSONArray( setAttr ) );
				}

				if ( removeAttr != null ) {
					params.put( "remove", new JSONArray( removeAttr ) );
				}

				tags.put( "tags", params );
				action.put( "actions", tags );

				Utils.Debug( "setTags_V3 SET API: action : " + action.toString() );
				JSONObject response = call_V3( action );

				// A null reply counts as failure without calling checkResponse_V3.
				if ( response == null ) {
					result = false;
				}
				else {
					Utils.Debug( "setTags_V3 SET API: response : " + response.toString() );

					boolean isResponseOK = checkResponse_V3( response );
					if ( !isResponseOK ) {
						Utils.Debug( "setTags_V3 SET API: error: result is null" );
						result = false;
					}
					else {
						Utils.Debug( "setTags_V3 SET API: error: result is not null" );
						result = true;
					}
				}
			} catch ( JSONException e ) {
				Utils.Debug( "setTags_V3 SET API: problem with creating request" );
				Utils.DebugException( e );
			}

		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean incAttributes_V3( HashMap<String, Object> attributes ) {
		// A request is sent only when the map holds num_of_purchases or money_spent, and then
		// every entry, other keys included, goes under "inc". For example, {"money_spent": 1.5,
		// "x": 2} sends both entries, while {"x": 2} returns false without a call.
		boolean result = false;

		JSONObject obj = new JSONObject( attributes );

		boolean b_Purchases = attributes.containsKey( "num_of_purchases" );
		boolean b_Money = attributes.containsKey( "money_spent" );

		if ( b_Purchases || b_Money ) {

			try {
				JSONObject params = new JSONObject();
				JSONObject result2 = new JSONObject();

				result2.put( "key", MelrerelManager.getDeviceID() );
				params.put( "inc", obj );
				result2.put( "actions", params );

				Utils.Debug( "Attributes_V3 INC API: action : " + result2.toString() );
				JSONObject response = call_V3( result2 );
				Utils.Debug( "Attributes_V3 INC API: response : " + response );

				boolean isResponseOK = checkResponse_V3( response );
				if ( !isResponseOK ) {
					Utils.Debug( "Attributes_V3 INC API: error: result is null" );
					result = false;
				}
				else {
					Utils.Debug( "Attributes_V3 INC API: error: result is not null" );
					result = true;
				}
			} catch ( JSONException e ) {
				Utils.Debug( "Attributes_V3 SET INC: problem with creating request" );
				Utils.DebugException( e );
			}
		}
		else {
			result = false;
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportApplicationToBG_V3( long timeInApp ) {
		// Sends timeSpent exactly as given, in whatever unit the caller uses.
		// reportApplicationToBG_SQS passes seconds.
		boolean result = false;

		try {
			JSONObject params = new JSONObject();
			JSONObject report = new JSONObject();
			JSONObject time = new JSONObject();

			time.put( "timeSpent", timeInApp );
			report.put( "activation", time );

			params.put( "key", MelrerelManager.getDeviceID() );
			params.put( "actions", report );

			Utils.Debug( "reportApplicationToBG_V3 Params: " + params.toString() );

			JSONObject response = call_V3( params );
			Log.i( "reportApplicationToBG_V3: ", "" + response );
			result = checkResponse_V3( response );
		} catch ( JSONException e ) {
			Utils.Debug( "reportApplicationToBG_V3 API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportApplicationActive_V3( long timeInApp ) {
		// timeSpent is always the string "1", whatever timeInApp holds. "set" carries the changed
		// fields from checkChangedParams; when that returns null, the put drops the key.
		boolean result = false;

		try {
			JSONObject params = new JSONObject();
			JSONObject report = new JSONObject();
			JSONObject time = new JSONObject();

			time.put( "timeSpent", "1" );
			report.put( "activation", time );
			// checkChangedParams updates the stored registration values as it runs, before this
			// request's outcome is known.
			report.put( "set", checkChangedParams() );

			params.put( "key", MelrerelManager.getDeviceID() );
			params.put( "actions", report );

			Utils.Debug( "reportApplicationActive_V3 Params: " + params.toString() );

			JSONObject response = call_V3( params );
			Log.i( "reportApplicationActive_V3: ", "" + response );
			result = checkResponse_V3( response );
		} catch ( JSONException e ) {
			Utils.Debug( "reportApplicationActive_V3 API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportDeviceMessageActionOpen_V3( long messageID ) throws JSONException {

		// Reports a rich-message open as {"rich_open": {"id": messageID}}. Build errors propagate
		// as JSONException, and a rejected reply gives false.
		JSONObject params = new JSONObject();
		JSONObject report = new JSONObject();
		JSONObject time = new JSONObject();

		time.put( "id", messageID );
		report.put( "rich_open", time );
		params.put( "actions", report );
		params.put( "key", MelrerelManager.getDeviceID() );

		Utils.Debug( "reportDeviceMessageActionOpen_V3 Params: " + params.toString() );

		JSONObject response = call_V3( params );
		boolean result = checkResponse_V3( response );

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportDevicePushOpen_V3( long messageID ) throws JSONException {

		// Reports a push open as {"push_open": {"id": messageID}}. It handles errors the same way
		// as the rich-open report.
		JSONObject params = new JSONObject();
		JSONObject report = new JSONObject();
		JSONObject time = new JSONObject();

		time.put( "id", messageID );
		report.put( "push_open", time );
		params.put( "actions", report );
		params.put( "key", MelrerelManager.getDeviceID() );

		Utils.Debug( "reportDevicePushOpen_V3 Params: " + params.toString() );

		JSONObject response = call_V3( params );
		boolean result = checkResponse_V3( response );

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private JSONObject prepareRegisterDevice_V3( String registrationId ) {
		// Describes the device for registration. It differs from prepareRegisterDevice only in
		// sending platform as "Android" instead of 1. A put failure is logged, and the partly
		// filled object is still returned.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) MelrerelManager.getContext().getSystemService( Context.WINDOW_SERVICE );
		TimeZone timezone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();

		JSONObject params = new JSONObject();
		// getMetrics fills metrics in place, so it must run before widthPixels, heightPixels and
		// densityDpi are read below.
		wm.getDefaultDisplay().getMetrics( metrics );

		// Set Default uuid from device
		SharedPreferences shared = MelrerelManager.getSharedPreferences();
		String uuid = shared.getString( "uuid", null );
		String uuidToServer;
		if ( uuid == null ) {
			uuidToServer = UUID.randomUUID().toString();
			MelrerelManager.setConfiguration( "uuid", uuidToServer );
		}
		else {
			uuidToServer = shared.getString( "uuid", null );
		}

		try {
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "uuid", uuidToServer );
			params.put( "realUDID", MelrerelManager.getDeviceID() );
			params.put( "pushToken", registrationId );
			params.put( "appVersion", MelrerelManager.getAppVersion() );
			params.put( "clientVersion", MelrerelManager.getAppClientVersion() );
			params.put( "hardwareType", Build.MODEL );
			params.put( "osName", Build.VERSION.RELEASE );
			params.put( "osNumber", Build.VERSION.SDK_INT );
			params.put( "locale", locale.toString() );
			params.put( "timeZone", timezone.getID() );
			// Width then height in pixels, e.g. "1080x1920".
			params.put( "resolution", ( metrics.widthPixels + "x" + metrics.heightPixels ) );
			params.put( "density", metrics.densityDpi );
			params.put( "platform", "Android" );
			Utils.Debug( "prepareRegisterDevice Params : " + params.toString() );
		} catch ( JSONException e ) {
			Utils.Debug( "prepareRegisterDevice JSONException - problem with parameters" );
			Utils.DebugException( e );
		}
		return params;

	}

	// ---------------------------------------------------------------------------------------------------------------
	private JSONObject prepareRegisterDevice( String registrationId ) {
		// Used by registerDevice_SQS. It sends platform as the number 1 rather than the text
		// "Android".
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) MelrerelManager.getContext().getSystemService( Context.WINDOW_SERVICE );
		TimeZone timezone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();

		JSONObject params = new JSONObject();
		wm.getDefaultDisplay().getMetrics( metrics );

		// Set Default uuid from device
		SharedPreferences shared = MelrerelManager.getSharedPreferences();
		String uuid = shared.getString( "uuid", null );
		String uuidToServer;
		if ( uuid == null ) {
			uuidToServer = UUID.randomUUID().toString();
			MelrerelManager.setConfiguration( "uuid", uuidToServer );
		}
		else {
			uuidToServer = shared.getString( "uuid", null );
		}

		try {
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "uuid", uuidToServer );
			params.put( "realUDID", MelrerelManager.getDeviceID() );
			params.put( "pushToken", registrationId );
			params.put( "appVersion", MelrerelManager.getAppVersion() );
			params.put( "clientVersion", MelrerelManager.getAppClientVersion() );
			params.put( "hardwareType", Build.MODEL );
			params.put( "osName", Build.VERSION.RELEASE );
			params.put( "osNumber", Build.VERSION.SDK_INT );
			params.put( "locale", locale.toString() );
			params.put( "timeZone", timezone.getID() );
			params.put( "resolution", ( metrics.widthPixels + "x" + metrics.heightPixels ) );
			params.put( "density", metrics.densityDpi );
			params.put( "platform", 1 );
			Utils.Debug( "prepareRegisterDevice Params : " + params.toString() );
		} catch ( JSONException e ) {
			Utils.Debug( "prepareRegisterDevice JSONException - problem with parameters" );
			Utils.DebugException( e );
		}
		return params;

	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean registerDevice_V3( String registrationId ) {
		// Sends the register block together with "time": "" in the same actions object. On
		// success, it caches the sent device values under registration_values_* keys, which
		// checkChangedParams later compares against, and records the server clock offset.
		boolean result;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) MelrerelManager.getContext().getSystemService( Context.WINDOW_SERVICE );
		TimeZone timezone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		// The metrics are measured again here because the cached values below are taken from these
		// locals, not read back from the request object.
		wm.getDefaultDisplay().getMetrics( metrics );

		JSONObject params = new JSONObject();
		try {
			JSONObject paramsToSend = new JSONObject();
			params.put( "key", MelrerelManager.getDeviceID() );
			paramsToSend.put( "time", "" );
			paramsToSend.put( "register", prepareRegisterDevice_V3( registrationId ) );
			params.put( "actions", paramsToSend );

			Utils.Debug( "registerDevice_V3 Params: " + params.toString() );
			JSONObject response = call_V3( params );
			result = checkResponse_V3( response );

			if ( result ) {
				Utils.Debug( "registerDevice_V3 response : " + response.toString() );
				MelrerelManager.setConfiguration( "registration_values_key", MelrerelManager.getDeviceID() );
				MelrerelManager.setConfiguration( "registration_values_pt", registrationId );
				MelrerelManager.setConfiguration( "registration_values_apv", MelrerelManager.getAppVersion() );
				MelrerelManager.setConfiguration( "registration_values_apcv", MelrerelManager.getAppClientVersion() );
				MelrerelManager.setConfiguration( "registration_values_ht", Build.MODEL );
				MelrerelManager.setConfiguration( "registration_values_onm", Build.VERSION.RELEASE );
				MelrerelManager.setConfiguration( "registration_values_onu", Build.VERSION.SDK_INT );
				MelrerelManager.setConfiguration( "registration_values_cl", locale.toString() );
				MelrerelManager.setConfiguration( "registration_values_tzn", timezone.getID() );
				MelrerelManager.setConfiguration( "registration_values_resolution", ( metrics.widthPixels + "x" + metrics.heightPixels ) );
				MelrerelManager.setConfiguration( "registration_values_density", metrics.densityDpi );
				// Offset in seconds, e.g. a raw offset of 3600000 ms plus DST savings of 3600000
				// ms gives 3600 + 3600 = 7200. DST savings are added whenever the zone defines
				// them.
				MelrerelManager.setConfiguration( "registration_values_tzs", timezone.getRawOffset() / 1000 + timezone.getDSTSavings() / 1000 );
				MelrerelManager.setConfiguration( "registration_values_platform", "Android" );
				MelrerelManager.setConfiguration( "registration_values_doPush", MelrerelManager.isPushEnabled() );
				MelrerelManager.setConfiguration( "registration_values_doSound", MelrerelManager.isSoundEnabled() );
				MelrerelManager.setConfiguration( "registration_values_doVib", MelrerelManager.isVibrateEnabled() );
				// An empty id fails parseLong in getDeviceMessages_V3, so passing this value there
				// reads every returned message.
				MelrerelManager.setConfiguration( "latestMessageID", "" );
				MelrerelManager.setConfiguration( "registration_values_timestamp", new Date().getTime() );

				String serverTime = null;
				try {
					JSONObject timeObj = response.getJSONObject( "payload" );
					serverTime = timeObj.getString( "time" );
				} catch ( JSONException e ) {
					Utils.Debug( "Registration Time Error: JSONException:" + e.getMessage() );
				}
				if ( serverTime != null ) {
					// No time zone is set on the formatter, so the server text is read as
					// device-local time. The stored difference is server minus device in
					// milliseconds, e.g. a server reading of 10:00:05 taken when the device shows
					// 10:00:00 stores 5000.
					SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
					Date serverNow;
					try {
						serverNow = formatter.parse( serverTime );
						Date deviceNow = new Date();
						MelrerelManager.setConfiguration( "SERVER_DEVICE_TIME_DIFF", serverNow.getTime() - deviceNow.getTime() );
					} catch ( ParseException e ) {
						Utils.Debug( "registerDevice_V3 is not a valid time" );
					}
				}
			}
			else {
				Utils.Debug( "Registration Failed - Payload - Missing" );
			}
		} catch ( JSONException e ) {
			Utils.Debug( "Registration Failed - JSONException - Problem with Payload" );
			Utils.DebugException( e );
			// A JSONException while building or reading the payload turns the whole registration
			// into false, even if some values were already cached.
			result = false;
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private boolean checkResponse_V3( JSONObject callResult ) {
		// True only when the reply has a metadata object whose "error" is false. A null reply,
		// missing metadata or an unreadable error flag all give false.
		boolean result = false;
		if ( callResult != null ) {
			try {
				JSONObject metadataObj = callResult.getJSONObject( "metadata" );
				boolean hasError = metadataObj.getBoolean( "error" );
				if ( hasError == false ) {
					result = true;
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------------
	// Value functions
	// -----------------------------------------------------------------------------------------------------------------------------------------
	public boolean increaseNumProductPurchased_V3( int value ) {
		// No request is made unless Melrerel.isReady(). The int count is passed on as the float
		// that assignAttribute_V3 takes.
		boolean result = false;

		String attr = "num_of_purchases";
		ArrayList<String> attributes = new ArrayList<String>();
		attributes.add( attr );

		if ( Melrerel.isReady() ) {
			result = assignAttribute_V3( "inc", attributes, value );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean increaseInAppPayment_V3( float value ) {
		// Same readiness rule as the purchase counter, with the amount sent unchanged under
		// money_spent.
		boolean result = false;

		String attr = "money_spent";
		ArrayList<String> attributes = new ArrayList<String>();
		attributes.add( attr );

		if ( Melrerel.isReady() ) {
			result = assignAttribute_V3( "inc", attributes, value );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean OptOut_V3( String value, boolean toggleValue ) {
		// toggleValue true turns the item off: push is unset, and any other item is set to 0.
		// Every exception is swallowed and returns false. When Melrerel is not ready, nothing is
		// sent or stored.
		boolean result = false;
		boolean ready = Melrerel.isReady();
		try {
			if ( ready ) {
				JSONObject innerParams = new JSONObject();
				// Names starting with "push", such as "pushToken", take the unset or
				// registration-id path. Other names keep a local flag named value + "Enabled",
				// e.g. "sound" gives soundEnabled.
				if ( value.startsWith( "push" ) ) {
					if ( toggleValue ) {
						innerParams.put( value, 1 );
						result = unsetAttributesJSON_V3( innerParams );
						// The local flag is written whatever the server answered.
						MelrerelManager.setConfiguration( "pushEnabled", false );
					}
					else {
						// The current GCM registration id becomes the attribute value. The
						// registrar returns "" when the device is not registered.
						final String regId = GCMRegistrar.getRegistrationId( MelrerelManager.getContext() );
						innerParams.put( value, regId );

						result = setAttributesJSON_V3( innerParams );
						MelrerelManager.setConfiguration( "pushEnabled", true );
					}
				}
				else {
					if ( toggleValue ) {
						innerParams.put( value, 0 );

						result = setAttributesJSON_V3( innerParams );
						MelrerelManager.setConfiguration( value + "Enabled", false );
					}
					else {
						innerParams.put( value, 1 );

						result = setAttributesJSON_V3( innerParams );
						MelrerelManager.setConfiguration( value + "Enabled", true );
					}
				}
			}
		} catch ( Exception e ) {
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean SetQuietTime_V3( String value, String startValue, String endValue ) {
		// Sends quiet_from and quiet_to through setAttributesJSON_V3. The local quiet times are
		// written whatever the server answered.
		boolean result = false;

		try {
			JSONObject innerParams = new JSONObject();

			innerParams.put( "quiet_from", startValue );
			innerParams.put( "quiet_to", endValue );

			Utils.Debug( "SetQuietTime_V3 Params: " + innerParams.toString() );

			result = setAttributesJSON_V3( innerParams );
			MelrerelManager.setConfiguration( "startQuietTime", startValue );
			MelrerelManager.setConfiguration( "endQuietTime", endValue );

		} catch ( Exception e ) {
			Utils.Debug( "SetQuietTime_V3 API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public JSONObject getInterstital( String eventName ) throws JSONException {

		// An event name containing "splash" anywhere, e.g. "app_splash", attaches a device
		// snapshot, with hardwareType sent as "". Returns payload.interstitial, or null when the
		// reply is rejected or that object is missing.
		JSONObject params = new JSONObject();
		JSONObject report = new JSONObject();
		JSONObject time = new JSONObject();
		time.put( "event", eventName );
		report.put( "interstitial", time );
		if ( eventName.contains( "splash" ) ) {
			JSONObject device = new JSONObject();
			device.put( "appVersion", MelrerelManager.getAppVersion() );
			device.put( "clientVersion", MelrerelManager.getAppClientVersion() );
			device.put( "locale", Melrerel.getDeviceLocale() );
			device.put( "timeZone", TimeZone.getDefault().getID() );
			device.put( "hardwareType", "" );
			device.put( "osName", Melrerel.getDeviceOsName() );
			device.put( "osNumber", Melrerel.getDeviceOsNumber() );
			device.put( "density", Melrerel.getDeviceDensity() );
			device.put( "resolution", Melrerel.getDeviceResolution() );
			device.put( "num_of_purchases", Melrerel.getNumProductPurchased() );
			device.put( "money_spent", Melrerel.getInAppPayment() );
			time.put( "device", device );

		}
		params.put( "actions", report );
		params.put( "key", MelrerelManager.getDeviceID() );

		Utils.Debug( "getInterstital Params: " + params.toString() );
		JSONObject response = call_V3( params );
		boolean result = checkResponse_V3( response );

		if ( result ) {
			Utils.Debug( "getInterstital : Success from Melrerel Server" );
			Utils.Debug( "getInterstital response: " + response );
			try {
				return response.getJSONObject( "payload" ).getJSONObject( "interstitial" );

			} catch ( Exception e ) {
				Utils.Debug( "getInterstital : response empty" );
			}
		}
		Utils.Debug( "getInterstital : Failed from Melrerel Server" );
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private JSONArray getDeletedMessages( Long lastChecked ) {
		// Asks for the ids deleted since lastChecked and deletes each one from the local message
		// store. Returns the array, or null on rejection, on a missing payload or on any error.
		JSONArray jsonArray = null;
		try {
			JSONObject params = new JSONObject();
			JSONObject report = new JSONObject();
			JSONObject time = new JSONObject();

			time.put( "last_checked", lastChecked );
			report.put( "del_messages", time );
			params.put( "actions", report );
			params.put( "key", MelrerelManager.getDeviceID() );

			Utils.Debug( "getDeletedMessages Params: " + params.toString() );

			JSONObject response = call_V3( params );
			boolean result = checkResponse_V3( response );

			if ( result ) {
				Utils.Debug( "getDeletedMessages : Melrerel Server Response is : " + response.toString() );
				if ( response.has( "payload" ) ) {
					try {
						jsonArray = response.getJSONObject( "payload" ).getJSONArray( "del_messages" );
						Utils.Debug( "getDeletedMessages : Payload from Melrerel Server Not Empty" );

						for ( int i = 0; i < jsonArray.length(); i++ ) {
							try {
								// A failed local delete is logged, and the loop moves on to the
								// next id.
								MelrerelManager.getHelper().getMessageDao().deleteById( jsonArray.getLong( i ) );
							} catch ( Exception e ) {
								Utils.Debug( "getDeletedMessages : Cannot Delete MsgID(" + jsonArray.getLong( i ) + "):" + e );
							}
						}
						return jsonArray;
					} catch ( Exception e ) {
						Utils.Debug( "getDeletedMessages : Payload from Melrerel Server  Empty,Reason = " + e.getMessage() );
					}
				}
			}
		} catch ( Exception e ) {
			Utils.Debug( "getDeletedMessages : Failed from Melrerel Server,Reason = " + e.getMessage() );
			e.printStackTrace();
		}

		return null;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private long getUnixTimeSync() {

		// Returns the server's unix_time and caches it under the same name. 0 stands for failure,
		// including any exception such as a payload that is not an object.
		JSONObject response = null;
		JSONObject params = new JSONObject();
		JSONObject unixTime = new JSONObject();
		try {
			unixTime.put( "unix_time", "" );
			params.put( "actions", unixTime );
			params.put( "key", MelrerelManager.getDeviceID() );

			Utils.Debug( "getUnixTimeSync Params: " + params.toString() );

			response = call_V3( params );
			boolean result = checkResponse_V3( response );

			if ( result ) {
				if ( response.has( "payload" ) ) {
					Utils.Debug( "getUnixTimeSync : payload = " + ( ( (JSONObject) response.get( "payload" ) ).toString() ) );
					if ( !( response.get( "payload" ) instanceof JSONArray ) ) {
						Long time = ( (JSONObject) response.get( "payload" ) ).getLong( "unix_time" );
						MelrerelManager.setConfiguration( "unix_time", time );
						return time;
					}
					else {
						Utils.Debug( "getUnixTimeSync : Failed from Melrerel Server, Payload Empty" );
						return 0l;
					}
				}
			}
		} catch ( Exception e ) {
			Utils.Debug( "getUnixTimeSync : Failed from Melrerel Server, Reason = " + e.getMessage() );
			e.printStackTrace();
		}

		return 0l;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private boolean sendSQSMessage( JSONObject msgParams, String queueName ) {
		// Sends one message body to an SQS queue and reports whether an id came back. It returns
		// false, without sending, when the app is flagged deleted or any stored SQS value is
		// empty, so callers can fall back to REST.
		boolean res = false;
		String messageID = "";
		// Reads the "true"/"false" text that getApplicationConfiguration_V3 stores under
		// "deleted"; a missing entry counts as false.
		boolean deleted = Boolean.parseBoolean( MelrerelManager.getSharedPreferences().getString( "deleted", "false" ) );
		if ( deleted ) {
			Utils.Debug( "sendSQSMessage : App was probably deleted from Melrerel Server" );
			return res;
		}
		else {

			String k = MelrerelManager.getSharedPreferences().getString( "secret", "" );
			String p = MelrerelManager.getSharedPreferences().getString( "key", "" );
			String link = MelrerelManager.getSharedPreferences().getString( "sqs_link", "" );

			// All three values must be non-empty. If any one is "", nothing is sent and false is
			// returned.
			if ( !k.equalsIgnoreCase( "" ) && !p.equalsIgnoreCase( "" ) && !link.equalsIgnoreCase( "" ) ) {
				Utils.Log( "Using Melrerel SQS Credentials for Queue : " + queueName );
				try {
					// Only the first call's values build the static client and credentials. Later
					// calls reuse them.
					setAmazon( k, p );
					SendMessageRequest msg = new SendMessageRequest();
					msg.setRequestCredentials( mSQSCredentials );
					// queueName is used directly as the queue URL, e.g. "devDeviceAdd".
					msg.setQueueUrl( queueName );
					msg.withMessageBody( msgParams.toString() );

					SendMessageResult msgRes = mSQSClinet.sendMessage( msg );
					messageID = msgRes.getMessageId();
					// Success means a non-empty message id. A null id throws here, and the catch
					// turns it into false.
					if ( !messageID.equals( "" ) ) {
						Utils.Debug( "sendSQSMessage MessageID Sent: " + msgRes.getMessageId() );
						res = true;
					}
					else {
						Utils.Warn( "sendSQSMessage MessageID Not Sent: " + msgRes.getMessageId() );
						res = false;
					}
				} catch ( Exception eAmazon ) {
					Utils.Error( "sendSQSMessage Exception : " + eAmazon.getMessage() + " ,Will Use REST API" );
					res = false;
				}
			}

		}

		return res;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private JSONObject checkChangedParams() {
		// Compares the locale, client version and time zone cached at registration with the
		// current ones. For each value that differs, it adds the new value to the returned object
		// and updates the cache. Returns null unless REGISTERED_ON_MELREREL is true.
		JSONObject innerSetParams = null;
		try {
			TimeZone timezone = TimeZone.getDefault();
			Locale locale = Locale.getDefault();
			Integer tzs = 0;
			// A package lookup failure throws into the catch below, and the method then returns
			// null.
			String currentClientVersion = MelrerelManager.mContext.getPackageManager().getPackageInfo( MelrerelManager.mContext.getPackageName(), 0 ).versionName;
			SharedPreferences pref = MelrerelManager.getSharedPreferences();
			boolean registered = pref.getBoolean( "REGISTERED_ON_MELREREL", false );
			if ( registered ) {
				String cl = pref.getString( "registration_values_cl", "" );
				String tzn = pref.getString( "registration_values_tzn", "" );
				tzs = pref.getInt( "registration_values_tzs", 0 );
				String apcv = pref.getString( "registration_values_apcv", "" );
				SharedPreferences.Editor ed = pref.edit();
				// When nothing changed, the object is empty but not null, so callers still send an
				// empty "set".
				innerSetParams = new JSONObject();
				if ( !cl.equals( locale.toString() ) ) {
					innerSetParams.put( "locale", locale.toString() );
					ed.putString( "registration_values_cl", locale.toString() );
				}
				else {
					Utils.Debug( "Locale is Equal" );
				}
				if ( !currentClientVersion.equals( apcv ) ) {
					innerSetParams.put( "clientVersion", currentClientVersion );
					ed.putString( "registration_values_apcv", currentClientVersion );
				}
				else {
					Utils.Debug( "Client Version is Equal" );
				}
				if ( !tzn.equals( timezone.getID() ) ) {
					innerSetParams.put( "timeZone", timezone.getID() );
					ed.putString( "registration_values_tzn", timezone.getID() );
				}
				else {
					Utils.Debug( "TimeZone is Equal" );
				}
				// commit writes the new values before the caller sends them, so a failed send
				// leaves them marked as already reported.
				ed.commit();
				return innerSetParams;
			}
		}

		catch ( Exception e ) {
			Log.e( "MelrerelSDK", "Cannot create setParams, Error Message : " + e.getMessage() );
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportApplicationActive_SQS( long timeInApp ) {
		// Sends the activation message, sets the manager's ready flag from it, then sends any
		// changed fields as a separate message.
		boolean result;

		try {

			JSONObject params = new JSONObject();
			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "timeSpent", "1" );

			Utils.Debug( "reportApplicationActive_SQS Params: " + params.toString() );
			result = sendSQSMessage( params, "devApplicationActivate" );

			// Ready reflects only the activation send. A false send result is stored as is, with
			// no REST retry here.
			MelrerelManager.setReady( result );

			// Send set_Request Separately
			JSONObject changeParams = checkChangedParams();
			if ( changeParams != null ) {

				JSONObject setRequest = new JSONObject();

				setRequest.put( "appID", MelrerelManager.getAppId_V3() );
				setRequest.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
				setRequest.put( "set", changeParams );

				Utils.Debug( "SET_SQS Params: " + setRequest.toString() );
				// The update send's outcome replaces the value returned to the caller.
				result = sendSQSMessage( setRequest, "devUpdateFields" );
			}
		} catch ( Exception e ) {
			Utils.Debug( "reportApplicationActive_SQS API: problem with creating request" );
			Utils.DebugException( e );
			// Only an exception leads to the REST report, whose outcome sets both ready and the
			// return value.
			result = reportApplicationActive_V3( timeInApp );
			MelrerelManager.setReady( result );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportApplicationToBG_SQS() {
		// Works out the time spent in the app in seconds and reports it only when it is positive:
		// first over SQS, then over REST if the SQS send fails or throws.
		boolean result = false;

		long timeInApp = 0;

		try {
			JSONObject params = new JSONObject();

			// The two static timestamps are read only after these calls, which run first and in
			// this order.
			MelrerelManager.getOldTimeInApp();
			MelrerelManager.setTimeInAppT0();
			timeInApp = MelrerelManager.mOldTimeInAppT0 - MelrerelManager.mOldTimeInAppT1;

			Utils.Debug( "Calculated time in app from : " + "mOldTimeInAppT1 = " + MelrerelManager.mOldTimeInAppT1 + ", " + "mOldTimeInAppT0 = " + MelrerelManager.mOldTimeInAppT0 + ", " + "timeInApp = " + timeInApp );
			// Either timestamp being 0 gives 0. Otherwise only a non-positive T0 - T1 counts, e.g.
			// T1 = 65000 and T0 = 5000 give -60000, then 60 seconds. A positive difference gives
			// 0, and nothing is sent.
			if ( ( MelrerelManager.mOldTimeInAppT1 == 0 ) || ( MelrerelManager.mOldTimeInAppT0 == 0 ) ) {
				timeInApp = 0;
			}
			else {
				if ( timeInApp <= 0 ) {
					timeInApp = Math.abs( timeInApp );
					timeInApp = timeInApp / 1000;
				}
				else {
					timeInApp = 0;
				}
			}
			if ( timeInApp > 0 ) {
				params.put( "appID", MelrerelManager.getAppId_V3() );
				params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
				params.put( "timeSpent", timeInApp );

				Utils.Debug( "reportApplicationToBG_SQS Params: " + params.toString() );

				result = sendSQSMessage( params, "devApplicationToBG" );
				if ( !result ) {
					// The fallback sends the same number of seconds over REST.
					result = reportApplicationToBG_V3( timeInApp );
				}
			}

		} catch ( Exception e ) {
			Utils.Debug( "reportApplicationActive_SQS API: problem with creating request" );
			Utils.DebugException( e );
			result = reportApplicationToBG_V3( timeInApp );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean registerDevice_SQS( String registrationId ) {
		// Uses the numeric-platform builder. There is no REST fallback, so false comes back
		// whenever SQS cannot be used.
		boolean result = false;
		// Register to Amazon Service for Future Commands
		JSONObject params;
		try {
			params = prepareRegisterDevice( registrationId );
			Utils.Debug( "registerDevice_SQS Params: " + params.toString() + ", Env = dev" );

			result = sendSQSMessage( params, "devDeviceAdd" );
		} catch ( Exception e ) {
			Utils.Debug( "reportApplicationActive_SQS API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportDeviceMessageActionOpen_SQS( long messageID ) {
		// Rich-message open over SQS only. A failed send returns false, with no REST retry.
		boolean result = false;

		try {

			JSONObject params = new JSONObject();
			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "mID", messageID );

			Utils.Debug( "reportDeviceMessageActionOpen_SQS Params: " + params.toString() );

			result = sendSQSMessage( params, "devDeviceRichOpen" );
		} catch ( Exception e ) {
			Utils.Debug( "reportDeviceMessageActionOpen_SQS API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean reportDevicePushOpen_SQS( long messageID ) {
		// Push open over SQS only. A failed send returns false, with no REST retry.
		boolean result = false;

		try {

			JSONObject params = new JSONObject();
			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "mID", messageID );

			Utils.Debug( "reportDevicePushOpen_SQS Params: " + params.toString() );

			result = sendSQSMessage( params, "devDevicePushOpen" );

		} catch ( Exception e ) {
			Utils.Debug( "reportDevicePushOpen_SQS API: problem with creating request" );
			Utils.DebugException( e );
		}

		return result;
	}

	// ----------------------------Un-Set/Set/Inc Logic---------------------------------------------------------------
	public boolean updateDeviceFields_SQS( String cmd, String value, String setFieldName ) {
		// Wraps one field under cmd ("set", "unset" or "inc") for the devUpdateFields queue. If
		// SQS fails, it repeats the action through setAttributesJSON_V3.
		JSONObject innerParams = new JSONObject();
		boolean result;
		try {
			JSONObject params = new JSONObject();

			// The two counters are sent as numbers, e.g. "2.5" for money_spent gives 2.5. Text
			// that fails to parse, such as "abc" for num_of_purchases, throws before the put, so
			// the catch sends the still-empty object over REST.
			if ( setFieldName.equalsIgnoreCase( "money_spent" ) ) {
				innerParams.put( setFieldName, Float.parseFloat( value ) );
			}
			else if ( setFieldName.equalsIgnoreCase( "num_of_purchases" ) ) {
				innerParams.put( setFieldName, Integer.parseInt( value ) );
			}
			else {
				innerParams.put( setFieldName, value );

			}
			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( cmd, innerParams );

			Utils.Debug( "updateDeviceFields_SQS Params: " + params.toString() );

			// Fall back to the REST API when SQS could not be used
			result = sendSQSMessage( params, "devUpdateFields" );
			// The REST fallback sends the same action as cmd. For pushToken, an unset sends an
			// empty pushToken, and a set also sends an empty pushToken_bk next to the token.
			if ( !result ) {
				if ( cmd.equalsIgnoreCase( "unset" ) && setFieldName.equals( "pushToken" ) ) {
					innerParams.put( setFieldName, "" );
				}
				else if ( cmd.equalsIgnoreCase( "set" ) && setFieldName.equals( "pushToken" ) ) {
					innerParams.put( setFieldName + "_bk", "" );
				}
				result = setAttributesJSON_V3( cmd, innerParams );
			}
		} catch ( Exception e ) {
			Utils.Debug( "updateDeviceFields_SQS API: problem with creating request" );
			Utils.DebugException( e );
			result = setAttributesJSON_V3( cmd, innerParams );
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean updateDeviceFields_SQS( String cmd, ArrayList<String> values, ArrayList<String> setFieldNames ) {
		// Pairs names with values by index. Lists of different sizes return false without any
		// request.
		JSONObject innerParams = new JSONObject();
		boolean result;
		try {
			if ( values.size() == setFieldNames.size() ) {
				JSONObject params = new JSONObject();
				for ( int i = 0; i < values.size(); i++ ) {

					String key = setFieldNames.get( i );
					String val = values.get( i );
					// Values stay strings here, unlike the single-field form, which converts the
					// two counters to numbers.
					innerParams.put( key, val );
				}
				params.put( "appID", MelrerelManager.getAppId_V3() );
				params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
				params.put( cmd, innerParams );

				Utils.Debug( "updateDeviceFields_SQS Params: " + params.toString() );

				result = sendSQSMessage( params, "devUpdateFields" );
				if ( !result ) {
					result = setAttributesJSON_V3( cmd, innerParams );
				}
			}
			else {
				result = false;
			}
		} catch ( Exception e ) {
			Utils.Debug( "updateDeviceFields_SQS API: problem with creating request" );
			Utils.DebugException( e );
			// A null list throws into this catch, and the REST call then carries whatever pairs
			// were added before the failure.
			result = setAttributesJSON_V3( cmd, innerParams );
		}

		return result;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------------
	// Value functions
	// -----------------------------------------------------------------------------------------------------------------------------------------
	public boolean increaseNumProductPurchased_SQS( String value ) {
		// Sends "inc" only when Melrerel.isReady(). The count stays text until
		// updateDeviceFields_SQS parses it as an int.
		boolean result = false;

		String attr = "num_of_purchases";
		if ( Melrerel.isReady() ) {
			result = updateDeviceFields_SQS( "inc", value, attr );
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean increaseInAppPayment_SQS( String value ) {
		// Same readiness rule. The amount is parsed as a float by updateDeviceFields_SQS.
		boolean result = false;

		String attr = "money_spent";
		if ( Melrerel.isReady() ) {
			result = updateDeviceFields_SQS( "inc", value, attr );
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean OptOut_SQS( String value, boolean toggleValue ) {
		// Here toggleValue false turns the item off and true turns it on, the reverse of
		// OptOut_V3. There is no readiness check, and the local flags are written whatever the
		// outcome.
		boolean result;
		if ( value.startsWith( "push" ) ) {
			if ( !toggleValue ) {
				// The "1" is only a value to unset. On the REST fallback, a pushToken field is
				// sent as "" instead.
				result = updateDeviceFields_SQS( "unset", "1", value );
				MelrerelManager.setConfiguration( "pushEnabled", false );
			}
			else {
				final String regId = GCMRegistrar.getRegistrationId( MelrerelManager.getContext() );
				// If SQS fails for pushToken, the REST fallback sends an empty pushToken_bk
				// alongside the token.
				result = updateDeviceFields_SQS( "set", regId, value );
				MelrerelManager.setConfiguration( "pushEnabled", true );
			}
		}
		else {
			if ( !toggleValue ) {
				result = updateDeviceFields_SQS( "set", "0", value );
				MelrerelManager.setConfiguration( value + "Enabled", false );
			}
			else {
				result = updateDeviceFields_SQS( "set", "1", value );
				MelrerelManager.setConfiguration( value + "Enabled", true );
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean SetQuietTime_SQS( String value, String startValue, String endValue ) {
		// Stores the quiet times locally only when the SQS send or the REST retry succeeds.
		JSONObject params = new JSONObject();
		JSONObject innerParams = new JSONObject();
		boolean result;
		try {
			innerParams.put( "quiet_from", startValue );
			innerParams.put( "quiet_to", endValue );
			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "set", innerParams );

			Utils.Debug( "SetQuietTime Params: " + params.toString() );

			result = sendSQSMessage( params, "devUpdateFields" );

			if ( !result ) {
				result = setAttributesJSON_V3( innerParams );
				if ( result ) {
					MelrerelManager.setConfiguration( "startQuietTime", startValue );
					MelrerelManager.setConfiguration( "endQuietTime", endValue );
				}
				else {
					Utils.Error( "SetQuietTime Failed" );
				}
			}
			else {
				MelrerelManager.setConfiguration( "startQuietTime", startValue );
				MelrerelManager.setConfiguration( "endQuietTime", endValue );
			}
		} catch ( Exception e ) {
			Utils.Debug( "updateDeviceField(QuietTime) API: problem with creating request, retry via REST API" );
			Utils.DebugException( e );
			result = setAttributesJSON_V3( innerParams );
			if ( result ) {
				MelrerelManager.setConfiguration( "startQuietTime", startValue );
				MelrerelManager.setConfiguration( "endQuietTime", endValue );
			}
			else {
				Utils.Error( "SetQuietTime Failed" );
			}
		}
		return result;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------------
	// Real Fields Functions
	// -----------------------------------------------------------------------------------------------------------------------------------------

	public boolean setAttributesJSON_SQS( JSONObject attributes ) {
		// Sends attributes under "set" to the devUpdateFields queue.
		boolean result;
		try {
			// A false result from sendSQSMessage or an exception falls back to call_V3.
			JSONObject params = new JSONObject();

			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "set", attributes );

			Utils.Debug( "updateDeviceFields_SQS Params: " + params.toString() );
			result = sendSQSMessage( params, "devUpdateFields" );
			if ( !result ) {
				result = setAttributesJSON_V3( attributes );
			}
		} catch ( Exception e ) {
			Utils.Debug( "updateDeviceFields_SQS API: problem with creating request" );
			Utils.DebugException( e );
			result = setAttributesJSON_V3( attributes );
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean setDeviceTags_SQS( ArrayList<String> attributes ) {
		// Adds tags through the devUpdateTags queue. There is no REST fallback, and an exception
		// gives false.
		boolean result;
		try {
			JSONObject params = new JSONObject();

			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "add", new JSONArray( attributes ) );

			Utils.Debug( "updateDeviceFields_SQS Params: " + params.toString() );

			result = sendSQSMessage( params, "devUpdateTags" );
		} catch ( Exception e ) {
			Utils.Debug( "updateDeviceFields_SQS API: problem with creating request" );
			Utils.DebugException( e );
			result = false;
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------
	public boolean removeDeviceTags_SQS( ArrayList<String> attributes ) {
		// Same queue as setDeviceTags_SQS, with the names under "remove" instead of "add". A
		// failure returns false with no REST retry.
		boolean result;
		try {
			JSONObject params = new JSONObject();

			params.put( "appID", MelrerelManager.getAppId_V3() );
			params.put( "UDIDHashed", MelrerelManager.getAppUDIDHashed() );
			params.put( "remove", new JSONArray( attributes ) );

			Utils.Debug( "updateDeviceFields_SQS Params: " + params.toString() );

			result = sendSQSMessage( params, "devUpdateTags" );
		} catch ( Exception e ) {
			Utils.Debug( "updateDeviceFields_SQS API: problem with creating request" );
			Utils.DebugException( e );
			result = false;
		}

		return result;
	}

}
