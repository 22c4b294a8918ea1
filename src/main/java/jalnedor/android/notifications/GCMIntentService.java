/*
 * Java peer of a managed intent service. Loading the class registers it and its native method list
 * with the Mono runtime. Each constructor activates the managed counterpart with its arguments.
 * Intents reaching onHandleIntent are passed straight to the native method.
 */
package jalnedor.android.notifications;

public class GCMIntentService extends pushsharp.client.PushHandlerServiceBase
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		// Pairs n_onHandleIntent with its JNI signature and the handler name the runtime uses to
		// bind it.
		__md_methods = 
			"n_onHandleIntent:(Landroid/content/Intent;)V:GetOnHandleIntent_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("JalneDor.Android.Notifications.GCMIntentService, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", GCMIntentService.class, __md_methods);
	}


	public GCMIntentService (java.lang.String p0) throws java.lang.Throwable
	{
		super (p0);
		// Activation runs only when the object is exactly this class, so constructing a subclass
		// does not trigger this call.
		if (getClass () == GCMIntentService.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.Notifications.GCMIntentService, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", "System.String, mscorlib, Version=2.0.5.0, Culture=neutral, PublicKeyToken=7cec85d7bea7798e", this, new java.lang.Object[] { p0 });
	}


	public GCMIntentService () throws java.lang.Throwable
	{
		super ();
		if (getClass () == GCMIntentService.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.Notifications.GCMIntentService, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public GCMIntentService (java.lang.String[] p0) throws java.lang.Throwable
	{
		super ();
		if (getClass () == GCMIntentService.class)
			mono.android.TypeManager.Activate ("JalneDor.Android.Notifications.GCMIntentService, JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null", "System.String[], mscorlib, Version=2.0.5.0, Culture=neutral, PublicKeyToken=7cec85d7bea7798e", this, new java.lang.Object[] { p0 });
	}


	/**
	 * All intent handling happens in the managed code bound to n_onHandleIntent at registration.
	 */
	public void onHandleIntent (android.content.Intent p0)
	{
		n_onHandleIntent (p0);
	}

	private native void n_onHandleIntent (android.content.Intent p0);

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
