/*
 * Stand-in for the HyprMX SDK 5.x (an ad service that is not here): loads fill at once, answering on
 * the main looper; HyprMX.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.hyprmx.android.sdk.utility;

public enum HyprMXErrors
{
	NO_FILL, DISPLAY_ERROR, AD_SIZE_NOT_SET, PLACEMENT_DOES_NOT_EXIST, SDK_NOT_INITIALIZED
}
