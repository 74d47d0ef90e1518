/*
 * Fans each event out to every STAGE_UPDATE_CACHE listener's onUpdateCache and returns the event
 * unchanged, so it never ends a chain. In this code it is the only caller of onUpdateCache, which
 * FilterEpsilon and FilterSampleRate implement to record events that got this far.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.engine.FlowConsts;
import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.engine.listeners.OnUpdateCacheListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.reports.ContextReport;

import java.util.List;

public class LogicUpdateCache extends OnFeatureListener {

    public LogicUpdateCache(String tag) {
        super(tag);
    }

    @Override
    public UnEvent addEvent(ContextReport report, UnEvent unEvent) {
        if (featuresMap == null)
            return unEvent;

        final List<OnFeatureListener> cacheUpdateListeners = featuresMap.get(FlowConsts.STAGE_UPDATE_CACHE);
        if (cacheUpdateListeners == null)
            return unEvent;

        OnFeatureListener feature;
        for (int i = 0; i < cacheUpdateListeners.size(); i++) {
            feature = cacheUpdateListeners.get(i);
            // An entry that is not an OnUpdateCacheListener is skipped with a warning instead of
            // failing, and the rest still get the event.
            if (!(feature instanceof OnUpdateCacheListener)) {
                LOG.w("addEvent", "Listener must be an instanceof " + OnUpdateCacheListener.class.getSimpleName());
            } else {
                ((OnUpdateCacheListener) feature).onUpdateCache(unEvent);
            }
        }

        return unEvent;
    }

    /**
     * Rejects with a RuntimeException any listener that is not also an OnFeatureListener; since
     * the array is filled before the single addFeature call, a rejected call registers none of
     * them.
     */
    public void addUpdateCacheLogic(final OnUpdateCacheListener... listeners) {

        final OnFeatureListener[] features = new OnFeatureListener[listeners.length];
        for (int i = 0; i < listeners.length; i++) {
            final OnUpdateCacheListener listener = listeners[i];
            if (!(listener instanceof OnFeatureListener))
                throw new RuntimeException("Listener must be an instanceof " + OnFeatureListener.class.getSimpleName());
            else {
                features[i] = (OnFeatureListener) listener;
            }
        }

        addFeature(FlowConsts.STAGE_UPDATE_CACHE, features);
    }


}
