/*
 * Stand-in for the Appboy Android SDK (an outside service that is not here):
 * only the types that the app's peers implement or pass on.
 */
package com.appboy.models;

public interface IInAppMessage
{
}
