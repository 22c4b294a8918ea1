/*
 * Lets Android deliver broadcasts to a managed .NET receiver. The static block registers the
 * single native method against the managed type named in the string, the constructor builds the
 * matching managed peer, and onReceive hands each broadcast to native n_onReceive. The refList
 * pair keeps objects reachable from this Java instance until they are cleared.
 */
package crc64b113423320293136;

public class NetworkStatusMonitor_ConnectivityChangeBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry holds the native method name, its JNI signature and the managed handler name,
		// joined by colons and ended by a newline.
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Core.Network.NetworkStatusMonitor+ConnectivityChangeBroadcastReceiver, Core.Network.XA", NetworkStatusMonitor_ConnectivityChangeBroadcastReceiver.class, __md_methods);
	}


	public NetworkStatusMonitor_ConnectivityChangeBroadcastReceiver ()
	{
		super ();
		if (NetworkStatusMonitor_ConnectivityChangeBroadcastReceiver.class == NetworkStatusMonitor_ConnectivityChangeBroadcastReceiver.class) {
			// An empty parameter-type string selects the managed constructor that takes no
			// arguments.
			mono.android.TypeManager.Activate ("Core.Network.NetworkStatusMonitor+ConnectivityChangeBroadcastReceiver, Core.Network.XA", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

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
