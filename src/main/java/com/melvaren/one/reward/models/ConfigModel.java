/*
 * Read-only view over the config object; the reward-credits cap is read when it is asked for and
 * throws if absent.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModel
{
    private final JSONObject json;

    public ConfigModel(JSONObject json)
    {
        this.json = json;
    }

    public int getRewardCreditsCap() throws JSONException
    {
        return json.getInt("rewardCreditsCap");
    }
}
