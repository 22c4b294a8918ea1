/*
 * Stand-in for the HyprMX SDK 5.x (an ad service that is not here): loads fill at once, answering on
 * the main looper; HyprMX.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.hyprmx.android;

public final class BuildConfig
{
	public static final String VERSION_NAME = "5.1.2";
}
