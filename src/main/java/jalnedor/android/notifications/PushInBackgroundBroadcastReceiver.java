/*
 * Java peer of a managed broadcast receiver. Loading the class registers onReceive's native
 * binding with the Mono runtime, and construction activates the managed counterpart. Each
 * broadcast is passed to that managed code.
 */
package jalnedor.android.notifications;

public class PushInBackgroundBroadcastReceiver extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("JalneDor.Android.Notifications.PushInBackgroundBroadcastReceiver, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", PushInBackgroundBroadcastReceiver.class, __md_methods);
	}


	public PushInBackgroundBroadcastReceiver () throws java.lang.Throwable
	{
		super ();
		if (getClass () == PushInBackgroundBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.Notifications.PushInBackgroundBroadcastReceiver, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Passes the context and intent unchanged to n_onReceive, so the receiver's behaviour lives in
	 * the bound managed handler.
	 */
	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	/**
	 * Keeps objects given by the runtime reachable from Java; clearing with no list created does
	 * nothing.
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
