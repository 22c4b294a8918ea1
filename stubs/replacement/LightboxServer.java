/*
 * Local replacement for the Lightbox attribution server: accepts the five form reports
 * (POST /initialize/<package>, /event/SO|SC|IAP|custom/<package>), stores each one with its decoded
 * fields by app secret and package, and answers 200.
 */
package replacement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LightboxServer extends LocalServer
{
	/** One report: its kind ("initialize", "SO", "SC", "IAP" or "custom"), package and fields. */
	public static final class Report
	{
		public final String kind;
		public final String packageName;
		public final Map<String, String> fields;

		Report (String kind, String packageName, Map<String, String> fields)
		{
			this.kind = kind;
			this.packageName = packageName;
			this.fields = fields;
		}
	}

	private final List<Report> reports = new ArrayList<> ();

	public LightboxServer () throws IOException
	{
	}

	/** The reports received for an app secret and package, oldest first. */
	public synchronized List<Report> reports (String appSecret, String packageName)
	{
		List<Report> found = new ArrayList<> ();
		for (Report report : reports)
			if (report.packageName.equals (packageName) && appSecret.equals (report.fields.get ("appSecret")))
				found.add (report);
		return found;
	}

	@Override
	protected Response answer (Request request)
	{
		String[] parts = request.path.split ("/");
		boolean initialize = parts.length == 3 && parts [1].equals ("initialize");
		boolean event = parts.length == 4 && parts [1].equals ("event") && parts [2].matches ("SO|SC|IAP|custom");
		if (!request.method.equals ("POST") || !(initialize || event))
			return new Response (404, "");
		synchronized (this) {
			reports.add (new Report (initialize ? "initialize" : parts [2], parts [parts.length - 1], request.formFields ()));
		}
		return new Response (200, "");
	}
}
