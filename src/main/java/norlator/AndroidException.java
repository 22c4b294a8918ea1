/*
 * Defines an exception whose Java peer forwards to a managed type. Each of the three constructors
 * passes its argument both to java.lang.Exception and to the managed constructor selected by its
 * type string. getMessage is answered by native code. refList keeps objects added from the runtime
 * reachable until cleared.
 */
package norlator;

public class AndroidException
	extends java.lang.Exception
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getMessage:()Ljava/lang/String;:GetGetMessageHandler\n" +
			"";
		mono.android.Runtime.register ("Core.Crashes.AndroidException, Core.Crashes.XA", AndroidException.class, __md_methods);
	}


	public AndroidException ()
	{
		super ();
		if (AndroidException.class == AndroidException.class) {
			mono.android.TypeManager.Activate ("Core.Crashes.AndroidException, Core.Crashes.XA", "", this, new java.lang.Object[] {  });
		}
	}


	public AndroidException (java.lang.String message)
	{
		super (message);
		if (AndroidException.class == AndroidException.class) {
			// The message reaches both the Java superclass and the managed peer.
			mono.android.TypeManager.Activate ("Core.Crashes.AndroidException, Core.Crashes.XA", "System.String, mscorlib", this, new java.lang.Object[] { message });
		}
	}


	public AndroidException (java.lang.Throwable cause)
	{
		super (cause);
		if (AndroidException.class == AndroidException.class) {
			// The managed type Java.Lang.Throwable picks the peer constructor that accepts a
			// cause, mirroring super(cause).
			mono.android.TypeManager.Activate ("Core.Crashes.AndroidException, Core.Crashes.XA", "Java.Lang.Throwable, Mono.Android", this, new java.lang.Object[] { cause });
		}
	}


	@Override
	public java.lang.String getMessage ()
	{
		// Overrides Throwable.getMessage. Java code reading the message, including toString and
		// stack-trace output, therefore gets the managed string instead of the one stored by
		// super(message).
		return n_getMessage ();
	}

	private native java.lang.String n_getMessage ();

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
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
