/*
 * Keeps a map from placement key to load state, guarded by the object's monitor: setState records
 * a state and wakes every waiter, and each waiter rechecks its own key on the same monitor.
 */
package com.melravo.sdk.providers.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The load state of each placement, by key; a thread can wait for a placement to reach a state.
 */
public class PlacementStateTracker {

    public enum State {
        LOADING,
        READY,
        NO_FILL
    }

    private final Map<String, State> states = new HashMap<>();

    public synchronized void setState(String key, State state) {
        states.put(key, state);
        notifyAll();
    }

    /**
     * Blocks until the key's state is one of the wanted ones, and returns it; null once the
     * timeout has passed. A timeout of 0 or less checks once.
     */
    public synchronized State waitForState(String key, long timeoutMillis, State... wanted) {
        List<State> accepted = Arrays.asList(wanted);
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // A key never set gives null, which matches only if null is among the wanted states;
            // with no wanted states the call always ends in null.
            State state = states.get(key);
            if (accepted.contains(state)) {
                return state;
            }
            // Recomputed after each wake-up, so a 1000 ms wait woken at 400 ms by another key's
            // change waits again for about 600 ms.
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching cleared, so the caller can still see
                // it.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
