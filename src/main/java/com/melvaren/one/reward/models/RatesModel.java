/*
 * Lazy view over a rates table: the bonus multiplier is read on every call, and getRates parses
 * the bands into a new list each time it is called.
 */
package com.melvaren.one.reward.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table of price bands with the bonus multiplier that applies to all of them.
 */
public class RatesModel
{
    private final JSONObject json;

    public RatesModel(JSONObject json)
    {
        this.json = json;
    }

    public double getBonusMultiplier() throws JSONException
    {
        return json.getDouble("bonusMultiplier");
    }

    public List<PricePointModel> getRates() throws JSONException
    {
        JSONArray array = json.getJSONArray("rates");
        // The bands keep the server's order, and one malformed band makes the whole call throw.
        List<PricePointModel> rates = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++)
        {
            rates.add(new PricePointModel(array.getJSONObject(i)));
        }
        return rates;
    }
}
