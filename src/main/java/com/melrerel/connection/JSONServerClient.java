/*
 * Base client that sends JSON requests to the SDK's server over Apache HttpClient and parses
 * single-line JSON replies. The constructor builds one client whose connect and socket timeouts
 * both come from the manager, and both call methods share it. call posts to the manager's URL with
 * a signed auth object added to the body. call_V3 puts the body to the production URL with the SDK
 * key in a header, after checking deletion and key-setup flags in shared preferences. Both methods
 * are synchronized on the instance, so requests through one client run one at a time, and every
 * failure is logged and becomes a null return.
 */
package com.melrerel.connection;

import android.content.SharedPreferences;

import com.melrerel.MelrerelManager;
import com.melrerel.utils.RandomString;
import com.melrerel.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONServerClient {

	/**
	 * Replaceable through setRestClient; a replacement does not get the constructor's timeouts
	 * unless the caller sets them.
	 */
	protected HttpClient restClient = null;

	public JSONServerClient() {
		// For Apache
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, MelrerelManager.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(httpParams, MelrerelManager.getConnectionTimeout());
		restClient = new DefaultHttpClient(httpParams);
	}

	public HttpClient getRestClient() {
		return restClient;
	}

	public void setRestClient(HttpClient restClient) {
		this.restClient = restClient;
	}

/**
 * create JSONObject auth*/	
	private JSONObject getAuth() {
		
		JSONObject auth = new JSONObject();
        // Milliseconds are divided by 100 with integer division, so the value counts tenths of a
        // second; for example, 1,700,000,000,123 ms gives 17,000,000,001.
        Long timestamp = (new Date().getTime()) / 100L;
        
        String random = RandomString.getString();
        String id = MelrerelManager.getAppSDKId();
        String secret = MelrerelManager.getmAppSecret();
        
        // The hashed string joins timestamp, secret, SDK id and random string in that order. The
        // secret is only hashed and never sent, while the other three parts travel in the auth
        // object.
        String s = timestamp + secret + id + random;
		
        byte[] bytesOfMessage = null;
		try {
			bytesOfMessage = s.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(bytesOfMessage);
			// Hex.encodeHex produces lowercase hex, so the 16-byte MD5 digest becomes a
			// 32-character signature.
			String signature = new String(Hex.encodeHex(thedigest));
	        
			auth.put("timestamp", timestamp);
		    auth.put("signature", signature);
		    auth.put("AppSDKKey", id);
		    auth.put("random", random);
		    
		} catch (UnsupportedEncodingException e) {
			Utils.DebugException(e);
		} catch (NoSuchAlgorithmException e) {
			Utils.DebugException(e);
		} catch (JSONException e) {
			Utils.DebugException(e);
		}
		
        // If any step throws, the auth object comes back empty or partly filled, and call still
        // sends it.
        return auth;
	}
	
	/**
	 * sends the data to the server and receive it back
	 * 
	 * @param params
	 * @return response JSON, or null on failure
	 */
	public synchronized JSONObject call(JSONObject params) {	
		
		HttpResponse response = null;
		try {
			// Adds the auth object to the caller's params, so the passed object is changed, and a
			// repeated call replaces the earlier auth entry.
			params.put("auth", getAuth());
			HttpPost server = new HttpPost(MelrerelManager.GetUrl());
			Utils.Debug("Calling Melrerel Server:" + params);
			/* convert data into array of bytes */
			server.setEntity(new ByteArrayEntity(params.toString().getBytes(
					"UTF8")));
			response = restClient.execute(server);
			
			/* Checking response */
			InputStream is = response.getEntity().getContent();
			
			/* Reading Reponse */
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			// Only the first line of the body is read, so a JSON reply spread over several lines
			// fails to parse and yields null.
			String result = br.readLine();
			// Consuming the entity releases the connection before parsing, so the shared client
			// can reuse it for the next call.
			EntityUtils.consume(response.getEntity());
			if(result == null){
				Utils.Debug("JSONServerClient.call empty response!");
				return null;
			}
			Utils.Debug("Response: " + result);

			
			try {
				return new JSONObject(result);
			} catch (JSONException e) {
				Utils.Debug("JSONException : "+e.toString());
				Utils.DebugException(e);
			}
			return null;
		}
		// network error
		catch (SocketException e) {
			Utils.Log("SocketException: " + e.getMessage());
			Utils.DebugException(e);
		} catch (ClientProtocolException e) {
			Utils.Log("ClientProtocolException: " + e.getMessage());
			Utils.DebugException(e);
		} catch (IOException e) {
			Utils.Log("IOException: " + e.getMessage());

			Utils.DebugException(e);
		} catch (Exception e) {
			
			// A non-null response means the failure came after the reply arrived. Reading the body
			// to a string drains it so the connection is freed.
			if(response != null){

				Utils.Debug("JSONServerClient.call error: " + e.toString());
				Utils.DebugException(e);
				try {
					EntityUtils.toString(response.getEntity());
				} catch (ParseException e1) {
					Utils.DebugException(e1);
				} catch (Exception e1) {
					Utils.DebugException(e1);
				}
				
			}
			else{
				Utils.Log("HttpPost error: " + e.toString());
			}
		}

		return null;
	}

	public synchronized JSONObject call_V3(JSONObject params) {

		// Once the deleted flag is "true", only requests whose actions object has an app_conf
		// entry go through; for example, actions {app_conf: ...} passes while {report: ...}
		// returns null.
		if (MelrerelManager.getSharedPreferences().getString("deleted", "false").equalsIgnoreCase("true") && !(params.optJSONObject("actions") != null && params.optJSONObject("actions").has("app_conf"))){
			Utils.Debug("call_V3 : App was probably deleted from Melrerel Server");
			return null;
		}
		
		// Check that key and secret were set
		SharedPreferences pref = MelrerelManager.mContext.getSharedPreferences("melrerel_pref", 0);
		// Both flags default to the string "false", so a key or secret that was never marked as
		// set blocks every request.
		String isKey = pref.getString("mSetAppSDKKey", "false");
		String isSecret = pref.getString("mSetAppSecretKey", "false");
		if( isKey.equalsIgnoreCase("false") || isSecret.equalsIgnoreCase("false") ){
			Utils.Error("Missing AppKey/AppSecret Pair, Check initAsync Method in your code");
			return null;
		}
		
		HttpResponse response = null;
		HttpPut server = null;
		try {
			
			// Unlike call, no signed auth object is added here; the request is identified only by
			// the SDK key header.
			server = new HttpPut(MelrerelManager.GetUrlProd());

			// adding auth headers
			server.setHeader("X_KEY", MelrerelManager.getAppSDKId());
			server.setEntity(new ByteArrayEntity(params.toString().getBytes("UTF8")));
			response = restClient.execute(server);
		 
			/* Checking response */
			InputStream is = response.getEntity().getContent();
			
			/* Reading Reponse */
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
						
			String result = br.readLine();
			EntityUtils.consume(response.getEntity());
			if(result == null){
				Utils.Debug("Melrerel Server Response Empty!");
				return null;
			}
			Utils.Debug("Melrerel Server Response: " + result);
			
			try {
				return new JSONObject(result);
			} catch (JSONException e) {
				Utils.Log("Melrerel couldn't create JSON from Payload, Reason : "
						+ e.toString());
				Utils.DebugException(e);
			}
			return null;
		}
		// network error
		catch (SocketException e) {
			Utils.Log("Melrerel ServerClient.call() SocketException: " + e.getMessage());
			Utils.DebugException(e);
			// Aborting releases the connection held by the failed request, so the shared client
			// does not keep it in use.
			server.abort();
		} catch (ClientProtocolException e) {
			Utils.Log("Melrerel ServerClient.call() ClientProtocolException: " + e.getMessage());
			Utils.DebugException(e);
			server.abort();
		} catch (IOException e) {
			Utils.Log(" Melrerel ServerClient.call() IOException: " + e.getMessage());
			Utils.DebugException(e);
			server.abort();
		} catch (Exception e) {
			
			if(response != null){
				Utils.Log("Melrerel ServerClient.call() General Error: " + e.toString());
				Utils.DebugException(e);
				server.abort();
				try {
					EntityUtils.toString(response.getEntity());
				} catch (ParseException e1) {
					Utils.DebugException(e1);
				} catch (Exception e1) {
					Utils.DebugException(e1);
				}
				
			}
			else{
				server.abort();
			}
		}
		
		return null;
	}
}
