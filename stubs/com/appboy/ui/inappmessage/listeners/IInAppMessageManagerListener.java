/*
 * Stand-in for the Appboy Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.appboy.ui.inappmessage.listeners;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;

public interface IInAppMessageManagerListener
{
	boolean onInAppMessageReceived (IInAppMessage message);

	InAppMessageOperation beforeInAppMessageDisplayed (IInAppMessage message);

	boolean onInAppMessageClicked (IInAppMessage message, InAppMessageCloser closer);

	boolean onInAppMessageButtonClicked (IInAppMessage message, MessageButton button, InAppMessageCloser closer);

	void onInAppMessageDismissed (IInAppMessage message);
}
