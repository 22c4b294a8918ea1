/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not here): loads fill at
 * once, answering on the main looper; AudienceNetworkAds.nextLoadFails, set by a test, makes the
 * next load a no-fill (1001).
 */
package com.facebook.ads;

public interface Ad
{
}
