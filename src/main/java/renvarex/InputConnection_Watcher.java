package renvarex;

/**
 * Listens to an Editable's text and span changes and hands each event to a managed watcher nested
 * in the managed input connection class. It implements TextWatcher for before, during and after
 * text edits, and SpanWatcher for spans being added, moved or removed. NoCopySpan marks it so
 * that, when attached as a span, it is not copied along with the text. All six callbacks are
 * registered once at class load and forward their arguments unchanged.
 */
public class InputConnection_Watcher
	implements
		mono.android.IGCUserPeer,
		android.text.TextWatcher,
		android.text.NoCopySpan,
		android.text.SpanWatcher
{
/** @hide */
	public static final String __md_methods;
	static {
		// Unlike the Facebook wrappers, each entry names an invoker from the Mono.Android
		// assembly, because these interfaces come from the platform.
		__md_methods = 
			"n_afterTextChanged:(Landroid/text/Editable;)V:GetAfterTextChanged_Landroid_text_Editable_Handler:Android.Text.ITextWatcherInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_beforeTextChanged:(Ljava/lang/CharSequence;III)V:GetBeforeTextChanged_Ljava_lang_CharSequence_IIIHandler:Android.Text.ITextWatcherInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_onTextChanged:(Ljava/lang/CharSequence;III)V:GetOnTextChanged_Ljava_lang_CharSequence_IIIHandler:Android.Text.ITextWatcherInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_onSpanAdded:(Landroid/text/Spannable;Ljava/lang/Object;II)V:GetOnSpanAdded_Landroid_text_Spannable_Ljava_lang_Object_IIHandler:Android.Text.ISpanWatcherInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_onSpanChanged:(Landroid/text/Spannable;Ljava/lang/Object;IIII)V:GetOnSpanChanged_Landroid_text_Spannable_Ljava_lang_Object_IIIIHandler:Android.Text.ISpanWatcherInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_onSpanRemoved:(Landroid/text/Spannable;Ljava/lang/Object;II)V:GetOnSpanRemoved_Landroid_text_Spannable_Ljava_lang_Object_IIHandler:Android.Text.ISpanWatcherInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		// Binds the native methods to their managed handlers
		mono.android.Runtime.register ("Monosyne.Platform.Android.Input.InputConnection+Watcher, Monosyne", InputConnection_Watcher.class, __md_methods);
	}


	public InputConnection_Watcher ()
	{
		super ();
		if (InputConnection_Watcher.class == InputConnection_Watcher.class)
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Input.InputConnection+Watcher, Monosyne", "", this, new java.lang.Object[] {  });
	}


	/**
	 * This overload activates the managed peer with the editable, declared as the managed
	 * IEditable type, and the Java code does not attach itself to that editable.
	 */
	public InputConnection_Watcher (android.text.Editable editable)
	{
		super ();
		if (InputConnection_Watcher.class == InputConnection_Watcher.class)
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Input.InputConnection+Watcher, Monosyne", "Android.Text.IEditable, Mono.Android", this, new java.lang.Object[] { editable });
	}


	public void afterTextChanged (android.text.Editable editable)
	{
		n_afterTextChanged (editable);
	}

	private native void n_afterTextChanged (android.text.Editable editable);


	/**
	 * Per TextWatcher, count characters starting at start are about to be replaced by after new
	 * ones. For example, start 3, count 2, after 5 replaces two characters at index 3 with five.
	 */
	public void beforeTextChanged (java.lang.CharSequence text, int start, int count, int after)
	{
		n_beforeTextChanged (text, start, count, after);
	}

	private native void n_beforeTextChanged (java.lang.CharSequence text, int start, int count, int after);


	/**
	 * Here before is the old length and count is the new length of the changed range, so the same
	 * edit arrives as start 3, before 2, count 5.
	 */
	public void onTextChanged (java.lang.CharSequence text, int start, int before, int count)
	{
		n_onTextChanged (text, start, before, count);
	}

	private native void n_onTextChanged (java.lang.CharSequence text, int start, int before, int count);


	public void onSpanAdded (android.text.Spannable spannable, java.lang.Object span, int start, int end)
	{
		n_onSpanAdded (spannable, span, start, end);
	}

	private native void n_onSpanAdded (android.text.Spannable spannable, java.lang.Object span, int start, int end);


	/**
	 * A span moved from 4..8 to 6..10 arrives as oldStart 4, oldEnd 8, newStart 6, newEnd 10.
	 */
	public void onSpanChanged (android.text.Spannable spannable, java.lang.Object span, int oldStart, int oldEnd, int newStart, int newEnd)
	{
		n_onSpanChanged (spannable, span, oldStart, oldEnd, newStart, newEnd);
	}

	private native void n_onSpanChanged (android.text.Spannable spannable, java.lang.Object span, int oldStart, int oldEnd, int newStart, int newEnd);


	public void onSpanRemoved (android.text.Spannable spannable, java.lang.Object span, int start, int end)
	{
		n_onSpanRemoved (spannable, span, start, end);
	}

	private native void n_onSpanRemoved (android.text.Spannable spannable, java.lang.Object span, int start, int end);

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
