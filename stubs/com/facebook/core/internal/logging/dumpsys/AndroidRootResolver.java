/*
 * Stand-in for the Facebook Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.facebook.core.internal.logging.dumpsys;

import android.view.View;

public final class AndroidRootResolver
{
	public interface Listener
	{
		void onRootAdded (View root);

		void onRootRemoved (View root);

		void onRootsChanged (java.util.List<View> roots);
	}
}
