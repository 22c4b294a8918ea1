/*
 * Stand-in for the ironSource SDK, demand-only mode (an ad service that is not here): loads fill at
 * once, answering on the main looper; IronSource.nextLoadFails, set by a test, makes the next load a
 * no-fill (509).
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
	private final int errorCode;
	private final String errorMessage;

	public IronSourceError (int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode ()
	{
		return errorCode;
	}

	public String getErrorMessage ()
	{
		return errorMessage;
	}
}
