/*
 * Bridges the Facebook SDK's deferred app-link callback to a managed .NET peer through the Mono
 * for Android runtime: class loading registers the native method, construction creates the managed
 * object, and the callback forwards its data to native code.
 */
package cydezo;

public class DeferedCompletionHandler
	implements
		mono.android.IGCUserPeer,
		com.facebook.applinks.AppLinkData.CompletionHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line is name:JNI signature:handler getter:invoker type, and the trailing empty
		// string ends the list.
		__md_methods = 
			"n_onDeferredAppLinkDataFetched:(Lcom/facebook/applinks/AppLinkData;)V:GetOnDeferredAppLinkDataFetched_Lcom_facebook_applinks_AppLinkData_Handler:Com.Facebook.Applinks.AppLinkData/ICompletionHandlerInvoker, Bindings.Facebook.AppLinks.Android\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Facebook.XA.Callbacks.DeferedCompletionHandler, Facebook.XA", DeferedCompletionHandler.class, __md_methods);
	}


	public DeferedCompletionHandler ()
	{
		super ();
		if (DeferedCompletionHandler.class == DeferedCompletionHandler.class)
			mono.android.TypeManager.Activate ("Facebook.XA.Callbacks.DeferedCompletionHandler, Facebook.XA", "", this, new java.lang.Object[] {  });
	}


	public void onDeferredAppLinkDataFetched (com.facebook.applinks.AppLinkData appLinkData)
	{
		n_onDeferredAppLinkDataFetched (appLinkData);
	}

	private native void n_onDeferredAppLinkDataFetched (com.facebook.applinks.AppLinkData appLinkData);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily, so a peer that is never given references allocates nothing.
	 */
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
