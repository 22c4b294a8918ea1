/*
 * Lets managed code handle uncaught Java exceptions. Registration binds n_uncaughtException to the
 * managed type through the Mono.Android invoker for Thread.UncaughtExceptionHandler. Constructors
 * activate the managed peer, the second passing another handler and a boolean. uncaughtException
 * forwards the thread and throwable unchanged. As in the other peers, refList holds references
 * until cleared.
 */
package norlator;

public class ExceptionHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		java.lang.Thread.UncaughtExceptionHandler
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_uncaughtException:(Ljava/lang/Thread;Ljava/lang/Throwable;)V:GetUncaughtException_Ljava_lang_Thread_Ljava_lang_Throwable_Handler:Java.Lang.Thread/IUncaughtExceptionHandlerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("Core.Crashes.ExceptionHandler, Core.Crashes.XA", ExceptionHandler.class, __md_methods);
	}


	public ExceptionHandler ()
	{
		super ();
		if (ExceptionHandler.class == ExceptionHandler.class) {
			mono.android.TypeManager.Activate ("Core.Crashes.ExceptionHandler, Core.Crashes.XA", "", this, new java.lang.Object[] {  });
		}
	}

	public ExceptionHandler (java.lang.Thread.UncaughtExceptionHandler handler, boolean flag)
	{
		super ();
		if (ExceptionHandler.class == ExceptionHandler.class) {
			// The signature string lists two managed parameter types separated by a colon,
			// IUncaughtExceptionHandler then System.Boolean. They match handler and flag in the
			// same order in the argument array.
			mono.android.TypeManager.Activate ("Core.Crashes.ExceptionHandler, Core.Crashes.XA", "Java.Lang.Thread+IUncaughtExceptionHandler, Mono.Android:System.Boolean, mscorlib", this, new java.lang.Object[] { handler, flag });
		}
	}


	@Override
	public void uncaughtException (java.lang.Thread thread, java.lang.Throwable throwable)
	{
		// Whatever the managed handler does with the failing thread and throwable decides what
		// follows. This method adds no handling of its own.
		n_uncaughtException (thread, throwable);
	}

	private native void n_uncaughtException (java.lang.Thread thread, java.lang.Throwable throwable);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means peers that never receive a reference never allocate a list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
