/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not here): loads fill at once,
 * answering on the main looper; MobileAds.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import java.util.Map;

public class PublisherAdRequest extends AdRequest
{
	PublisherAdRequest (Map<Class<?>, Bundle> extras, int tagForUnderAgeOfConsent)
	{
		super (extras, tagForUnderAgeOfConsent);
	}

	public static class Builder extends AdRequest.Builder
	{
		@Override
		public Builder addNetworkExtrasBundle (Class<?> adapterClass, Bundle networkExtras)
		{
			super.addNetworkExtrasBundle (adapterClass, networkExtras);
			return this;
		}

		@Override
		public Builder setTagForUnderAgeOfConsent (int tag)
		{
			super.setTagForUnderAgeOfConsent (tag);
			return this;
		}

		@Override
		public PublisherAdRequest build ()
		{
			return new PublisherAdRequest (extras, tagForUnderAgeOfConsent);
		}
	}
}
