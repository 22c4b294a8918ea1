/*
 * Boots the application the way Robolectric does from the manifest. It checks that
 * JalneDorApplication was created and forwarded n_onCreate. It then resolves the launcher intent,
 * drives that activity to resumed and checks that its n_onCreate call carried the activity itself.
 * Finally it prints the Runtime registrations, TypeManager activations and Runtime calls.
 */
package jalnedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.melravo.caesarscasino.JalneDorApplication;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does and prints the runtime stand-in's record (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void applicationStartsAndLauncherActivityResumes () throws Exception
	{
		Application app = RuntimeEnvironment.getApplication ();
		assertEquals (JalneDorApplication.class.getName (), app.getClass ().getName ());
		assertTrue (Peers.forwarded ("JalneDor.Android.JalneDorApplication, CS.Android", "n_onCreate") != null);

		Intent launch = app.getPackageManager ().getLaunchIntentForPackage (app.getPackageName ());
		// The launcher class is read from the manifest's launch intent and not named in the test.
		Class<? extends Activity> launcher = Class.forName (launch.getComponent ().getClassName ()).asSubclass (Activity.class);
		Activity activity = Robolectric.buildActivity (launcher, launch).setup ().get ();
		assertTrue (activity.isResumed ());
		// Comparing self by identity ties the recorded call to this activity instance.
		assertTrue (Peers.forwarded ("JalneDor.Android.MainGooglePlayActivity, CS.Android", "n_onCreate").self == activity);

		// toArray copies each record before printing. The output is only for inspection and
		// nothing is asserted on it.
		for (Object line : Runtime.registrations.toArray ())
			System.out.println (line);
		for (Object line : TypeManager.activations.toArray ())
			System.out.println (line);
		for (Object line : Runtime.calls.toArray ())
			System.out.println (line);
	}
}
