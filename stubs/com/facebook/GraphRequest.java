/*
 * Stand-in for the Facebook Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.facebook;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted (GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted (org.json.JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback
	{
		void onCompleted (org.json.JSONArray objects, GraphResponse response);
	}
}
