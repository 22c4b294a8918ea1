/*
 * Stand-in for the BugSense crash-reporting SDK (an outside service that is not here): sessions
 * are only counted.
 */
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler
{
	public static int sessions;

	private BugSenseHandler ()
	{
	}

	public static void initAndStartSession (Context context, String apiKey)
	{
		sessions++;
	}
}
