/*
 * Stand-in for the Facebook Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.facebook;

public interface FacebookCallback<RESULT>
{
	void onSuccess (RESULT result);

	void onCancel ();

	void onError (FacebookException error);
}
