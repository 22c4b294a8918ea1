/*
 * Stand-in for the ironSource SDK, demand-only mode (an ad service that is not here): loads fill at
 * once, answering on the main looper; IronSource.nextLoadFails, set by a test, makes the next load a
 * no-fill (509).
 */
package com.ironsource.sdk.mediation;

public final class BuildConfig
{
	public static final String VERSION_NAME = "7.0.3.1";
}
