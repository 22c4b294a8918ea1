/*
 * Registers the application class's native method table with the runtime under its managed type
 * name.
 */
package mono.android.app;

/**
 * Registers the application classes' native methods; the runtime calls it once at start, before
 * Application.onCreate.
 */
public class ApplicationRegistration
{
	public static void registerApplications ()
	{
		mono.android.Runtime.register ("JalneDor.Android.JalneDorApplication, CS.Android", com.melravo.caesarscasino.JalneDorApplication.class, com.melravo.caesarscasino.JalneDorApplication.__md_methods);
	}
}
