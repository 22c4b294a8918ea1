/*
 * Stand-in for the Appboy Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.appboy.ui.contentcards.listeners;

import android.content.Context;
import com.appboy.models.cards.Card;
import com.appboy.ui.actions.IAction;

public interface IContentCardsActionListener
{
	boolean onContentCardClicked (Context context, Card card, IAction action);

	void onContentCardDismissed (Context context, Card card);
}
