/*
 * Bridges the tracking-request listener callbacks from Java to a managed .NET object. Loading the
 * class registers it and its native method table with the Mono runtime, and construction activates
 * the managed peer. Each callback then passes its arguments straight to a native method that is
 * bound to a managed handler.
 */
package mono.com.appsflyer;

public class AppsFlyerTrackingRequestListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appsflyer.AppsFlyerTrackingRequestListener
{
	/**
	 * Each newline-ended entry gives a native method name, its JNI signature, the handler getter,
	 * and the managed invoker type with its assembly. The trailing empty string only closes the
	 * concatenation.
	 */
	public static final String __md_methods =
			"n_onTrackingRequestFailure:(Ljava/lang/String;)V:GetOnTrackingRequestFailure_Ljava_lang_String_Handler:Com.Appsflyer.IAppsFlyerTrackingRequestListenerInvoker, AppsFlyerXamarinBindingAndroid\n" +
			"n_onTrackingRequestSuccess:()V:GetOnTrackingRequestSuccessHandler:Com.Appsflyer.IAppsFlyerTrackingRequestListenerInvoker, AppsFlyerXamarinBindingAndroid\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Appsflyer.IAppsFlyerTrackingRequestListenerImplementor, AppsFlyerXamarinBindingAndroid", AppsFlyerTrackingRequestListenerImplementor.class, __md_methods);
	}


	public AppsFlyerTrackingRequestListenerImplementor ()
	{
		super ();
		if (AppsFlyerTrackingRequestListenerImplementor.class == AppsFlyerTrackingRequestListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appsflyer.IAppsFlyerTrackingRequestListenerImplementor, AppsFlyerXamarinBindingAndroid", "", this, new java.lang.Object[] {  });
	}


	public void onTrackingRequestFailure (java.lang.String error)
	{
		n_onTrackingRequestFailure (error);
	}

	private native void n_onTrackingRequestFailure (java.lang.String error);


	public void onTrackingRequestSuccess ()
	{
		n_onTrackingRequestSuccess ();
	}

	private native void n_onTrackingRequestSuccess ();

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
