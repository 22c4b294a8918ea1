/*
 * Stand-in for the Xamarin.Android runtime's method registry (a host program that is not here).
 * register binds each n_* native of a peer's method table to a JNI trampoline (monostub.c) that calls
 * dispatch. With no managed code to run, dispatch records the call and acts as an empty managed peer:
 * where the Java superclass has a concrete method of the same name (less "n_") and descriptor, it
 * calls that one non-virtually and returns its result; else it returns the default value.
 */
package mono.android;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Runtime
{
	/** One registered native method of a peer. */
	public static final class Binding
	{
		public final String managedType;
		public final Class<?> javaClass;
		public final String name;
		public final String signature;
		public final String handler;
		MethodHandle base;
		boolean baseLooked;

		Binding (String managedType, Class<?> javaClass, String name, String signature, String handler)
		{
			this.managedType = managedType;
			this.javaClass = javaClass;
			this.name = name;
			this.signature = signature;
			this.handler = handler;
		}

		@Override
		public String toString ()
		{
			return "register " + managedType + " " + javaClass.getName () + "." + name + signature;
		}
	}

	/** One call forwarded from a peer to its managed type. */
	public static final class Call
	{
		public final String managedType;
		public final String method;
		public final Object self;
		public final Object[] args;

		Call (String managedType, String method, Object self, Object[] args)
		{
			this.managedType = managedType;
			this.method = method;
			this.self = self;
			this.args = args;
		}

		@Override
		public String toString ()
		{
			return "call " + managedType + " " + method + " " + java.util.Arrays.toString (args);
		}
	}

	/**
	 * These lists exist only in this stub, so a run can read the peers' registrations and calls;
	 * the real runtime passes them to managed code.
	 */
	public static final List<Binding> registrations = record ();
	public static final List<Call> calls = record ();
	private static final List<Binding> slots = new ArrayList<> ();

	static {
		try (InputStream in = Runtime.class.getResourceAsStream ("/libmonostub.so")) {
			// a copy per class loader: a JVM binds one library file to one loader only
			File copy = File.createTempFile ("monostub", ".so");
			copy.deleteOnExit ();
			Files.copy (in, copy.toPath (), StandardCopyOption.REPLACE_EXISTING);
			System.load (copy.getAbsolutePath ());
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError (e);
		}
	}

	private Runtime ()
	{
	}

	static <T> List<T> record ()
	{
		return Collections.synchronizedList (new ArrayList<T> ());
	}

	/** Parses the {@code n_name:descriptor:handler[:invoker]} lines and binds each native method. */
	public static void register (String managedTypeName, Class<?> javaClass, String methodTable)
	{
		for (String line : methodTable.split ("\n")) {
			String[] parts = line.split (":", 4);
			if (parts.length < 3)
				continue;
			Binding binding = new Binding (managedTypeName, javaClass, parts [0], parts [1], parts [2]);
			registrations.add (binding);
			int slot;
			synchronized (slots) {
				slot = slots.size ();
				slots.add (binding);
			}
			String params = parts [1].substring (1, parts [1].indexOf (')'));
			StringBuilder kinds = new StringBuilder ();
			for (int i = 0; i < params.length (); i++) {
				char c = params.charAt (i);
				if (c == 'L')
					i = params.indexOf (';', i);
				else if (c == '[')
					continue;
				kinds.append (c == 'I' || c == 'Z' ? c : 'L');
			}
			char returns = parts [1].charAt (parts [1].indexOf (')') + 1);
			if (bind (javaClass, parts [0], parts [1], slot, kinds.toString (), returns == 'V' || returns == 'Z' ? returns : 'L') != 0)
				throw new IllegalStateException ("cannot bind " + binding);
		}
	}

	private static native int bind (Class<?> target, String name, String signature, int slot, String kinds, char returns);

	/** Called by the trampolines: records the call and runs the superclass method where there is one. */
	static Object dispatch (int slot, Object self, Object[] args) throws Throwable
	{
		Binding binding = slots.get (slot);
		calls.add (new Call (binding.managedType, binding.name, self, args));
		MethodHandle base = baseMethod (binding);
		return base == null ? null : base.bindTo (self).invokeWithArguments (args);
	}

	private static synchronized MethodHandle baseMethod (Binding binding) throws ReflectiveOperationException
	{
		if (binding.baseLooked)
			return binding.base;
		binding.baseLooked = true;
		MethodType type = MethodType.fromMethodDescriptorString (binding.signature, binding.javaClass.getClassLoader ());
		String name = binding.name.substring (2);
		for (Class<?> c = binding.javaClass.getSuperclass (); c != null; c = c.getSuperclass ()) {
			Method m;
			try {
				m = c.getDeclaredMethod (name, type.parameterArray ());
			} catch (NoSuchMethodException e) {
				continue;
			}
			int mods = m.getModifiers ();
			if (Modifier.isAbstract (mods) || Modifier.isPrivate (mods) || Modifier.isStatic (mods) || m.getReturnType () != type.returnType ())
				return null;
			binding.base = MethodHandles.privateLookupIn (binding.javaClass, MethodHandles.lookup ())
				.findSpecial (c, name, type, binding.javaClass);
			return binding.base;
		}
		return null;
	}
}
