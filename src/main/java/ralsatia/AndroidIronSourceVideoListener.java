/*
 * Bridges the ads SDK's listener callbacks into a managed .NET listener. Loading the class
 * registers it with the Mono runtime under the assembly-qualified managed type name, which binds
 * the native methods. The constructor then activates the managed peer. Each of the nine interface
 * callbacks passes its arguments, unchanged and in the same order, to the matching private native
 * method, so all handling logic lives on the managed side. A lazily created list keeps alive
 * objects the managed side hands over, until they are cleared.
 */
package ralsatia;

public class AndroidIronSourceVideoListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.melravo.sdk.mediation.AdsListener,
		com.melravo.sdk.common.Proguard.Keep
{
/** @hide */
	public static final String __md_methods;
	static {
		// There are nine entries, one for each overridden callback. Each entry gives the native
		// name, its JNI signature, a handler name and, after the last colon, the managed interface
		// invoker and its assembly. These must match the native declarations below, or the
		// callbacks cannot be bound.
		__md_methods = 
			"n_onClicked:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;)V:GetOnClicked_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onClosed:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;)V:GetOnClosed_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onFailedToLoad:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;Lcom/melravo/sdk/mediation/AdError;)V:GetOnFailedToLoad_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Lcom_melravo_sdk_mediation_AdError_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onFailedToShow:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;Lcom/melravo/sdk/mediation/AdError;)V:GetOnFailedToShow_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Lcom_melravo_sdk_mediation_AdError_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onImpression:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;)V:GetOnImpression_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onLoaded:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;Ljava/lang/String;)V:GetOnLoaded_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Ljava_lang_String_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onOpened:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;)V:GetOnOpened_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onRewardedVideoCompleted:(Ljava/lang/String;Lcom/melravo/sdk/mediation/Reward;)V:GetOnRewardedVideoCompleted_Ljava_lang_String_Lcom_melravo_sdk_mediation_Reward_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"n_onStateChanged:(Ljava/lang/String;Lcom/melravo/sdk/mediation/AdType;Lcom/melravo/sdk/mediation/AdState;)V:GetOnStateChanged_Ljava_lang_String_Lcom_melravo_sdk_mediation_AdType_Lcom_melravo_sdk_mediation_AdState_Handler:Com.Melravo.Sdk.Mediation.IAdsListenerInvoker, pam_binding\n" +
			"";
		// The first argument is "managed type, assembly". The runtime resolves the managed class
		// from it and attaches the registered methods to this Java class.
		mono.android.Runtime.register ("CS.Android.Advertising.AndroidIronSourceVideoListener, CS.Android", AndroidIronSourceVideoListener.class, __md_methods);
	}

	public AndroidIronSourceVideoListener ()
	{
		super ();
		// Activation pairs this Java object with a new managed instance, using the parameterless
		// managed constructor because the signature and argument array are empty.
		if (AndroidIronSourceVideoListener.class == AndroidIronSourceVideoListener.class)
			mono.android.TypeManager.Activate ("CS.Android.Advertising.AndroidIronSourceVideoListener, CS.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The ad identifier and type are passed through without checks; null values reach the managed
	 * handler as they are.
	 */
	@Override
	public void onClicked (java.lang.String adId, com.melravo.sdk.mediation.AdType adType)
	{
		n_onClicked (adId, adType);
	}

	private native void n_onClicked (java.lang.String adId, com.melravo.sdk.mediation.AdType adType);


	@Override
	public void onClosed (java.lang.String adId, com.melravo.sdk.mediation.AdType adType)
	{
		n_onClosed (adId, adType);
	}

	private native void n_onClosed (java.lang.String adId, com.melravo.sdk.mediation.AdType adType);


	/**
	 * Failure callbacks add an AdError to the identifier and type. The managed side receives it as
	 * the third argument, in the same position as the signature in the registration string.
	 */
	@Override
	public void onFailedToLoad (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, com.melravo.sdk.mediation.AdError error)
	{
		n_onFailedToLoad (adId, adType, error);
	}

	private native void n_onFailedToLoad (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, com.melravo.sdk.mediation.AdError error);


	@Override
	public void onFailedToShow (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, com.melravo.sdk.mediation.AdError error)
	{
		n_onFailedToShow (adId, adType, error);
	}

	private native void n_onFailedToShow (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, com.melravo.sdk.mediation.AdError error);


	@Override
	public void onImpression (java.lang.String adId, com.melravo.sdk.mediation.AdType adType)
	{
		n_onImpression (adId, adType);
	}

	private native void n_onImpression (java.lang.String adId, com.melravo.sdk.mediation.AdType adType);


	/**
	 * The third string argument is passed unchanged; the shown code gives it no meaning.
	 */
	@Override
	public void onLoaded (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, java.lang.String extra)
	{
		n_onLoaded (adId, adType, extra);
	}

	private native void n_onLoaded (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, java.lang.String extra);


	@Override
	public void onOpened (java.lang.String adId, com.melravo.sdk.mediation.AdType adType)
	{
		n_onOpened (adId, adType);
	}

	private native void n_onOpened (java.lang.String adId, com.melravo.sdk.mediation.AdType adType);


	/**
	 * Unlike the other callbacks, this one takes a Reward instead of an AdType. Its JNI signature
	 * in the registration string differs to match.
	 */
	@Override
	public void onRewardedVideoCompleted (java.lang.String adId, com.melravo.sdk.mediation.Reward reward)
	{
		n_onRewardedVideoCompleted (adId, reward);
	}

	private native void n_onRewardedVideoCompleted (java.lang.String adId, com.melravo.sdk.mediation.Reward reward);


	/**
	 * State changes carry the ad's new AdState as the third argument, forwarded as the others are.
	 */
	@Override
	public void onStateChanged (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, com.melravo.sdk.mediation.AdState state)
	{
		n_onStateChanged (adId, adType, state);
	}

	private native void n_onStateChanged (java.lang.String adId, com.melravo.sdk.mediation.AdType adType, com.melravo.sdk.mediation.AdState state);

	/**
	 * Holds strong references so that objects passed through monodroidAddReference are not
	 * collected while this listener is reachable. Duplicates are kept, because it is a plain list.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing before any reference was added does nothing, because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
