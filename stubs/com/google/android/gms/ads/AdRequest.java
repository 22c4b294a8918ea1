/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not here): loads fill at once,
 * answering on the main looper; MobileAds.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public final Map<Class<?>, Bundle> extras;
	public final int tagForUnderAgeOfConsent;

	protected AdRequest (Map<Class<?>, Bundle> extras, int tagForUnderAgeOfConsent)
	{
		this.extras = extras;
		this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
	}

	public static class Builder
	{
		protected final Map<Class<?>, Bundle> extras = new HashMap<> ();
		protected int tagForUnderAgeOfConsent = -1;

		public Builder addNetworkExtrasBundle (Class<?> adapterClass, Bundle networkExtras)
		{
			extras.put (adapterClass, networkExtras);
			return this;
		}

		public Builder setTagForUnderAgeOfConsent (int tag)
		{
			tagForUnderAgeOfConsent = tag;
			return this;
		}

		public AdRequest build ()
		{
			return new AdRequest (extras, tagForUnderAgeOfConsent);
		}
	}
}
