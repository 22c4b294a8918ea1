/*
 * Supplies an Android input connection whose text editing is served by a managed class. The five
 * overridden BaseInputConnection methods are registered at class load, and each returns whatever
 * its native counterpart returns. The constructor passes the view and editor mode to the base
 * class first, then activates the managed peer with the same two values, so both sides see the
 * same arguments.
 */
package renvarex;

public class InputConnection
	extends android.view.inputmethod.BaseInputConnection
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getEditable:()Landroid/text/Editable;:GetGetEditableHandler\n" +
			"n_sendKeyEvent:(Landroid/view/KeyEvent;)Z:GetSendKeyEvent_Landroid_view_KeyEvent_Handler\n" +
			"n_beginBatchEdit:()Z:GetBeginBatchEditHandler\n" +
			"n_getExtractedText:(Landroid/view/inputmethod/ExtractedTextRequest;I)Landroid/view/inputmethod/ExtractedText;:GetGetExtractedText_Landroid_view_inputmethod_ExtractedTextRequest_IHandler\n" +
			"n_endBatchEdit:()Z:GetEndBatchEditHandler\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Monosyne.Platform.Android.Input.InputConnection, Monosyne", InputConnection.class, __md_methods);
	}


	public InputConnection (android.view.View view, boolean fullEditor)
	{
		super (view, fullEditor);
		// The signature string lists the managed types of view and fullEditor, separated by a
		// colon, in the same order as the argument array.
		if (InputConnection.class == InputConnection.class)
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Input.InputConnection, Monosyne", "Android.Views.View, Mono.Android:System.Boolean, mscorlib", this, new java.lang.Object[] { view, fullEditor });
	}


	public android.text.Editable getEditable ()
	{
		return n_getEditable ();
	}

	private native android.text.Editable n_getEditable ();


	public boolean sendKeyEvent (android.view.KeyEvent event)
	{
		return n_sendKeyEvent (event);
	}

	private native boolean n_sendKeyEvent (android.view.KeyEvent event);


	/**
	 * Both beginBatchEdit and endBatchEdit are delegated to native code, so BaseInputConnection's
	 * own implementation of them is never called here.
	 */
	public boolean beginBatchEdit ()
	{
		return n_beginBatchEdit ();
	}

	private native boolean n_beginBatchEdit ();


	public android.view.inputmethod.ExtractedText getExtractedText (android.view.inputmethod.ExtractedTextRequest request, int flags)
	{
		return n_getExtractedText (request, flags);
	}

	private native android.view.inputmethod.ExtractedText n_getExtractedText (android.view.inputmethod.ExtractedTextRequest request, int flags);


	public boolean endBatchEdit ()
	{
		return n_endBatchEdit ();
	}

	private native boolean n_endBatchEdit ();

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
