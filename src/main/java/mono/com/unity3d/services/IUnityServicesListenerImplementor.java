/*
 * Passes the services error callback into managed code. The static block registers the
 * single-entry method table with the Mono runtime, and the constructor activates the managed peer.
 * onUnityServicesError then forwards the error kind and the message to the native method.
 */
package mono.com.unity3d.services;

public class IUnityServicesListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.unity3d.services.IUnityServicesListener
{
	/**
	 * Holds one entry, which matches the single native method declared below.
	 */
	public static final String __md_methods =
			"n_onUnityServicesError:(Lcom/unity3d/services/UnityServices$UnityServicesError;Ljava/lang/String;)V:GetOnUnityServicesError_Lcom_unity3d_services_UnityServices_UnityServicesError_Ljava_lang_String_Handler:Com.Unity3d.Services.IUnityServicesListenerInvoker, pam_unity_adapter\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Unity3d.Services.IUnityServicesListenerImplementor, pam_unity_adapter", IUnityServicesListenerImplementor.class, __md_methods);
	}


	public IUnityServicesListenerImplementor ()
	{
		super ();
		if (IUnityServicesListenerImplementor.class == IUnityServicesListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unity3d.Services.IUnityServicesListenerImplementor, pam_unity_adapter", "", this, new java.lang.Object[] {  });
	}


	public void onUnityServicesError (com.unity3d.services.UnityServices.UnityServicesError error, java.lang.String message)
	{
		n_onUnityServicesError (error, message);
	}

	private native void n_onUnityServicesError (com.unity3d.services.UnityServices.UnityServicesError error, java.lang.String message);

	/**
	 * The list is created lazily in monodroidAddReference, and objects stay in it until
	 * monodroidClearReferences is called.
	 */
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
