/*
 * Stand-in for the Java peer of the PushSharp client component's intent service base (a Xamarin
 * component that is not here), in the style of the app's peers.
 */
package pushsharp.client;

public abstract class PushHandlerServiceBase
	extends android.app.IntentService
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The method table is empty in this stub, so no method is forwarded to managed code; the
		// real component handles intents in managed code.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PushSharp.Client.PushHandlerServiceBase, PushSharp.Client", PushHandlerServiceBase.class, __md_methods);
	}


	public PushHandlerServiceBase ()
	{
		this ("PushHandlerServiceBase");
	}


	public PushHandlerServiceBase (java.lang.String name)
	{
		super (name);
		if (getClass () == PushHandlerServiceBase.class)
			mono.android.TypeManager.Activate ("PushSharp.Client.PushHandlerServiceBase, PushSharp.Client", "System.String, mscorlib", this, new java.lang.Object[] { name });
	}

	private java.util.ArrayList refList;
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
