/*
 * Immutable value handed to an EventCallback, holding a type string, a data string and an integer
 * code.
 */
package com.melvaren.events;

/**
 * What a callback is told: the event type, its data and, for errors, a code.
 */
public class Event
{
    private final String type;
    private final String data;
    private final int code;

    public Event(String type, String data)
    {
        // Events that are not errors get code 0.
        this(type, data, 0);
    }

    public Event(String type, String data, int code)
    {
        this.type = type;
        this.data = data;
        this.code = code;
    }

    public String getType()
    {
        return type;
    }

    public String getData()
    {
        return data;
    }

    public int getCode()
    {
        return code;
    }
}
