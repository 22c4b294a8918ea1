/*
 * Delivers a plain Graph response, with no parsed JSON, from the Facebook SDK to a managed
 * callback by forwarding onCompleted to native code registered at class load.
 */
package cydezo;

public class GraphResponseCallback
	implements
		mono.android.IGCUserPeer,
		com.facebook.GraphRequest.Callback
{
/** @hide */
	public static final String __md_methods;
	static {
		// Registration must finish before any native call, and the static block ensures this
		// because it runs when the class is first initialized.
		__md_methods = 
			"n_onCompleted:(Lcom/facebook/GraphResponse;)V:GetOnCompleted_Lcom_facebook_GraphResponse_Handler:Com.Facebook.GraphRequest/ICallbackInvoker, Bindings.Facebook.Core.Android\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Facebook.XA.Callbacks.GraphResponseCallback, Facebook.XA", GraphResponseCallback.class, __md_methods);
	}


	public GraphResponseCallback ()
	{
		super ();
		if (GraphResponseCallback.class == GraphResponseCallback.class)
			mono.android.TypeManager.Activate ("Facebook.XA.Callbacks.GraphResponseCallback, Facebook.XA", "", this, new java.lang.Object[] {  });
	}


	public void onCompleted (com.facebook.GraphResponse response)
	{
		n_onCompleted (response);
	}

	private native void n_onCompleted (com.facebook.GraphResponse response);

	private java.util.ArrayList refList;
	/**
	 * Duplicates are allowed, since the list is a plain ArrayList with no membership check.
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
