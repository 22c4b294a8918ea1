/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not here): loads fill at once,
 * answering on the main looper; MobileAds.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the real interface gives the reward's type and amount.
 */
public interface RewardItem
{
}
