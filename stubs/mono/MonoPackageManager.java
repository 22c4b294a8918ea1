/*
 * Stand-in for the Xamarin.Android runtime loader (a host program that is not here). It keeps the
 * application context and, the first time, registers the application classes as the runtime does
 * when it starts.
 */
package mono;

import android.content.Context;

public final class MonoPackageManager
{
	public static Context context;

	private MonoPackageManager ()
	{
	}

	/** Called from the Application constructor: the base context is not attached yet, so it is only kept. */
	public static synchronized void setContext (Context context)
	{
		boolean first = MonoPackageManager.context == null;
		MonoPackageManager.context = context;
		if (first)
			mono.android.app.ApplicationRegistration.registerApplications ();
	}
}
