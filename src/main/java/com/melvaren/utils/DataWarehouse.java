/*
 * Wraps one analytics event in a JSON envelope and sends it without blocking the caller.
 */
package com.melvaren.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends named analytics events with their properties to the data warehouse, posting them to
 * URL/log. The setting "datawarehouse.url" (a system property) points it at another server, such
 * as one on this machine.
 */
public class DataWarehouse
{
    /**
     * Read once when the class loads, but public and mutable, so assigning it later redirects
     * every post after that.
     */
    public static String URL = System.getProperty("datawarehouse.url", "https://datawarehouse.example");

    public static void log(String eventName, String userId, String sessionId, String gameId, JSONObject properties) throws JSONException
    {
        JSONObject event = new JSONObject();
        event.put("event", eventName);
        // putOpt leaves out any id that is null, so those keys are simply absent from the event.
        event.putOpt("userId", userId);
        event.putOpt("sessionId", sessionId);
        event.putOpt("gameId", gameId);
        event.put("properties", properties);
        new AsyncHTTPJSONRequest(URL + "/log", null, event).execute();
    }
}
