/*
 * Local replacement for the ad mediation SDK's server. The operator's JSON file gives, under
 * "apps", the mediation instructions of each app id ("{base}" in them stands for this server's URL),
 * and, for the video-ads service, the JWT it accepts ("jwt") and the placements by name
 * ("placements"). It answers:
 *   GET  /mi?appId=..        the app's instructions, with an ETag (304 when If-None-Match matches),
 *                            Cache-Control: max-age and X-piq-country
 *   POST /reward             records the form, answers PAM-OK
 *   POST /events             records the event batch, answers {"result":"OK"}
 *   GET  /placements?names=  the named video-ads placements, for a bearer token equal to "jwt"
 * and keeps every request it received.
 */
package replacement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationServer extends LocalServer
{
	private final JSONObject config;
	public volatile String country = "US";
	public volatile int maxAgeSeconds = 3600;
	/** While set, every request is answered 503, as a server that is down. */
	public volatile boolean down;

	public MediationServer (File instructionsFile) throws IOException, JSONException
	{
		config = new JSONObject (new String (Files.readAllBytes (instructionsFile.toPath ()), StandardCharsets.UTF_8));
	}

	@Override
	protected Response answer (Request request) throws IOException
	{
		if (down)
			return new Response (503, "");
		try {
			switch (request.path) {
			case "/mi":
				return instructions (request);
			case "/reward":
				return new Response (200, "PAM-OK");
			case "/events":
				new JSONArray (request.body);
				return new Response (200, "{\"result\":\"OK\"}");
			case "/placements":
				return placements (request);
			default:
				return new Response (404, "");
			}
		} catch (JSONException e) {
			return new Response (400, e.getMessage ());
		}
	}

	private Response instructions (Request request) throws JSONException
	{
		JSONObject apps = config.getJSONObject ("apps");
		String appId = request.queryFields ().get ("appId");
		if (appId == null || !apps.has (appId))
			return new Response (404, "");
		String body = apps.getJSONObject (appId).toString ().replace ("{base}", url ());
		String etag = "\"" + digest (body) + "\"";
		if (etag.equals (request.header ("If-None-Match")))
			return new Response (304, "").header ("ETag", etag).header ("Cache-Control", "max-age=" + maxAgeSeconds);
		return new Response (200, body).header ("ETag", etag)
			.header ("Cache-Control", "max-age=" + maxAgeSeconds).header ("X-piq-country", country);
	}

	private Response placements (Request request) throws JSONException
	{
		if (!("Bearer " + config.optString ("jwt")).equals (request.header ("Authorization")))
			return new Response (401, "invalid token");
		JSONObject known = config.optJSONObject ("placements");
		JSONArray found = new JSONArray ();
		String names = request.queryFields ().get ("names");
		for (String name : (names == null ? "" : names).split (","))
			if (known != null && known.has (name))
				found.put (known.get (name));
		return new Response (200, found.toString ());
	}

	private static String digest (String text)
	{
		try {
			StringBuilder hex = new StringBuilder ();
			for (byte b : MessageDigest.getInstance ("SHA-256").digest (text.getBytes (StandardCharsets.UTF_8)))
				hex.append (String.format ("%02x", b));
			return hex.substring (0, 16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException (e);
		}
	}
}
