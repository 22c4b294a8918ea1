/*
 * Forwards connectivity changes from the Unity services listener to a managed peer through two
 * argument-free native methods. Loading the class registers them with mono.android.Runtime before
 * any instance can exist.
 */
package mono.com.unity3d.services.core.connectivity;

public class IConnectivityListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.unity3d.services.core.connectivity.IConnectivityListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnected:()V:GetOnConnectedHandler:Com.Unity3d.Services.Core.Connectivity.IConnectivityListenerInvoker, pam_unity_adapter\n" +
			"n_onDisconnected:()V:GetOnDisconnectedHandler:Com.Unity3d.Services.Core.Connectivity.IConnectivityListenerInvoker, pam_unity_adapter\n" +
			"";
		mono.android.Runtime.register ("Com.Unity3d.Services.Core.Connectivity.IConnectivityListenerImplementor, pam_unity_adapter", IConnectivityListenerImplementor.class, __md_methods);
	}

	public IConnectivityListenerImplementor ()
	{
		super ();
		// Activation is limited to this exact class, so subclasses activate their own managed
		// types.
		if (getClass () == IConnectivityListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unity3d.Services.Core.Connectivity.IConnectivityListenerImplementor, pam_unity_adapter", "", this, new java.lang.Object[] {  });
	}


	public void onConnected ()
	{
		n_onConnected ();
	}

	private native void n_onConnected ();


	public void onDisconnected ()
	{
		n_onDisconnected ();
	}

	private native void n_onDisconnected ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list allocated for reuse. If nothing was ever added, the list is still
	 * null and the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
