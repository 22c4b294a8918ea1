/*
 * Holds a rule id, its condition strings, an ordered list of waterfall strings and optional
 * serving caps. Both lists start empty and are returned live, while servingParams has no
 * initializer, so callers must allow for null.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad units to try, in order, when the conditions match.
 */
class WaterfallRule implements Conditional {
    private String ruleId;
    private List<String> conditions = new ArrayList<>();
    private List<String> waterfall = new ArrayList<>();
    private ServingParams servingParams;

    String getRuleId() {
        return ruleId;
    }

    @Override
    public List<String> getConditions() {
        return conditions;
    }

    List<String> getWaterfall() {
        return waterfall;
    }

    ServingParams getServingParams() {
        return servingParams;
    }
}
