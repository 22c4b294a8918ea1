/*
 * Stand-in for the Vungle SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Vungle.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.vungle.warren.error;

public class VungleException extends Exception
{
	public static final int NO_SERVE = 1;
	public static final int AD_UNABLE_TO_PLAY = 10;

	private final int exceptionCode;

	public VungleException (int exceptionCode, String message)
	{
		super (message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode ()
	{
		return exceptionCode;
	}
}
