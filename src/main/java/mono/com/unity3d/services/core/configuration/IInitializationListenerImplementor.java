/*
 * Passes Unity SDK initialization success and failure callbacks to a managed peer. Class loading
 * registers both native methods with mono.android.Runtime, and the constructor activates the
 * managed counterpart.
 */
package mono.com.unity3d.services.core.configuration;

public class IInitializationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.unity3d.services.core.configuration.IInitializationListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSdkInitializationFailed:(Ljava/lang/String;I)V:GetOnSdkInitializationFailed_Ljava_lang_String_IHandler:Com.Unity3d.Services.Core.Configuration.IInitializationListenerInvoker, pam_unity_adapter\n" +
			"n_onSdkInitialized:()V:GetOnSdkInitializedHandler:Com.Unity3d.Services.Core.Configuration.IInitializationListenerInvoker, pam_unity_adapter\n" +
			"";
		mono.android.Runtime.register ("Com.Unity3d.Services.Core.Configuration.IInitializationListenerImplementor, pam_unity_adapter", IInitializationListenerImplementor.class, __md_methods);
	}

	public IInitializationListenerImplementor ()
	{
		super ();
		if (getClass () == IInitializationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unity3d.Services.Core.Configuration.IInitializationListenerImplementor, pam_unity_adapter", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Both the message and the error code reach the native method unchanged.
	 */
	public void onSdkInitializationFailed (java.lang.String message, int errorCode)
	{
		n_onSdkInitializationFailed (message, errorCode);
	}

	private native void n_onSdkInitializationFailed (java.lang.String message, int errorCode);


	public void onSdkInitialized ()
	{
		n_onSdkInitialized ();
	}

	private native void n_onSdkInitialized ();

	private java.util.ArrayList refList;
	/**
	 * Objects added here stay reachable from this peer until monodroidClearReferences empties the
	 * list. The list is allocated on first use.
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
