/*
 * Stand-in for the Ogury SDK (an ad service that is not here): loads fill at once, answering on the
 * main looper; Ogury.nextLoadFails, set by a test, makes the next load a no-fill (2008).
 */
package com.ogury.ed;

/**
 * Empty here; the real class carries the reward's name and value.
 */
public class OguryReward
{
}
