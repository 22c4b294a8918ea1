/*
 * Hands each broadcast this receiver gets to a managed .NET implementation. The static block
 * registers the class with the Mono runtime, and the constructor activates the matching managed
 * peer. After that, onReceive passes the context and intent straight to the native counterpart.
 */
package norrotix;

public class AppInstallBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry holds a native method name, its JNI signature and a handler name, separated
		// by colons; an empty string ends the list.
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		// Registration runs once, when the class is loaded, so the native method is bound before
		// any instance can receive a broadcast.
		mono.android.Runtime.register ("Slots.Android.Google.AppInstallBroadcastReceiver, Slots.Android.Google", AppInstallBroadcastReceiver.class, __md_methods);
	}

	public AppInstallBroadcastReceiver ()
	{
		super ();
		if (AppInstallBroadcastReceiver.class == AppInstallBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("Slots.Android.Google.AppInstallBroadcastReceiver, Slots.Android.Google", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	/**
	 * Keeps objects the managed side asks to retain reachable from Java while this receiver lives;
	 * it is created only on the first add.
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
