/*
 * Local replacement for the JSON endpoints the reward helpers post to (the data warehouse's log
 * endpoint and any JSON POST target): keeps each request and answers as told, with status and body
 * (200 and "{}" unless set).
 */
package replacement;

import java.io.IOException;

public class JsonServer extends LocalServer
{
	public volatile int status = 200;
	public volatile String body = "{}";

	public JsonServer () throws IOException
	{
	}

	@Override
	protected Response answer (Request request)
	{
		return new Response (status, body);
	}
}
