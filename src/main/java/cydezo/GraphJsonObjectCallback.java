/*
 * Works like the array callback, but for Graph requests whose result is a single JSON object. The
 * JSONObject and the response reach the managed handler unchanged through the native onCompleted.
 */
package cydezo;

public class GraphJsonObjectCallback
	implements
		mono.android.IGCUserPeer,
		com.facebook.GraphRequest.GraphJSONObjectCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCompleted:(Lorg/json/JSONObject;Lcom/facebook/GraphResponse;)V:GetOnCompleted_Lorg_json_JSONObject_Lcom_facebook_GraphResponse_Handler:Com.Facebook.GraphRequest/IGraphJSONObjectCallbackInvoker, Bindings.Facebook.Core.Android\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Facebook.XA.Callbacks.GraphJsonObjectCallback, Facebook.XA", GraphJsonObjectCallback.class, __md_methods);
	}


	public GraphJsonObjectCallback ()
	{
		super ();
		// TypeManager.Activate is given no parameter types and no arguments, matching this
		// constructor's empty parameter list.
		if (GraphJsonObjectCallback.class == GraphJsonObjectCallback.class)
			mono.android.TypeManager.Activate ("Facebook.XA.Callbacks.GraphJsonObjectCallback, Facebook.XA", "", this, new java.lang.Object[] {  });
	}


	/**
	 * No null check is made, so a missing object or response is forwarded to managed code as it
	 * is.
	 */
	public void onCompleted (org.json.JSONObject object, com.facebook.GraphResponse response)
	{
		n_onCompleted (object, response);
	}

	private native void n_onCompleted (org.json.JSONObject object, com.facebook.GraphResponse response);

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
