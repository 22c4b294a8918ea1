/*
 * Bridges the five in-app message manager callbacks from Java into managed code. Each public
 * method forwards its arguments unchanged to a private native method, and the runtime binds those
 * natives to the managed handlers listed in the table registered at class load.
 * beforeInAppMessageDisplayed returns an InAppMessageOperation, onInAppMessageDismissed returns
 * nothing, and the other three return booleans, all taken as-is from the managed side.
 * Construction activates the managed peer.
 */
package mono.com.appboy.ui.inappmessage.listeners;

public class IInAppMessageManagerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signatures in these entries must match the native declarations below. For
		// example, the first takes an IInAppMessage and returns an InAppMessageOperation object
		// (L...;), while Z marks boolean results and V marks the void dismissal.
		__md_methods = 
			"n_beforeInAppMessageDisplayed:(Lcom/appboy/models/IInAppMessage;)Lcom/appboy/ui/inappmessage/InAppMessageOperation;:GetBeforeInAppMessageDisplayed_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageButtonClicked:(Lcom/appboy/models/IInAppMessage;Lcom/appboy/models/MessageButton;Lcom/appboy/ui/inappmessage/InAppMessageCloser;)Z:GetOnInAppMessageButtonClicked_Lcom_appboy_models_IInAppMessage_Lcom_appboy_models_MessageButton_Lcom_appboy_ui_inappmessage_InAppMessageCloser_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageClicked:(Lcom/appboy/models/IInAppMessage;Lcom/appboy/ui/inappmessage/InAppMessageCloser;)Z:GetOnInAppMessageClicked_Lcom_appboy_models_IInAppMessage_Lcom_appboy_ui_inappmessage_InAppMessageCloser_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageDismissed:(Lcom/appboy/models/IInAppMessage;)V:GetOnInAppMessageDismissed_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageReceived:(Lcom/appboy/models/IInAppMessage;)Z:GetOnInAppMessageReceived_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		// Registers the managed type name with this class and its method table; this runs once,
		// before the first constructor or native call.
		mono.android.Runtime.register ("Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerImplementor, AppboyPlatform.AndroidBinding", IInAppMessageManagerListenerImplementor.class, __md_methods);
	}


	public IInAppMessageManagerListenerImplementor ()
	{
		super ();
		if (IInAppMessageManagerListenerImplementor.class == IInAppMessageManagerListenerImplementor.class) {
			// Ties this Java object to a new managed object built with no constructor arguments.
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
		}
	}


	public com.appboy.ui.inappmessage.InAppMessageOperation beforeInAppMessageDisplayed (com.appboy.models.IInAppMessage p0)
	{
		// Returns the operation object produced by the managed handler; this wrapper neither
		// checks nor replaces it.
		return n_beforeInAppMessageDisplayed (p0);
	}

	private native com.appboy.ui.inappmessage.InAppMessageOperation n_beforeInAppMessageDisplayed (com.appboy.models.IInAppMessage p0);


	public boolean onInAppMessageButtonClicked (com.appboy.models.IInAppMessage p0, com.appboy.models.MessageButton p1, com.appboy.ui.inappmessage.InAppMessageCloser p2)
	{
		// The message, the clicked button and the closer go through together, so the managed
		// handler sees all three in one call.
		return n_onInAppMessageButtonClicked (p0, p1, p2);
	}

	private native boolean n_onInAppMessageButtonClicked (com.appboy.models.IInAppMessage p0, com.appboy.models.MessageButton p1, com.appboy.ui.inappmessage.InAppMessageCloser p2);


	public boolean onInAppMessageClicked (com.appboy.models.IInAppMessage p0, com.appboy.ui.inappmessage.InAppMessageCloser p1)
	{
		// Same forwarding as the button callback, but without a MessageButton argument.
		return n_onInAppMessageClicked (p0, p1);
	}

	private native boolean n_onInAppMessageClicked (com.appboy.models.IInAppMessage p0, com.appboy.ui.inappmessage.InAppMessageCloser p1);


	public void onInAppMessageDismissed (com.appboy.models.IInAppMessage p0)
	{
		n_onInAppMessageDismissed (p0);
	}

	private native void n_onInAppMessageDismissed (com.appboy.models.IInAppMessage p0);


	public boolean onInAppMessageReceived (com.appboy.models.IInAppMessage p0)
	{
		return n_onInAppMessageReceived (p0);
	}

	private native boolean n_onInAppMessageReceived (com.appboy.models.IInAppMessage p0);

	/**
	 * Holds Java references on behalf of the runtime and stays null until monodroidAddReference
	 * first runs.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing leaves the list allocated, and calling this before any add does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
