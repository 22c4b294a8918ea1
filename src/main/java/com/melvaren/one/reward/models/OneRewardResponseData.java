/*
 * Wraps the full response and builds new typed views of its exchangeRate and config members on
 * each request, so a missing member throws JSONException at that call rather than at construction.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reward server's response: exchange rates and config.
 */
public class OneRewardResponseData
{
    private final JSONObject json;

    public OneRewardResponseData(JSONObject json)
    {
        this.json = json;
    }

    public ExchangeRateModel getExchangeRate() throws JSONException
    {
        return new ExchangeRateModel(json.getJSONObject("exchangeRate"));
    }

    public ConfigModel getConfig() throws JSONException
    {
        return new ConfigModel(json.getJSONObject("config"));
    }
}
