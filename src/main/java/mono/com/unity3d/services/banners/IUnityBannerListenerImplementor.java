/*
 * Forwards the six Unity banner listener callbacks to a managed peer through native methods.
 * Loading the class registers the native method table with mono.android.Runtime, and constructing
 * an instance activates the managed object for this exact class. Each callback hands its placement
 * id or message straight to its native counterpart, and the reference list holds Java objects for
 * the managed side until they are cleared.
 */
package mono.com.unity3d.services.banners;

public class IUnityBannerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.unity3d.services.banners.IUnityBannerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Entries are newline-terminated with colon-separated fields naming the native method, its
		// JNI signature, a handler and the managed invoker type. The list order does not have to
		// match the declaration order below.
		__md_methods = 
			"n_onUnityBannerClick:(Ljava/lang/String;)V:GetOnUnityBannerClick_Ljava_lang_String_Handler:Com.Unity3d.Services.Banners.IUnityBannerListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityBannerError:(Ljava/lang/String;)V:GetOnUnityBannerError_Ljava_lang_String_Handler:Com.Unity3d.Services.Banners.IUnityBannerListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityBannerHide:(Ljava/lang/String;)V:GetOnUnityBannerHide_Ljava_lang_String_Handler:Com.Unity3d.Services.Banners.IUnityBannerListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityBannerLoaded:(Ljava/lang/String;Landroid/view/View;)V:GetOnUnityBannerLoaded_Ljava_lang_String_Landroid_view_View_Handler:Com.Unity3d.Services.Banners.IUnityBannerListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityBannerShow:(Ljava/lang/String;)V:GetOnUnityBannerShow_Ljava_lang_String_Handler:Com.Unity3d.Services.Banners.IUnityBannerListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityBannerUnloaded:(Ljava/lang/String;)V:GetOnUnityBannerUnloaded_Ljava_lang_String_Handler:Com.Unity3d.Services.Banners.IUnityBannerListenerInvoker, pam_unity_adapter\n" +
			"";
		// Registration must bind every native method before any instance can receive a callback,
		// which static initialization guarantees.
		mono.android.Runtime.register ("Com.Unity3d.Services.Banners.IUnityBannerListenerImplementor, pam_unity_adapter", IUnityBannerListenerImplementor.class, __md_methods);
	}

	public IUnityBannerListenerImplementor ()
	{
		super ();
		// The class check keeps a subclass from activating this managed type, since the subclass
		// names its own.
		if (getClass () == IUnityBannerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unity3d.Services.Banners.IUnityBannerListenerImplementor, pam_unity_adapter", "", this, new java.lang.Object[] {  });
	}


	public void onUnityBannerClick (java.lang.String placementId)
	{
		n_onUnityBannerClick (placementId);
	}

	private native void n_onUnityBannerClick (java.lang.String placementId);


	public void onUnityBannerError (java.lang.String message)
	{
		n_onUnityBannerError (message);
	}

	private native void n_onUnityBannerError (java.lang.String message);


	public void onUnityBannerHide (java.lang.String placementId)
	{
		n_onUnityBannerHide (placementId);
	}

	private native void n_onUnityBannerHide (java.lang.String placementId);


	/**
	 * This is the only callback here that passes a View along with the placement id. Both
	 * arguments are forwarded unchanged.
	 */
	public void onUnityBannerLoaded (java.lang.String placementId, android.view.View view)
	{
		n_onUnityBannerLoaded (placementId, view);
	}

	private native void n_onUnityBannerLoaded (java.lang.String placementId, android.view.View view);


	public void onUnityBannerShow (java.lang.String placementId)
	{
		n_onUnityBannerShow (placementId);
	}

	private native void n_onUnityBannerShow (java.lang.String placementId);


	public void onUnityBannerUnloaded (java.lang.String placementId)
	{
		n_onUnityBannerUnloaded (placementId);
	}

	private native void n_onUnityBannerUnloaded (java.lang.String placementId);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily, so a peer that never holds references allocates nothing.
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
