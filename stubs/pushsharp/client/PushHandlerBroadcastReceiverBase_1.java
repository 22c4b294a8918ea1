/*
 * Stand-in for the Java peer of the PushSharp client component's receiver base (a Xamarin
 * component that is not here), in the style of the app's peers: onReceive is forwarded to the
 * managed runtime.
 */
package pushsharp.client;

public class PushHandlerBroadcastReceiverBase_1
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("PushSharp.Client.PushHandlerBroadcastReceiverBase`1, PushSharp.Client", PushHandlerBroadcastReceiverBase_1.class, __md_methods);
	}


	public PushHandlerBroadcastReceiverBase_1 ()
	{
		super ();
		if (getClass () == PushHandlerBroadcastReceiverBase_1.class)
			mono.android.TypeManager.Activate ("PushSharp.Client.PushHandlerBroadcastReceiverBase`1, PushSharp.Client", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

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
