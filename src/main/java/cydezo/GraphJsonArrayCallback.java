package cydezo;

/**
 * Hands the JSON array and response from a Facebook Graph request to a managed callback. Loading
 * the class registers the one native method, and onCompleted passes both arguments straight
 * through.
 */
public class GraphJsonArrayCallback
	implements
		mono.android.IGCUserPeer,
		com.facebook.GraphRequest.GraphJSONArrayCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// There is one entry per native method, and this class has only onCompleted, so the table
		// holds a single line.
		__md_methods = 
			"n_onCompleted:(Lorg/json/JSONArray;Lcom/facebook/GraphResponse;)V:GetOnCompleted_Lorg_json_JSONArray_Lcom_facebook_GraphResponse_Handler:Com.Facebook.GraphRequest/IGraphJSONArrayCallbackInvoker, Bindings.Facebook.Core.Android\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Facebook.XA.Callbacks.GraphJsonArrayCallback, Facebook.XA", GraphJsonArrayCallback.class, __md_methods);
	}


	public GraphJsonArrayCallback ()
	{
		super ();
		if (GraphJsonArrayCallback.class == GraphJsonArrayCallback.class)
			mono.android.TypeManager.Activate ("Facebook.XA.Callbacks.GraphJsonArrayCallback, Facebook.XA", "", this, new java.lang.Object[] {  });
	}


	public void onCompleted (org.json.JSONArray array, com.facebook.GraphResponse response)
	{
		n_onCompleted (array, response);
	}

	private native void n_onCompleted (org.json.JSONArray array, com.facebook.GraphResponse response);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps it allocated, and a call before any add does nothing
	 * because the list is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
