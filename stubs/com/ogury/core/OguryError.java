/*
 * Stand-in for the Ogury SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Ogury.nextLoadFails, set by a test, makes the next load a no-fill (2008).
 */
package com.ogury.core;

public class OguryError extends Exception
{
	public static final int AD_NOT_AVAILABLE = 2008;
	public static final int NOT_LOADED = 2009;

	private final int errorCode;

	public OguryError (int errorCode, String message)
	{
		super (message);
		this.errorCode = errorCode;
	}

	public int getErrorCode ()
	{
		return errorCode;
	}
}
