/*
 * Keeps two independent tallies of events per EventType id; each method adds one to its own map
 * and ignores null types. Both maps are plain HashMaps with no synchronization, and the same
 * instance is shared by a ContextReport and its copies.
 */
package com.brirodex.mobile.sdk.storage;

import com.brirodex.mobile.sdk.model.EventType;

import java.util.HashMap;
import java.util.Map;

public class EventTypeCounter {

    public final Map<Integer, Integer> beforeEpsilon;
    public final Map<Integer, Integer> beforeSampleRateEnforcer;

    public EventTypeCounter() {
        beforeEpsilon = new HashMap<Integer, Integer>();
        beforeSampleRateEnforcer = new HashMap<Integer, Integer>();

    }

    public void beforeCounterEpsilon(EventType type) {
        if (type == null) return;
        // The first sighting stores 1 and later ones read and rewrite the count, so three ON_MOVE
        // calls leave id 37 mapped to 3.
        if (!beforeEpsilon.containsKey(type.id)) {
            beforeEpsilon.put(type.id, 1);
        } else {
            beforeEpsilon.put(type.id, beforeEpsilon.get(type.id) + 1);
        }
    }

    public void beforeSampleRateEnforcerCount(EventType type) {
        if (type == null) return;
        if (!beforeSampleRateEnforcer.containsKey(type.id)) {
            beforeSampleRateEnforcer.put(type.id, 1);
        } else {
            beforeSampleRateEnforcer.put(type.id, beforeSampleRateEnforcer.get(type.id) + 1);
        }
    }
}
