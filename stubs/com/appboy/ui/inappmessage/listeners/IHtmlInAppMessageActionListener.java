/*
 * Stand-in for the Appboy Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.appboy.ui.inappmessage.listeners;

import android.os.Bundle;
import com.appboy.models.IInAppMessage;

public interface IHtmlInAppMessageActionListener
{
	void onCloseClicked (IInAppMessage message, String url, Bundle queryBundle);

	boolean onNewsfeedClicked (IInAppMessage message, String url, Bundle queryBundle);

	boolean onCustomEventFired (IInAppMessage message, String url, Bundle queryBundle);

	boolean onOtherUrlAction (IInAppMessage message, String url, Bundle queryBundle);
}
