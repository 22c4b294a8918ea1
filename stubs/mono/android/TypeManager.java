/*
 * Stand-in for the Xamarin.Android runtime's type manager (a host program that is not here).
 * With no managed runtime there is no managed peer to create: each activation is recorded.
 */
package mono.android;

import java.util.List;

public final class TypeManager
{
	/** One activation: the managed type, its constructor signature, the Java peer and the arguments. */
	public static final class Activation
	{
		public final String managedType;
		public final String signature;
		public final Object instance;
		public final Object[] args;

		Activation (String managedType, String signature, Object instance, Object[] args)
		{
			this.managedType = managedType;
			this.signature = signature;
			this.instance = instance;
			this.args = args;
		}

		@Override
		public String toString ()
		{
			return "activate " + managedType + " (" + signature + ") " + java.util.Arrays.toString (args);
		}
	}

	public static final List<Activation> activations = Runtime.record ();

	private TypeManager ()
	{
	}

	public static void Activate (String managedTypeName, String ctorSignature, Object instance, Object[] args)
	{
		activations.add (new Activation (managedTypeName, ctorSignature, instance, args));
	}
}
