/*
 * Lazy view over the exchangeRate JSON: each getter reads its key only when called, so a missing
 * key throws at that point, and each rate getter builds a new RatesModel.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's exchange rates: their expiration (server time, in seconds), the status-point table
 * and the reward-credit table.
 */
public class ExchangeRateModel
{
    private final JSONObject json;

    public ExchangeRateModel(JSONObject json)
    {
        this.json = json;
    }

    /**
     * Server time in seconds can be compared with the device clock less OneReward's time
     * difference.
     */
    public long getExpiration() throws JSONException
    {
        return json.getLong("expiration");
    }

    public RatesModel getStatusPoints() throws JSONException
    {
        return new RatesModel(json.getJSONObject("statusPoints"));
    }

    public RatesModel getRewardCredits() throws JSONException
    {
        return new RatesModel(json.getJSONObject("rewardCredits"));
    }
}
