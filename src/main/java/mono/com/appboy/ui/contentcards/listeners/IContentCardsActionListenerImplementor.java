/*
 * Bridges content card click and dismiss callbacks from Java into a managed implementation. Each
 * interface method passes its arguments unchanged to a native method, which the runtime binds to
 * the handler named in the method table. Class initialization registers that table, each
 * constructor activates the matching managed object, and refList keeps Java references alive for
 * the runtime.
 */
package mono.com.appboy.ui.contentcards.listeners;

public class IContentCardsActionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.contentcards.listeners.IContentCardsActionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds four colon-separated parts: the native method name,
		// its JNI signature, the handler getter and the invoker type. A signature ending in Z
		// returns boolean and one ending in V returns nothing.
		__md_methods = 
			"n_onContentCardClicked:(Landroid/content/Context;Lcom/appboy/models/cards/Card;Lcom/appboy/ui/actions/IAction;)Z:GetOnContentCardClicked_Landroid_content_Context_Lcom_appboy_models_cards_Card_Lcom_appboy_ui_actions_IAction_Handler:Com.Appboy.UI.Contentcards.Listeners.IContentCardsActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onContentCardDismissed:(Landroid/content/Context;Lcom/appboy/models/cards/Card;)V:GetOnContentCardDismissed_Landroid_content_Context_Lcom_appboy_models_cards_Card_Handler:Com.Appboy.UI.Contentcards.Listeners.IContentCardsActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		// Runs once when the class initializes, so the native methods are bound before any
		// instance exists.
		mono.android.Runtime.register ("Com.Appboy.UI.Contentcards.Listeners.IContentCardsActionListenerImplementor, AppboyPlatform.AndroidBinding", IContentCardsActionListenerImplementor.class, __md_methods);
	}


	public IContentCardsActionListenerImplementor ()
	{
		super ();
		if (IContentCardsActionListenerImplementor.class == IContentCardsActionListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Contentcards.Listeners.IContentCardsActionListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
		}
	}


	public boolean onContentCardClicked (android.content.Context p0, com.appboy.models.cards.Card p1, com.appboy.ui.actions.IAction p2)
	{
		return n_onContentCardClicked (p0, p1, p2);
	}

	private native boolean n_onContentCardClicked (android.content.Context p0, com.appboy.models.cards.Card p1, com.appboy.ui.actions.IAction p2);


	public void onContentCardDismissed (android.content.Context p0, com.appboy.models.cards.Card p1)
	{
		n_onContentCardDismissed (p0, p1);
	}

	private native void n_onContentCardDismissed (android.content.Context p0, com.appboy.models.cards.Card p1);

	/**
	 * Stays null until the first reference is added; objects in it remain reachable while this
	 * peer holds them.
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
