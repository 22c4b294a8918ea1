/*
 * Passes broadcasts received by this receiver to a managed .NET implementation. The static block
 * registers the class with the Mono runtime, and the constructor activates the managed peer.
 * onReceive forwards each context and intent to the native method bound by that registration.
 * Objects the managed side asks to retain are kept in a lazily created list.
 */
package valdeza;

public class NetworkConnectionTypeBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		// The string names the managed type and, after the comma, its assembly. The native method
		// is bound to that type.
		mono.android.Runtime.register ("JalneDor.Android.BroadcastReceivers.NetworkConnectionTypeBroadcastReceiver, CS.Android.Common", NetworkConnectionTypeBroadcastReceiver.class, __md_methods);
	}

	public NetworkConnectionTypeBroadcastReceiver ()
	{
		super ();
		if (NetworkConnectionTypeBroadcastReceiver.class == NetworkConnectionTypeBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.BroadcastReceivers.NetworkConnectionTypeBroadcastReceiver, CS.Android.Common", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	/**
	 * Created only on the first add, so a receiver that never retains anything allocates no list.
	 */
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
