/*
 * Builds a WaterfallAdProvider for one placement request by checking the request parameters
 * against the mediation instructions. createAd adds the placement name to the caller's params for
 * the duration of the call. For rewarded video it takes the reward from the first matching reward
 * rule, and for every ad type it picks the first matching waterfall rule. Each ad unit id in that
 * rule's waterfall is then resolved to a SharedAdProvider through SharedProviderRegistry. Any
 * failure is wrapped in a MediationException that carries the instructions, and is rethrown
 * unchecked.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.List;

class AdFactory {

    private final MediationInstructions instructions;
    private final ConditionEvaluator ruleMatcher;

    AdFactory(Context context, MediationInstructions instructions) {
        this.instructions = instructions;
        ruleMatcher = ConditionEvaluator.getInstance();
        new GsonBuilder().setPrettyPrinting().create();
        context.getApplicationContext();
    }

    @NonNull
    WaterfallAdProvider createAd(Activity activity, String placementName, MediationRequestParams.RequestParams requestParams, boolean ipFlag, AdType adType, AppMediationSettings settings, String requestId) {
        try {
            try {
                // The placement key is added so rule conditions can match on it. The finally block
                // removes it again, so the caller's params lose the key whether creation succeeds
                // or throws.
                requestParams.put("placement", placementName);

                Reward reward = null;
                if (adType == AdType.REWARDED_VIDEO) {
                    // Only rewarded video gets a reward, taken from the first matching reward
                    // rule; every other ad type passes a null reward on.
                    RewardRule rewardRule = (RewardRule) findMatchingRule(instructions.getRewards().getRules(), requestParams);
                    reward = rewardRule.getReward();
                }

                // Only INTERSTITIAL uses the interstitial waterfall; every other type, rewarded
                // video included, uses the rewarded one.
                WaterfallInstructions waterfallInstructions = adType == AdType.INTERSTITIAL
                        ? instructions.getInterstitial()
                        : instructions.getRewarded();
                WaterfallRule rule = (WaterfallRule) findMatchingRule(waterfallInstructions.getRules(), requestParams);

                String ruleId = String.valueOf(rule.getRuleId());
                List<String> adUnits = rule.getWaterfall();

                int count = adUnits.size();
                SharedAdProvider[] providers = new SharedAdProvider[count];
                // Providers keep the waterfall's order. An id missing from the sources map aborts
                // the whole creation rather than skipping that unit.
                for (int i = 0; i < adUnits.size(); i++) {
                    String adUnitId = adUnits.get(i);
                    AdUnit source = waterfallInstructions.getSources().get(adUnitId);
                    if (source == null) {
                        throw new MediationException(instructions, "Mediation Insturctions waterfall references an non-existing adsource named: " + adUnitId);
                    }
                    providers[i] = SharedProviderRegistry.acquireProvider(activity, ruleId, source, adType, settings);
                }

                WaterfallAdProvider result = new WaterfallAdProvider(ruleId,
                        placementName,
                        Arrays.copyOf(providers, count, SharedAdProvider[].class),
                        adType,
                        reward,
                        ipFlag,
                        rule.getServingParams(),
                        requestId
                );
                return result;
            } catch (Throwable t) {
                // The missing-source MediationException is wrapped here too, so callers see one
                // exception type tied to these instructions.
                throw new MediationException(instructions, t);
            } finally {
                requestParams.remove("placement");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the first rule whose conditions all match, so list order sets priority. With no
     * match it throws, so a rule list whose conditions never all match for some params makes
     * createAd fail for them.
     */
    private Conditional findMatchingRule(List<? extends Conditional> rules, MediationRequestParams.RequestParams requestParams) {
        try {
            for (Conditional rule : rules) {
                if (ruleMatcher.matchesAll(requestParams, rule.getConditions())) {
                    return rule;
                }
            }
            throw new MediationException(instructions, "No rule has been matched, is there a default rule?");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
