/*
 * Routes the three outcomes of a Facebook SDK operation (cancel, error, success) to a generic
 * managed callback class. Registration happens once at class load, and each public method passes
 * its arguments unchanged to its native counterpart.
 */
package cydezo;

public class FacebookCallback_1
	implements
		mono.android.IGCUserPeer,
		com.facebook.FacebookCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCancel:()V:GetOnCancelHandler:Com.Facebook.IFacebookCallbackInvoker, Bindings.Facebook.Common.Android\n" +
			"n_onError:(Lcom/facebook/FacebookException;)V:GetOnError_Lcom_facebook_FacebookException_Handler:Com.Facebook.IFacebookCallbackInvoker, Bindings.Facebook.Common.Android\n" +
			"n_onSuccess:(Ljava/lang/Object;)V:GetOnSuccess_Ljava_lang_Object_Handler:Com.Facebook.IFacebookCallbackInvoker, Bindings.Facebook.Common.Android\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Facebook.XA.Callbacks.FacebookCallback`1, Facebook.XA", FacebookCallback_1.class, __md_methods);
	}


	public FacebookCallback_1 ()
	{
		super ();
		// Activate creates the managed peer, and the empty signature string matches this
		// no-argument constructor.
		if (FacebookCallback_1.class == FacebookCallback_1.class)
			mono.android.TypeManager.Activate ("Facebook.XA.Callbacks.FacebookCallback`1, Facebook.XA", "", this, new java.lang.Object[] {  });
	}


	public void onCancel ()
	{
		n_onCancel ();
	}

	private native void n_onCancel ();


	public void onError (com.facebook.FacebookException error)
	{
		n_onError (error);
	}

	private native void n_onError (com.facebook.FacebookException error);


	/**
	 * The result arrives as a plain Object because the interface is implemented without a type
	 * argument.
	 */
	public void onSuccess (java.lang.Object result)
	{
		n_onSuccess (result);
	}

	private native void n_onSuccess (java.lang.Object result);

	private java.util.ArrayList refList;
	/**
	 * Objects held here stay strongly reachable for the Java collector as long as this peer is.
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
