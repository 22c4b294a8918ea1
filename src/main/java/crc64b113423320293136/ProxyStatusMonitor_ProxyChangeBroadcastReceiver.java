/*
 * Bridges proxy-change broadcasts to a managed receiver. Class initialization registers
 * n_onReceive with the runtime, each instance activates its managed counterpart, and onReceive
 * forwards the context and intent unchanged to native code. Objects handed to
 * monodroidAddReference stay referenced here until monodroidClearReferences runs.
 */
package crc64b113423320293136;

public class ProxyStatusMonitor_ProxyChangeBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		// Runs once during class initialization, so registration precedes any constructor or
		// onReceive call.
		mono.android.Runtime.register ("Core.Network.ProxyStatusMonitor+ProxyChangeBroadcastReceiver, Core.Network.XA", ProxyStatusMonitor_ProxyChangeBroadcastReceiver.class, __md_methods);
	}


	public ProxyStatusMonitor_ProxyChangeBroadcastReceiver ()
	{
		super ();
		if (ProxyStatusMonitor_ProxyChangeBroadcastReceiver.class == ProxyStatusMonitor_ProxyChangeBroadcastReceiver.class) {
			mono.android.TypeManager.Activate ("Core.Network.ProxyStatusMonitor+ProxyChangeBroadcastReceiver, Core.Network.XA", "", this, new java.lang.Object[] {  });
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
		// The list is created only on the first added reference, so the null check in
		// monodroidClearReferences covers a peer that never received one.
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
