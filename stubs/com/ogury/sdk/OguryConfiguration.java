/*
 * Stand-in for the Ogury SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Ogury.nextLoadFails, set by a test, makes the next load a no-fill (2008).
 */
package com.ogury.sdk;

import android.content.Context;

public class OguryConfiguration
{
	public final String assetKey;

	OguryConfiguration (String assetKey)
	{
		this.assetKey = assetKey;
	}

	public static class Builder
	{
		private final String assetKey;

		public Builder (Context context, String assetKey)
		{
			this.assetKey = assetKey;
		}

		public OguryConfiguration build ()
		{
			return new OguryConfiguration (assetKey);
		}
	}
}
