/*
 * Supplies GLSurfaceView with EGL contexts whose creation and teardown are done in managed code.
 * The static block registers two native methods, each tied to the Mono.Android invoker for the
 * EGLContextFactory interface. createContext and destroyContext only forward their EGL arguments
 * to those natives. Either constructor activates the managed peer, the second also passing an int.
 * refList keeps added objects reachable until cleared.
 */
package evrevia;

public class EglContextFactory
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.opengl.GLSurfaceView.EGLContextFactory
{
	public static final String __md_methods;
	static {
		// Interface methods carry a fourth colon-separated field naming the invoker type. The two
		// entries each end with a newline, and the list closes with an empty string.
		__md_methods = 
			"n_createContext:(Ljavax/microedition/khronos/egl/EGL10;Ljavax/microedition/khronos/egl/EGLDisplay;Ljavax/microedition/khronos/egl/EGLConfig;)Ljavax/microedition/khronos/egl/EGLContext;:GetCreateContext_Ljavax_microedition_khronos_egl_EGL10_Ljavax_microedition_khronos_egl_EGLDisplay_Ljavax_microedition_khronos_egl_EGLConfig_Handler:Android.Opengl.GLSurfaceView/IEGLContextFactoryInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_destroyContext:(Ljavax/microedition/khronos/egl/EGL10;Ljavax/microedition/khronos/egl/EGLDisplay;Ljavax/microedition/khronos/egl/EGLContext;)V:GetDestroyContext_Ljavax_microedition_khronos_egl_EGL10_Ljavax_microedition_khronos_egl_EGLDisplay_Ljavax_microedition_khronos_egl_EGLContext_Handler:Android.Opengl.GLSurfaceView/IEGLContextFactoryInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("Monosyne.Platform.Android.EglContextFactory, Monosyne", EglContextFactory.class, __md_methods);
	}


	public EglContextFactory ()
	{
		super ();
		if (EglContextFactory.class == EglContextFactory.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.EglContextFactory, Monosyne", "", this, new java.lang.Object[] {  });
		}
	}

	public EglContextFactory (int value)
	{
		super ();
		if (EglContextFactory.class == EglContextFactory.class) {
			// The type string "System.Int32, mscorlib" makes Activate use the managed constructor
			// taking one 32-bit int, with value in the matching array slot.
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.EglContextFactory, Monosyne", "System.Int32, mscorlib", this, new java.lang.Object[] { value });
		}
	}


	@Override
	public javax.microedition.khronos.egl.EGLContext createContext (javax.microedition.khronos.egl.EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLConfig config)
	{
		// Returns whatever EGLContext the managed side builds for this display and config;
		// GLSurfaceView renders with it.
		return n_createContext (egl, display, config);
	}

	private native javax.microedition.khronos.egl.EGLContext n_createContext (javax.microedition.khronos.egl.EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLConfig config);


	@Override
	public void destroyContext (javax.microedition.khronos.egl.EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLContext context)
	{
		// GLSurfaceView calls this on teardown with the context it got from createContext.
		n_destroyContext (egl, display, context);
	}

	private native void n_destroyContext (javax.microedition.khronos.egl.EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLContext context);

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
