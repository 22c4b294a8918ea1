/*
 * Concrete subclass of the abstract Configuration, so it can be instantiated, paired with a
 * managed peer. Loading the class registers it with the Mono runtime. Each constructor calls
 * Configuration's no-argument constructor and then activates the managed counterpart, and a
 * reference list keeps objects reachable from Java.
 */
package jalnedor.android.notifications;

public class MelrerelConfiguration extends com.melrerel.Configuration
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("JalneDor.Android.Notifications.MelrerelConfiguration, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", MelrerelConfiguration.class, __md_methods);
	}


	public MelrerelConfiguration () throws java.lang.Throwable
	{
		super ();
		if (getClass () == MelrerelConfiguration.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.Notifications.MelrerelConfiguration, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Configuration has only a no-argument constructor, so the four values go only to the
	 * activation call. There they are given along with a description of their types, which lets
	 * the managed side receive them.
	 */
	public MelrerelConfiguration (java.lang.String p0, java.lang.String p1, boolean p2, java.lang.String p3) throws java.lang.Throwable
	{
		super ();
		if (getClass () == MelrerelConfiguration.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.Notifications.MelrerelConfiguration, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", "System.String, mscorlib, Version=2.0.5.0, Culture=neutral, PublicKeyToken=7cec85d7bea7798e:System.String, mscorlib, Version=2.0.5.0, Culture=neutral, PublicKeyToken=7cec85d7bea7798e:System.Boolean, mscorlib, Version=2.0.5.0, Culture=neutral, PublicKeyToken=7cec85d7bea7798e:System.String, mscorlib, Version=2.0.5.0, Culture=neutral, PublicKeyToken=7cec85d7bea7798e", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}

	/**
	 * The list is created on first add; clearing keeps it for later reuse.
	 */
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
