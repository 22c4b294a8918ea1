/*
 * Forwards root view events from the dump-system root resolver into managed code. The static block
 * registers the class with the Mono runtime using the method table, and the constructor creates
 * the managed peer. The three callbacks each hand their view or list to a native method. The
 * runtime manages the list of held references through the peer interface.
 */
package mono.com.facebook.core.internal.logging.dumpsys;

public class AndroidRootResolver_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.core.internal.logging.dumpsys.AndroidRootResolver.Listener
{
	public static final String __md_methods =
			"n_onRootAdded:(Landroid/view/View;)V:GetOnRootAdded_Landroid_view_View_Handler:Com.Facebook.Core.Internal.Logging.Dumpsys.AndroidRootResolver/IListenerInvoker, Bindings.Facebook.Core.Android\n" +
			"n_onRootRemoved:(Landroid/view/View;)V:GetOnRootRemoved_Landroid_view_View_Handler:Com.Facebook.Core.Internal.Logging.Dumpsys.AndroidRootResolver/IListenerInvoker, Bindings.Facebook.Core.Android\n" +
			"n_onRootsChanged:(Ljava/util/List;)V:GetOnRootsChanged_Ljava_util_List_Handler:Com.Facebook.Core.Internal.Logging.Dumpsys.AndroidRootResolver/IListenerInvoker, Bindings.Facebook.Core.Android\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Facebook.Core.Internal.Logging.Dumpsys.AndroidRootResolver+IListenerImplementor, Bindings.Facebook.Core.Android", AndroidRootResolver_ListenerImplementor.class, __md_methods);
	}


	public AndroidRootResolver_ListenerImplementor ()
	{
		super ();
		// This compares the class literal with itself, so the condition is always true. Every
		// construction, a subclass's included, therefore activates the managed peer with no
		// constructor arguments.
		if (AndroidRootResolver_ListenerImplementor.class == AndroidRootResolver_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.Core.Internal.Logging.Dumpsys.AndroidRootResolver+IListenerImplementor, Bindings.Facebook.Core.Android", "", this, new java.lang.Object[] {  });
	}


	public void onRootAdded (android.view.View root)
	{
		n_onRootAdded (root);
	}

	private native void n_onRootAdded (android.view.View root);


	public void onRootRemoved (android.view.View root)
	{
		n_onRootRemoved (root);
	}

	private native void n_onRootRemoved (android.view.View root);


	public void onRootsChanged (java.util.List roots)
	{
		n_onRootsChanged (roots);
	}

	private native void n_onRootsChanged (java.util.List roots);

	/**
	 * The list is created only when the first reference is added, so a peer that never receives
	 * one allocates no list.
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
