/*
 * Java peer of a managed broadcast receiver. Loading the class registers it with the Mono runtime,
 * and the constructor activates the managed counterpart.
 */
package jalnedor.android.notifications;

public class GCMBroadcastReceiver extends pushsharp.client.PushHandlerBroadcastReceiverBase_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("JalneDor.Android.Notifications.GCMBroadcastReceiver, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", GCMBroadcastReceiver.class, __md_methods);
	}


	public GCMBroadcastReceiver () throws java.lang.Throwable
	{
		super ();
		if (getClass () == GCMBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.Notifications.GCMBroadcastReceiver, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Holds objects handed over by the runtime, keeping them reachable from Java until
	 * monodroidClearReferences empties the list.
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
