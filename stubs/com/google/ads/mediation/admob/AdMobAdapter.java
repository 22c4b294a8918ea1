/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter (an ad service that is not here): the key
 * of the network extras bundle.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
