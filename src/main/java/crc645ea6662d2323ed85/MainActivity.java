/*
 * Java-side peer of a managed activity. The static block registers the native onCreate binding
 * with the runtime, the constructor asks the runtime to create the matching managed object, and
 * onCreate forwards to native code. The reference list keeps Java objects reachable for the
 * managed side until the runtime clears it.
 */
package crc645ea6662d2323ed85;

/**
 * Java peer of the managed base activity: the static block registers the native method table, and
 * onCreate is forwarded into the managed runtime.
 */
public class MainActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("JalneDor.Android.MainActivity, CS.Android", MainActivity.class, __md_methods);
	}


	public MainActivity () throws java.lang.Throwable
	{
		super ();
		// Only the exact class activates its managed peer here; a subclass is left to perform its
		// own activation.
		if (getClass () == MainActivity.class) {
			mono.android.TypeManager.Activate ("JalneDor.Android.MainActivity, CS.Android", "", this, new java.lang.Object[] {  });
		}
	}

	@Override
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
