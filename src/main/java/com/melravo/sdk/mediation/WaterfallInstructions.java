/*
 * Holds a list of waterfall rules and a map from string key to AdUnit; both start empty, and the
 * getters return the live collections, not copies.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of one ad type and the ad units they name.
 */
class WaterfallInstructions {
    private List<WaterfallRule> rules = new ArrayList<>();
    private Map<String, AdUnit> sources = new HashMap<>();

    List<WaterfallRule> getRules() {
        return rules;
    }

    Map<String, AdUnit> getSources() {
        return sources;
    }
}
