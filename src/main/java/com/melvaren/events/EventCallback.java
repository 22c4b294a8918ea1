/*
 * Receiver for Event values, such as OneReward's popup data.
 */
package com.melvaren.events;

public interface EventCallback
{
    void pass(Event event);
}
