/*
 * Wraps one reward-server JSON response and computes the clock offset and the promotion multiplier
 * sums once, at construction, so that later reads are plain field gets. The exchange-rate and
 * config views are built on demand by OneRewardResponseData.
 */
package com.melvaren.one.reward;

import com.melvaren.events.EventCallback;
import com.melvaren.one.reward.models.OneRewardResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side holder of the reward server's latest response: its data, the difference between
 * this device's clock and the server's ("serverTime", seconds), and the sums of the active
 * promotions' multipliers ("promotions"). Popup events go to onDataFromPopup.
 */
public class OneReward
{
    /**
     * Public field with no default value; it stays null until it is assigned.
     */
    public EventCallback onDataFromPopup;

    private final OneRewardResponseData responseData;
    private final long serverClientTimeDiff;
    private float statusPointsPromotionMultiplierSum;
    private float rewardCreditsPromotionMultiplierSum;

    public OneReward(JSONObject response) throws JSONException
    {
        responseData = new OneRewardResponseData(response);
        // Integer division truncates milliseconds to seconds: with a device time of 1,000,005,500
        // ms and a serverTime of 1,000,000, the result is 1,000,005 − 1,000,000 = 5, meaning the
        // device is ahead. A missing serverTime throws.
        serverClientTimeDiff = System.currentTimeMillis() / 1000 - response.getLong("serverTime");
        JSONArray promotions = response.optJSONArray("promotions");
        // A missing promotions array leaves both sums at 0, and a promotion without a multiplier
        // adds 0, so two promotions of 1.5 and 2 sum to 3.5.
        for (int i = 0; promotions != null && i < promotions.length(); i++)
        {
            JSONObject promotion = promotions.getJSONObject(i);
            statusPointsPromotionMultiplierSum += (float) promotion.optDouble("statusPointsMultiplier", 0);
            rewardCreditsPromotionMultiplierSum += (float) promotion.optDouble("rewardCreditsMultiplier", 0);
        }
    }

    /** This device's clock less the server's, in seconds. */
    public long getServerClientTimeDiff()
    {
        return serverClientTimeDiff;
    }

    public OneRewardResponseData getOneRewardResponseData()
    {
        return responseData;
    }

    public float getStatusPointsPromotionMultiplierSum()
    {
        return statusPointsPromotionMultiplierSum;
    }

    public float getRewardCreditsPromotionMultiplierSum()
    {
        return rewardCreditsPromotionMultiplierSum;
    }
}
