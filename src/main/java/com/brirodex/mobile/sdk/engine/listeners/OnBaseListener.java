/*
 * Groups feature listeners by an integer stage in a map that the first addFeature call creates.
 * dispose calls dispose on every stored feature, empties each list and the map, then sets the map
 * to null, so a later addFeature starts a fresh map.
 */
package com.brirodex.mobile.sdk.engine.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnBaseListener {
    public Map<Integer, List<OnFeatureListener>> featuresMap;

    public OnBaseListener addFeature(int stage, OnFeatureListener... featureListeners) {
        // A null varargs array leaves the map as it was, even when it has not been created yet.
        if (featureListeners == null) {
            return this;
        }

        List<OnFeatureListener> list;
        if (featuresMap == null) {
            featuresMap = new HashMap<>();
            list = new ArrayList<>();
        }
        else {
            list = featuresMap.get(stage);
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        // Appending keeps earlier features of the same stage; a listener added twice is stored
        // twice and is disposed twice.
        list.addAll(Arrays.asList(featureListeners));
        featuresMap.put(stage , list);
        return this;
    }

    public void dispose() {
        if (featuresMap == null) return;

        for (Map.Entry<Integer, List<OnFeatureListener>> entry : featuresMap.entrySet()) {
            List<OnFeatureListener> featureListeners = entry.getValue();
            if (featureListeners == null) continue;

            for (OnFeatureListener featureListener : featureListeners) {
                featureListener.dispose();
            }
            featureListeners.clear();
        }
        featuresMap.clear();
        featuresMap = null;
    }

}
