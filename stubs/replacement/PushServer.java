/*
 * Local replacement for the push SDK's server: PUT /api/v3/device with the app's SDK key in the
 * X_KEY header and {"key": <device>, "actions": {...}}, answered on one line as
 * {"metadata": {"error": false}, "payload": {...}}. The operator's JSON file gives, under "apps" by
 * SDK key, each app's "app_conf", "default_values", "app_tags", "interstitials" by event and the
 * inbox "messages" every device gets ("{base}" in them stands for this server's URL). It does the work of each action on what it holds: the app's
 * configuration, registered devices, their attributes (get, set, unset, inc), tags, opt-outs and
 * quiet times (attributes), activations, push and rich opens, and inbox messages (after "last_id").
 * An unknown app key, an unregistered device or an unknown action is answered with error true.
 * GET /inbox/<page> serves the messages' pages.
 */
package replacement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServer extends LocalServer
{
	/** What the server holds for one device. */
	public static final class Device
	{
		public JSONObject registration;
		public final Map<String, Object> attributes = Collections.synchronizedMap (new LinkedHashMap<> ());
		public final Set<String> tags = Collections.synchronizedSet (new LinkedHashSet<> ());
		public final List<String> activations = Collections.synchronizedList (new ArrayList<> ());
		public final List<Long> pushOpens = Collections.synchronizedList (new ArrayList<> ());
		public final List<Long> richOpens = Collections.synchronizedList (new ArrayList<> ());
		public final List<JSONObject> messages = Collections.synchronizedList (new ArrayList<> ());
	}

	private final JSONObject apps;
	private final Map<String, Device> devices = new LinkedHashMap<> ();

	public PushServer (File configurationFile) throws IOException, JSONException
	{
		apps = new JSONObject (new String (Files.readAllBytes (configurationFile.toPath ()), StandardCharsets.UTF_8)).getJSONObject ("apps");
	}

	/** The device registered under that app key and device key, or null. */
	public synchronized Device device (String appKey, String deviceKey)
	{
		return devices.get (appKey + "/" + deviceKey);
	}

	@Override
	protected Response answer (Request request) throws IOException
	{
		if (request.method.equals ("GET") && request.path.startsWith ("/inbox/"))
			return new Response (200, "<html><body>" + request.path + "</body></html>").header ("Content-Type", "text/html");
		if (!request.method.equals ("PUT") || !request.path.equals ("/api/v3/device"))
			return new Response (404, "");
		try {
			return new Response (200, handle (request.header ("X_KEY"), new JSONObject (request.body)).toString ());
		} catch (JSONException e) {
			return new Response (200, "{\"metadata\":{\"error\":true,\"message\":" + JSONObject.quote (e.getMessage ()) + "}}");
		}
	}

	private synchronized JSONObject handle (String appKey, JSONObject request) throws JSONException
	{
		JSONObject app = apps.optJSONObject (appKey == null ? "" : appKey);
		if (app == null)
			throw new JSONException ("unknown app key");
		JSONObject actions = request.getJSONObject ("actions");
		String deviceKey = appKey + "/" + request.optString ("key");
		Device device = devices.get (deviceKey);
		if (actions.has ("register")) {
			if (device == null) {
				device = new Device ();
				devices.put (deviceKey, device);
				JSONArray inbox = app.optJSONArray ("messages");
				for (int i = 0; inbox != null && i < inbox.length (); i++)
					device.messages.add (new JSONObject (inbox.getJSONObject (i).toString ().replace ("{base}", url ())));
			}
			device.registration = actions.getJSONObject ("register");
		}
		JSONObject payload = new JSONObject ();
		for (Iterator<String> names = actions.keys (); names.hasNext (); ) {
			String action = names.next ();
			Object args = actions.get (action);
			if (action.equals ("app_conf")) {
				payload.put ("app_conf", app.getJSONObject ("app_conf"));
			} else if (action.equals ("default_values")) {
				payload.put ("default_values", app.optJSONObject ("default_values") != null ? app.getJSONObject ("default_values") : new JSONObject ());
			} else if (action.equals ("time")) {
				payload.put ("time", new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss").format (new Date ()));
			} else if (action.equals ("register")) {
				continue;
			} else if (action.equals ("app_tags")) {
				payload.put ("app_tags", app.optJSONArray ("app_tags") != null ? app.getJSONArray ("app_tags") : new JSONArray ());
			} else if (action.equals ("interstitial")) {
				JSONObject all = app.optJSONObject ("interstitials");
				String event = ((JSONObject) args).getString ("event");
				if (all == null || !all.has (event))
					throw new JSONException ("no interstitial for " + event);
				payload.put ("interstitial", all.getJSONObject (event));
			} else if (device == null) {
				throw new JSONException ("device not registered");
			} else {
				deviceAction (device, action, args, payload);
			}
		}
		return new JSONObject ().put ("metadata", new JSONObject ().put ("error", false)).put ("payload", payload);
	}

	private static void deviceAction (Device device, String action, Object args, JSONObject payload) throws JSONException
	{
		switch (action) {
		case "messages": {
			String lastId = ((JSONObject) args).optString ("last_id");
			long after = lastId.matches ("\\d+") ? Long.parseLong (lastId) : Long.MIN_VALUE;
			JSONArray found = new JSONArray ();
			for (JSONObject message : device.messages.toArray (new JSONObject[0]))
				if (message.getLong ("id") > after)
					found.put (message);
			payload.put ("messages", found);
			break;
		}
		case "get": {
			List<String> values = new ArrayList<> ();
			JSONArray names = (JSONArray) args;
			for (int i = 0; i < names.length (); i++) {
				String name = names.getString (i);
				if (name.equals ("tags"))
					values.add (String.join (",", device.tags.toArray (new String[0])));
				else if (device.attributes.containsKey (name))
					values.add (String.valueOf (device.attributes.get (name)));
			}
			payload.put ("get", String.join (",", values));
			break;
		}
		case "set":
			for (Iterator<String> keys = ((JSONObject) args).keys (); keys.hasNext (); ) {
				String key = keys.next ();
				device.attributes.put (key, ((JSONObject) args).get (key));
			}
			break;
		case "unset":
			if (args instanceof JSONArray) {
				if (((JSONArray) args).toString ().contains ("\"tags\""))
					device.tags.clear ();
			} else {
				for (Iterator<String> keys = ((JSONObject) args).keys (); keys.hasNext (); )
					device.attributes.remove (keys.next ());
			}
			break;
		case "inc":
			for (Iterator<String> keys = ((JSONObject) args).keys (); keys.hasNext (); ) {
				String key = keys.next ();
				Object old = device.attributes.get (key);
				double sum = (old instanceof Number ? ((Number) old).doubleValue () : 0) + ((JSONObject) args).getDouble (key);
				device.attributes.put (key, sum == Math.rint (sum) ? (Object) (long) sum : (Object) sum);
			}
			break;
		case "tags": {
			JSONObject change = (JSONObject) args;
			for (Iterator<String> kinds = change.keys (); kinds.hasNext (); ) {
				String kind = kinds.next ();
				JSONArray values = change.getJSONArray (kind);
				if (kind.equals ("set") || kind.equals ("add"))
					for (int i = 0; i < values.length (); i++)
						device.tags.add (values.getString (i));
				else if (kind.equals ("remove"))
					for (int i = 0; i < values.length (); i++)
						device.tags.remove (values.getString (i));
				else
					throw new JSONException ("unknown tags change " + kind);
			}
			payload.put ("tags", new JSONArray (device.tags.toArray (new String[0])));
			break;
		}
		case "activation":
			device.activations.add (((JSONObject) args).getString ("timeSpent"));
			break;
		case "push_open":
			device.pushOpens.add (((JSONObject) args).getLong ("id"));
			break;
		case "rich_open":
			device.richOpens.add (((JSONObject) args).getLong ("id"));
			break;
		default:
			throw new JSONException ("unknown action " + action);
		}
	}
}
