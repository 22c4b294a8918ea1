/*
 * Stand-in for the Vungle SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Vungle.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.vungle.warren;

public final class BuildConfig
{
	public static final String VERSION_NAME = "6.8.1";
}
