/*
 * Signals the managed side when the Facebook SDK finishes initializing, forwarding the no-argument
 * onInitialized to a native method bound by the static registration.
 */
package cydezo;

public class InitializeCallback
	implements
		mono.android.IGCUserPeer,
		com.facebook.FacebookSdk.InitializeCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onInitialized:()V:GetOnInitializedHandler:Com.Facebook.FacebookSdk/IInitializeCallbackInvoker, Bindings.Facebook.Core.Android\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Facebook.XA.Callbacks.InitializeCallback, Facebook.XA", InitializeCallback.class, __md_methods);
	}


	public InitializeCallback ()
	{
		super ();
		// Construction runs Activate, so the managed peer exists before the SDK can call
		// onInitialized on this object.
		if (InitializeCallback.class == InitializeCallback.class)
			mono.android.TypeManager.Activate ("Facebook.XA.Callbacks.InitializeCallback, Facebook.XA", "", this, new java.lang.Object[] {  });
	}


	public void onInitialized ()
	{
		n_onInitialized ();
	}

	private native void n_onInitialized ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use.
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
