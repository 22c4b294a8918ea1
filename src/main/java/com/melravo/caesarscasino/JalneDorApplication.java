/*
 * Multidex application that hands its context to the Mono package manager during construction,
 * before any onCreate runs, forwards onCreate to the native n_onCreate, and holds runtime
 * references in a lazily created list.
 */
package com.melravo.caesarscasino;

public class JalneDorApplication
	extends androidx.multidex.MultiDexApplication
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:()V:GetOnCreateHandler\n" +
			"";
	}


	public JalneDorApplication () throws java.lang.Throwable
	{
		super ();
		mono.MonoPackageManager.setContext (this);
	}


	@Override
	public void onCreate ()
	{
		n_onCreate ();
	}

	private native void n_onCreate ();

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
