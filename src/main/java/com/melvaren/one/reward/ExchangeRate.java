/*
 * Computes status points and reward credits for a purchase amount, using exchange-rate data read
 * through the OneReward instance given to the constructor. Each result takes the first rate band
 * whose bounds contain the amount, or the last band if none do. It multiplies that band's base
 * rate by the amount, by one plus the bonus multiplier, and by one plus the summed promotion
 * multiplier, then rounds. Reward credits are also capped by a config value, and the popup
 * listener is notified when the cap applies. isExchangeRateExpired compares expiration against a
 * clock adjusted by the server-client time difference.
 */
package com.melvaren.one.reward;

import com.melvaren.events.Event;
import com.melvaren.one.reward.models.PricePointModel;

import org.json.JSONException;

public class ExchangeRate {
	
	//TAGS
	public static final String TAG = "com.melvaren.one.reward.ExchangeRates";
	
	/**
	 * Every method reads its current data through this object, so results follow whatever response
	 * data it holds.
	 */
	private OneReward _oneReward;
	
	public ExchangeRate(OneReward apiOneReward){
		_oneReward = apiOneReward;
		
	}
	
	//checks if ExchangeRates received from server are expired
	public boolean isExchangeRateExpired(){
		boolean retVal = true;
		long currentTimeSeconds = System.currentTimeMillis()/1000;
		// Works in seconds and subtracts the stored server-client difference before comparing with
		// the expiration.
		currentTimeSeconds -= _oneReward.getServerClientTimeDiff();
		
		try {
			// Not expired only while the adjusted time is strictly before expiration. A
			// JSONException counts as expired.
			if(currentTimeSeconds < _oneReward.getOneRewardResponseData().getExchangeRate().getExpiration()){
				retVal = false;
			}
		} catch (JSONException e) {
			retVal = true;
		}
		
		return retVal;
	}
	
	private boolean isPriceInBounds(float amount, float leftBound, float rightBound){
		
		// Compares in whole cents. Adding 0.1 absorbs float error before truncation, so 19.99f,
		// whose product can be 1998.9999, becomes 1999. Both bounds are inclusive.
		int lB = (int)((leftBound*100)+0.1f);
		int rB = (int)((rightBound*100)+0.1f);
		int a = (int)((amount*100)+0.1f);
		
		if((a >= lB) && (a <= rB)){
			return true;
		}else
		{
			return false;
		}
	}
	
	/**
	 * Example: bonus 0.5 gives 1.5. A matching band rate of 10 with amount 4.99 gives 74.85. A
	 * promotion sum of 0.2 gives a boost of 1.2, so 89.82 rounds to 90. Any exception returns 0.
	 */
	public int getStatusPointsForAmount(float amount){
		int retVal = 0;
		float finalValue = 0;
		float finalBoost = 1.0f;
		float statusValue = 1.0f;
		int pricePointsAmount = 0;
		float bonusMultiplier = 0;
		float statusPointsPromoMultiplierSum = 0;
		try {
			bonusMultiplier = (float) _oneReward.getOneRewardResponseData().getExchangeRate().getStatusPoints().getBonusMultiplier() + 1.0f;
			// With an empty rate list the loop never runs, so the result is round(bonusMultiplier
			// * boost) rather than zero.
			finalValue = bonusMultiplier;
			pricePointsAmount = _oneReward.getOneRewardResponseData().getExchangeRate().getStatusPoints().getRates().size();
			
			for(int i=0;i<pricePointsAmount;i++){
				PricePointModel pricePoint = _oneReward.getOneRewardResponseData().getExchangeRate().getStatusPoints().getRates().get(i);
				// The last band catches everything else, so an amount outside every band uses the
				// last band's rate.
				if(isPriceInBounds(amount, pricePoint.getLowerBound(), pricePoint.getUpperBound()) || (i == pricePointsAmount-1)){
					statusValue = pricePoint.getBaseRate();
					finalValue = statusValue*amount*bonusMultiplier;
					break;
				}
			}
			
			statusPointsPromoMultiplierSum = _oneReward.getStatusPointsPromotionMultiplierSum() + 1.0f;
			
			finalBoost = statusPointsPromoMultiplierSum;
			
			retVal = Math.round(finalValue*finalBoost);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Uses the same calculation as getStatusPointsForAmount on the reward-credit rates and
	 * promotion sum, then applies the config cap.
	 */
	public int getRewardCreditsForAmount(float amount){
		int retVal = 0;	
		float rewardCreditsValue = 1.0f;
		float finalRewardCreditsValue = 1.0f;
		float finalBoost = 1.0f;
		int pricePointsAmount = 0;
		int statusLevel = 0;
		float bonusMultiplier = 0;
		float rewardCreditsStatusMultiplierSum = 0.0f;
		
		try {
			bonusMultiplier = (float) _oneReward.getOneRewardResponseData().getExchangeRate().getRewardCredits().getBonusMultiplier() + 1.0f;
			finalRewardCreditsValue = bonusMultiplier;
			pricePointsAmount = _oneReward.getOneRewardResponseData().getExchangeRate().getRewardCredits().getRates().size();
			for(int i=0;i<pricePointsAmount;i++){
				PricePointModel pricePoint = _oneReward.getOneRewardResponseData().getExchangeRate().getRewardCredits().getRates().get(i);
				if (isPriceInBounds(amount, pricePoint.getLowerBound(), pricePoint.getUpperBound()) || (i == pricePointsAmount-1)){
					rewardCreditsValue = pricePoint.getBaseRate();
					finalRewardCreditsValue = rewardCreditsValue*amount*bonusMultiplier;
					break;
				}
			}
			
			rewardCreditsStatusMultiplierSum = _oneReward.getRewardCreditsPromotionMultiplierSum() + 1.0f;
			
			finalBoost = rewardCreditsStatusMultiplierSum;
			
			retVal = Math.round(finalRewardCreditsValue*finalBoost);
			// Holds the reward-credits cap from config. A result equal to the cap is returned
			// without an event.
			statusLevel = _oneReward.getOneRewardResponseData().getConfig().getRewardCreditsCap();
			
			// Results above the configured cap are reduced to the cap, and the popup listener is
			// told with an event of type "OneRewardPopupEvent.rcCapped".
			if(retVal > statusLevel){
				_oneReward.onDataFromPopup.pass(new Event("OneRewardPopupEvent.rcCapped", null));
				return statusLevel;
			}
					
		} catch (Exception e1) {
			retVal = 0;
			e1.printStackTrace();
		}
		
		return retVal;
	}
}
