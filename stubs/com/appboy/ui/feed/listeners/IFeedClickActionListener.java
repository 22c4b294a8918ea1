/*
 * Stand-in for the Appboy Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.appboy.ui.feed.listeners;

import android.content.Context;
import com.appboy.models.cards.Card;
import com.appboy.ui.actions.IAction;

public interface IFeedClickActionListener
{
	boolean onFeedCardClicked (Context context, Card card, IAction action);
}
