/*
 * Package-private, so only types inside the mediation package implement it.
 */
package com.melravo.sdk.mediation;

import java.util.List;

/**
 * A rule that applies when all its conditions match.
 */
interface Conditional {
    List<String> getConditions();
}
