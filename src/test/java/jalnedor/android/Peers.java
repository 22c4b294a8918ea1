/*
 * Finds the latest matching entry in Runtime.calls for the test classes in this package.
 */
package jalnedor.android;

import mono.android.Runtime;

/** Reads the runtime stand-in's record of forwarded calls. */
final class Peers
{
	private Peers ()
	{
	}

	/** The last call forwarded to that managed type's method, or null. */
	static Runtime.Call forwarded (String managedType, String method)
	{
		// Copies the record to an array and scans from the end, so the most recent call with that
		// type and method wins.
		Object[] calls = Runtime.calls.toArray ();
		for (int i = calls.length - 1; i >= 0; i--) {
			Runtime.Call call = (Runtime.Call) calls [i];
			if (call.managedType.equals (managedType) && call.method.equals (method))
				return call;
		}
		return null;
	}
}
