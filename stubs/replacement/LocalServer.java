/*
 * Base of the small local HTTP replacements for the outside servers the app talks to: serves on
 * this machine (127.0.0.1, a free port) and keeps every request it received so a run can read it.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalServer implements AutoCloseable
{
	/** One request as received: method, path, query, headers and body. */
	public static final class Request
	{
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, String> headers;
		public final String body;

		Request (String method, String path, String query, Map<String, String> headers, String body)
		{
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		/** The query's fields, decoded. */
		public Map<String, String> queryFields ()
		{
			return decodeForm (query);
		}

		/** The body's form fields, decoded. */
		public Map<String, String> formFields ()
		{
			return decodeForm (body);
		}

		public String header (String name)
		{
			return headers.get (name.toLowerCase ());
		}
	}

	/** An answer: status, body and extra headers. */
	protected static final class Response
	{
		final int status;
		final String body;
		final Map<String, String> headers = new LinkedHashMap<> ();

		Response (int status, String body)
		{
			this.status = status;
			this.body = body;
		}

		Response header (String name, String value)
		{
			headers.put (name, value);
			return this;
		}
	}

	public final List<Request> requests = Collections.synchronizedList (new ArrayList<> ());
	private final HttpServer server;

	protected LocalServer () throws IOException
	{
		server = HttpServer.create (new InetSocketAddress ("127.0.0.1", 0), 0);
		server.createContext ("/", this::handle);
		server.start ();
	}

	/** The base URL, e.g. http://127.0.0.1:40123 */
	public String url ()
	{
		return "http://127.0.0.1:" + server.getAddress ().getPort ();
	}

	/** The requests received on a path. */
	public List<Request> requestsTo (String path)
	{
		List<Request> found = new ArrayList<> ();
		for (Request request : requests.toArray (new Request[0]))
			if (request.path.equals (path))
				found.add (request);
		return found;
	}

	protected abstract Response answer (Request request) throws IOException;

	private void handle (HttpExchange exchange) throws IOException
	{
		try {
			Map<String, String> headers = new LinkedHashMap<> ();
			exchange.getRequestHeaders ().forEach ((name, values) -> headers.put (name.toLowerCase (), values.get (0)));
			String query = exchange.getRequestURI ().getRawQuery ();
			Request request = new Request (exchange.getRequestMethod (), exchange.getRequestURI ().getPath (),
				query == null ? "" : query, headers, read (exchange.getRequestBody ()));
			requests.add (request);
			Response response = answer (request);
			byte[] body = response.body == null ? new byte[0] : response.body.getBytes (StandardCharsets.UTF_8);
			response.headers.forEach ((name, value) -> exchange.getResponseHeaders ().add (name, value));
			exchange.sendResponseHeaders (response.status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody ()) {
				out.write (body);
			}
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders (500, -1);
		} finally {
			exchange.close ();
		}
	}

	static String read (InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read (buffer)) != -1; )
			out.write (buffer, 0, n);
		return out.toString (StandardCharsets.UTF_8.name ());
	}

	static Map<String, String> decodeForm (String text)
	{
		Map<String, String> fields = new LinkedHashMap<> ();
		if (text == null || text.isEmpty ())
			return fields;
		try {
			for (String pair : text.split ("&")) {
				int eq = pair.indexOf ('=');
				String name = eq < 0 ? pair : pair.substring (0, eq);
				String value = eq < 0 ? "" : pair.substring (eq + 1);
				fields.put (URLDecoder.decode (name, "UTF-8"), URLDecoder.decode (value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException (e);
		}
		return fields;
	}

	@Override
	public void close ()
	{
		server.stop (0);
	}
}
