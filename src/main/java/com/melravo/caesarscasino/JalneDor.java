/*
 * Exposes a managed Mono activity to Android: loading the class registers its onCreate binding
 * with the Mono runtime, onCreate is forwarded to the native n_onCreate, and references handed
 * over by the runtime are kept in a list so those objects stay reachable while this activity
 * lives.
 */
package com.melravo.caesarscasino;

public class JalneDor
	extends crc645ea6662d2323ed85.MainActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("JalneDor.Android.MainGooglePlayActivity, CS.Android", JalneDor.class, __md_methods);
	}


	public JalneDor () throws java.lang.Throwable
	{
		super ();
		// Only the exact class activates its managed peer here; a subclass is expected to do its
		// own activation.
		if (getClass () == JalneDor.class) {
			mono.android.TypeManager.Activate ("JalneDor.Android.MainGooglePlayActivity, CS.Android", "", this, new java.lang.Object[] {  });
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
