/*
 * Relays the four ad lifecycle callbacks (ready, start, finish and error) into a managed listener.
 * Class loading registers the native method table with the Mono runtime, and construction
 * activates the managed peer. Every callback passes its placement id, state or error unchanged to
 * a native method that is bound to a managed handler.
 */
package mono.com.unity3d.ads;

public class IUnityAdsListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.unity3d.ads.IUnityAdsListener
{
	/**
	 * The JNI signatures spell nested types with a dollar sign, as in UnityAds$FinishState,
	 * because that is how JNI names inner classes.
	 */
	public static final String __md_methods =
			"n_onUnityAdsError:(Lcom/unity3d/ads/UnityAds$UnityAdsError;Ljava/lang/String;)V:GetOnUnityAdsError_Lcom_unity3d_ads_UnityAds_UnityAdsError_Ljava_lang_String_Handler:Com.Unity3d.Ads.IUnityAdsListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityAdsFinish:(Ljava/lang/String;Lcom/unity3d/ads/UnityAds$FinishState;)V:GetOnUnityAdsFinish_Ljava_lang_String_Lcom_unity3d_ads_UnityAds_FinishState_Handler:Com.Unity3d.Ads.IUnityAdsListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityAdsReady:(Ljava/lang/String;)V:GetOnUnityAdsReady_Ljava_lang_String_Handler:Com.Unity3d.Ads.IUnityAdsListenerInvoker, pam_unity_adapter\n" +
			"n_onUnityAdsStart:(Ljava/lang/String;)V:GetOnUnityAdsStart_Ljava_lang_String_Handler:Com.Unity3d.Ads.IUnityAdsListenerInvoker, pam_unity_adapter\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Unity3d.Ads.IUnityAdsListenerImplementor, pam_unity_adapter", IUnityAdsListenerImplementor.class, __md_methods);
	}


	public IUnityAdsListenerImplementor ()
	{
		super ();
		if (IUnityAdsListenerImplementor.class == IUnityAdsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unity3d.Ads.IUnityAdsListenerImplementor, pam_unity_adapter", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The error kind and the message cross in one native call, so the managed handler receives
	 * both together.
	 */
	public void onUnityAdsError (com.unity3d.ads.UnityAds.UnityAdsError error, java.lang.String message)
	{
		n_onUnityAdsError (error, message);
	}

	private native void n_onUnityAdsError (com.unity3d.ads.UnityAds.UnityAdsError error, java.lang.String message);


	public void onUnityAdsFinish (java.lang.String placementId, com.unity3d.ads.UnityAds.FinishState finishState)
	{
		n_onUnityAdsFinish (placementId, finishState);
	}

	private native void n_onUnityAdsFinish (java.lang.String placementId, com.unity3d.ads.UnityAds.FinishState finishState);


	public void onUnityAdsReady (java.lang.String placementId)
	{
		n_onUnityAdsReady (placementId);
	}

	private native void n_onUnityAdsReady (java.lang.String placementId);


	public void onUnityAdsStart (java.lang.String placementId)
	{
		n_onUnityAdsStart (placementId);
	}

	private native void n_onUnityAdsStart (java.lang.String placementId);

	private java.util.ArrayList refList;
	/**
	 * The object is added even if it is already present, so a duplicate is held twice until the
	 * list is cleared.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list allocated for later additions. If nothing has been added yet,
		// this does nothing.
		if (refList != null)
			refList.clear ();
	}
}
