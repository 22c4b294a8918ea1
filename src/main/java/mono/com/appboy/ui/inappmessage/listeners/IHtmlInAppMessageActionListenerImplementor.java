/*
 * Bridges the four callbacks of an HTML in-app message action listener from Java into managed
 * code. Every callback takes the message, a string and a Bundle and hands all three unchanged to a
 * native method, and the runtime resolves those natives through the table registered at class
 * initialization. Three callbacks return the managed handler's boolean result, while the close
 * callback returns nothing. Construction activates the managed peer, and refList holds references
 * for the runtime.
 */
package mono.com.appboy.ui.inappmessage.listeners;

public class IHtmlInAppMessageActionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.inappmessage.listeners.IHtmlInAppMessageActionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// There are four entries, one per native method, in the same order as the declarations
		// below. Each lists the name, JNI signature, handler getter and invoker type, and the
		// empty string only closes the concatenation.
		__md_methods = 
			"n_onCloseClicked:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)V:GetOnCloseClicked_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onCustomEventFired:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)Z:GetOnCustomEventFired_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onNewsfeedClicked:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)Z:GetOnNewsfeedClicked_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onOtherUrlAction:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)Z:GetOnOtherUrlAction_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerImplementor, AppboyPlatform.AndroidBinding", IHtmlInAppMessageActionListenerImplementor.class, __md_methods);
	}


	public IHtmlInAppMessageActionListenerImplementor ()
	{
		super ();
		if (IHtmlInAppMessageActionListenerImplementor.class == IHtmlInAppMessageActionListenerImplementor.class) {
			// Binds this new Java instance to a managed instance created through the parameterless
			// constructor.
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
		}
	}


	public void onCloseClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		// The void signature (V) means nothing comes back from the managed handler.
		n_onCloseClicked (p0, p1, p2);
	}

	private native void n_onCloseClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);


	public boolean onCustomEventFired (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		// The boolean comes straight from the managed handler; this method adds no logic of its
		// own.
		return n_onCustomEventFired (p0, p1, p2);
	}

	private native boolean n_onCustomEventFired (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);


	public boolean onNewsfeedClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		return n_onNewsfeedClicked (p0, p1, p2);
	}

	private native boolean n_onNewsfeedClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);


	public boolean onOtherUrlAction (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		return n_onOtherUrlAction (p0, p1, p2);
	}

	private native boolean n_onOtherUrlAction (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);

	private java.util.ArrayList refList;
	/**
	 * Adds obj to a lazily created list; until the first call refList is null and
	 * monodroidClearReferences does nothing.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, so later adds reuse the same ArrayList.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
