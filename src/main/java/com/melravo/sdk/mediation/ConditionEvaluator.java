/*
 * Decides whether mediation request parameters satisfy a list of text conditions. matchesAll
 * passes each trimmed condition to evaluateCondition, which handles either a membership test
 * "<property> in [...]" or a three-part "<property> <operator> <value>" comparison against the
 * value stored under that property. Parse and evaluation errors surface as RuleParseException
 * rather than as false.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Logger;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

class ConditionEvaluator {

    /**
     * One shared instance; the class holds no state, so every caller uses the same evaluator.
     */
    private static ConditionEvaluator instance = new ConditionEvaluator();

    public static ConditionEvaluator getInstance() {
        return instance;
    }

    /**
     * All conditions must hold, and an empty list returns true. Because of the short-circuit &&,
     * once one condition is false the rest are not evaluated, so a later malformed condition
     * raises no error.
     */
    boolean matchesAll(MediationRequestParams.RequestParams requestParams, List<String> conditions) {
        boolean ok = true;
        for (String condition : conditions) {
            ok = ok && evaluateCondition(requestParams, condition.trim());
        }
        return ok;
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions leave without a throws clause.
     */
    @SneakyThrows
    private boolean evaluateCondition(final MediationRequestParams.RequestParams requestParams, final String condition) {
        String[] parts;

        // A blank condition counts as satisfied.
        if (condition.trim().isEmpty()) {
            return true;
        }

        parts = condition.split("\\ +");

        if (parts.length >= 3 && parts[1].trim().equals("in")) {
            // Format expect:
            // <property> in ['<value1>', '<value2>', ... '<valueN>']
            // NOT parsing the whole grammar
            String property = parts[0].trim();
            final String propertyValue = (String) requestParams.get(property);
            if (propertyValue == null) {
                return false;
            }

            // Example: "country in ['US', 'CA']" gives options "['US', 'CA']", which the replace
            // turns into "US,CA" and the split into US and CA; a country value of "CA" then
            // matches. The match is exact string equality.
            String options = condition.substring(condition.indexOf(" in") + " in ".length()).trim();
            String[] splitted = options
                    .replaceAll("'|\\[|\\]|\\ ","")
                    .trim()
                    .split(",");

            return Arrays.asList(splitted).contains(propertyValue);
        }

        // Tokens must be separated by exactly one space: with two spaces after the property the
        // operator becomes empty and fails as unknown. The value is everything after the second
        // space, so it may contain spaces itself.
        int firstSpace = condition.indexOf(" ");
        if (firstSpace == -1) {
            throw new RuleParseException("Expecting <property> <operator> <value>", condition);
        }

        String property = condition.substring(0, firstSpace);

        int secondSpace = condition.indexOf(" ", firstSpace + 1);
        if (secondSpace == -1) {
            throw new RuleParseException("Expecting <property> <operator> <value>", condition);
        }

        String operator = condition.substring(firstSpace + 1, secondSpace);

        // A missing property is logged and counts as not matching, not as a parse error.
        if (!requestParams.containsKey(property)) {
            Logger.logError("Property not found: " + property + " returning false.");
            return false;
        }

        Object propertyValue = requestParams.get(property);
        String conditionValue = condition.substring(secondSpace + 1);

        try {
            switch (operator) {
                case "eq":
                    return Double.valueOf(propertyValue.toString()).equals(Double.valueOf(conditionValue));

                // ">" and "<" compare the text lexicographically, so "10" < "9" is true; gt, lt
                // and eq parse both sides as Double, so 10 gt 9 is true.
                case ">":
                    return ((String) propertyValue).compareTo(conditionValue) > 0;

                case "<":
                    return ((String) propertyValue).compareTo(conditionValue) < 0;

                case "gt":
                    return Double.valueOf(propertyValue.toString()) > Double.valueOf(conditionValue);

                case "lt":
                    return Double.valueOf(propertyValue.toString()) < Double.valueOf(conditionValue);

                // A Boolean property is compared with the condition text read as a boolean; any
                // other value must be a String equal to the text.
                case "==":
                    return propertyValue instanceof Boolean
                            ? propertyValue == Boolean.valueOf(conditionValue)
                            : ((String) propertyValue).compareTo(conditionValue) == 0;

                default:
                    throw new RuleParseException("Unknown operator: " + operator, condition);
            }
        } catch (Throwable t) {
            throw new RuleParseException("Error evaluating: ", condition, t);
        }

    }


}
