/*
 * Forwards Unity banner view listener events from Java to a paired managed object. A static
 * initializer registers the class and its native method table with mono.android.Runtime. The
 * constructor then activates the managed counterpart, and each listener method passes its
 * arguments unchanged to a matching native method.
 */
package mono.com.unity3d.services.banners;

public class BannerView_IListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.unity3d.services.banners.BannerView.IListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry has colon-separated fields: the native method name, its
		// JNI signature, a handler name and the managed invoker type. The final empty string adds
		// nothing.
		__md_methods = 
			"n_onBannerClick:(Lcom/unity3d/services/banners/BannerView;)V:GetOnBannerClick_Lcom_unity3d_services_banners_BannerView_Handler:Com.Unity3d.Services.Banners.BannerView/IListenerInvoker, pam_unity_adapter\n" +
			"n_onBannerFailedToLoad:(Lcom/unity3d/services/banners/BannerView;Lcom/unity3d/services/banners/BannerErrorInfo;)V:GetOnBannerFailedToLoad_Lcom_unity3d_services_banners_BannerView_Lcom_unity3d_services_banners_BannerErrorInfo_Handler:Com.Unity3d.Services.Banners.BannerView/IListenerInvoker, pam_unity_adapter\n" +
			"n_onBannerLeftApplication:(Lcom/unity3d/services/banners/BannerView;)V:GetOnBannerLeftApplication_Lcom_unity3d_services_banners_BannerView_Handler:Com.Unity3d.Services.Banners.BannerView/IListenerInvoker, pam_unity_adapter\n" +
			"n_onBannerLoaded:(Lcom/unity3d/services/banners/BannerView;)V:GetOnBannerLoaded_Lcom_unity3d_services_banners_BannerView_Handler:Com.Unity3d.Services.Banners.BannerView/IListenerInvoker, pam_unity_adapter\n" +
			"";
		// This runs at class initialization, before any instance exists, so the native methods are
		// bound before any listener callback can reach them.
		mono.android.Runtime.register ("Com.Unity3d.Services.Banners.BannerView+IListenerImplementor, pam_unity_adapter", BannerView_IListenerImplementor.class, __md_methods);
	}

	public BannerView_IListenerImplementor ()
	{
		super ();
		// Activation happens only for this exact class, so a subclass skips it here and can
		// activate its own managed type from its own constructor.
		if (getClass () == BannerView_IListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unity3d.Services.Banners.BannerView+IListenerImplementor, pam_unity_adapter", "", this, new java.lang.Object[] {  });
	}


	public void onBannerClick (com.unity3d.services.banners.BannerView view)
	{
		n_onBannerClick (view);
	}

	private native void n_onBannerClick (com.unity3d.services.banners.BannerView view);


	public void onBannerFailedToLoad (com.unity3d.services.banners.BannerView view, com.unity3d.services.banners.BannerErrorInfo errorInfo)
	{
		n_onBannerFailedToLoad (view, errorInfo);
	}

	private native void n_onBannerFailedToLoad (com.unity3d.services.banners.BannerView view, com.unity3d.services.banners.BannerErrorInfo errorInfo);


	public void onBannerLeftApplication (com.unity3d.services.banners.BannerView view)
	{
		n_onBannerLeftApplication (view);
	}

	private native void n_onBannerLeftApplication (com.unity3d.services.banners.BannerView view);


	public void onBannerLoaded (com.unity3d.services.banners.BannerView view)
	{
		n_onBannerLoaded (view);
	}

	private native void n_onBannerLoaded (com.unity3d.services.banners.BannerView view);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use and keeps duplicates. Added objects stay strongly reachable
	 * from this peer until monodroidClearReferences empties the list.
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
