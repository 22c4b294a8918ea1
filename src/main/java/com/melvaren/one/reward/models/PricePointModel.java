/*
 * Parses one price band eagerly; all three values are required, so a missing one makes the
 * constructor throw.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One price band [lowerBound, upperBound], in currency units, with its points per unit.
 */
public class PricePointModel
{
    private final float lowerBound;
    private final float upperBound;
    private final float baseRate;

    public PricePointModel(JSONObject json) throws JSONException
    {
        lowerBound = (float) json.getDouble("lowerBound");
        upperBound = (float) json.getDouble("upperBound");
        // Each value is read as a double and narrowed to a float, so 0.1, for example, is stored
        // as its nearest float value.
        baseRate = (float) json.getDouble("baseRate");
    }

    public float getLowerBound()
    {
        return lowerBound;
    }

    public float getUpperBound()
    {
        return upperBound;
    }

    public float getBaseRate()
    {
        return baseRate;
    }
}
