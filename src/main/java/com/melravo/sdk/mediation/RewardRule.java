/*
 * Pairs a list of condition strings with a Reward; getConditions returns the live list, not a
 * copy, so a caller's changes alter the rule.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward given when the conditions match.
 */
class RewardRule implements Conditional {
    private List<String> conditions = new ArrayList<>();
    private Reward reward;

    @Override
    public List<String> getConditions() {
        return conditions;
    }

    Reward getReward() {
        return reward;
    }
}
