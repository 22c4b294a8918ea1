/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not here): loads fill at
 * once, answering on the main looper; AudienceNetworkAds.nextLoadFails, set by a test, makes the
 * next load a no-fill (1001).
 */
package com.facebook.ads;

public class AdError
{
	public static final int NO_FILL_ERROR_CODE = 1001;

	private final int errorCode;
	private final String errorMessage;

	public AdError (int errorCode, String errorMessage)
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
