/*
 * Bridges feed card clicks from Java into a managed implementation. onFeedCardClicked forwards the
 * context, card and action to a native method bound at class initialization and returns the
 * boolean that the managed handler produces. Construction activates the managed counterpart.
 */
package mono.com.appboy.ui.feed.listeners;

public class IFeedClickActionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.feed.listeners.IFeedClickActionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// There is a single entry, so only the native click method is bound, and its signature
		// returns boolean (Z).
		__md_methods = 
			"n_onFeedCardClicked:(Landroid/content/Context;Lcom/appboy/models/cards/Card;Lcom/appboy/ui/actions/IAction;)Z:GetOnFeedCardClicked_Landroid_content_Context_Lcom_appboy_models_cards_Card_Lcom_appboy_ui_actions_IAction_Handler:Com.Appboy.UI.Feed.Listeners.IFeedClickActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Appboy.UI.Feed.Listeners.IFeedClickActionListenerImplementor, AppboyPlatform.AndroidBinding", IFeedClickActionListenerImplementor.class, __md_methods);
	}


	public IFeedClickActionListenerImplementor ()
	{
		super ();
		if (IFeedClickActionListenerImplementor.class == IFeedClickActionListenerImplementor.class) {
			// Activates the managed object with an empty constructor signature and no arguments.
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Feed.Listeners.IFeedClickActionListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
		}
	}


	public boolean onFeedCardClicked (android.content.Context p0, com.appboy.models.cards.Card p1, com.appboy.ui.actions.IAction p2)
	{
		return n_onFeedCardClicked (p0, p1, p2);
	}

	private native boolean n_onFeedCardClicked (android.content.Context p0, com.appboy.models.cards.Card p1, com.appboy.ui.actions.IAction p2);

	private java.util.ArrayList refList;
	/**
	 * Creates the list lazily on first use; duplicates are kept, since ArrayList allows them.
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
