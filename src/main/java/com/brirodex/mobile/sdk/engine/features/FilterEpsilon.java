/*
 * Drops an event when it lies within a per-type epsilon of the last cached event with the same
 * hash code. The epsilon comes from the config and switches to the boost value while boost mode is
 * on. The cache holds one event per hash code, and in this class only onUpdateCache fills it, so
 * the previous event is whatever the update-cache stage last reported. Cache and boost flag are
 * cleared at every new or ended context and on dispose.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.engine.listeners.OnBoostListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.engine.listeners.OnUpdateCacheListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;

import java.util.Map;
import java.util.TreeMap;

public class FilterEpsilon extends OnFeatureListener implements OnBoostListener, OnUpdateCacheListener {
    /**
     * Holds one event per hash code; a later put with the same code replaces the older event.
     */
    public final Map<Integer, UnEvent> cache;
    public boolean boostMode;

    public FilterEpsilon(String tag) {
        super(tag);
        boostMode = false;
        cache = new TreeMap<>();
    }

    private void reset() {
        cache.clear();
        boostMode = false;
        if (getFlow().config.isShowDebug())
            LOG.w("reset", "cleared");
    }

    @Override
    public UnEvent addEvent(final ContextReport report, final UnEvent unEvent) {

        final UnEvent prevEvent = cache.get(unEvent.getHashCode());
        // With no earlier event for this hash code there is nothing to compare against, so the
        // event passes.
        if (prevEvent == null)
            return unEvent;

        return isSimilar(unEvent, prevEvent);
    }

    @Override
    public void dispose() {
        super.dispose();
        reset();
    }

    @Override
    public boolean endContext(final ContextReport report) {
        reset();
        return true;
    }

    @Override
    public void enterBoostMode() {
        boostMode = true;
    }

    @Override
    public void exitBoostMode() {
        boostMode = false;
    }

    public UnEvent isSimilar(final UnEvent unEvent, final UnEvent prevEvent) {
        if (unEvent.getType().allowSimilarities)
            return unEvent;

        final BrirodexConfig config = getFlow().config;
        final EventType eventType = unEvent.getType();
        final float epsilon = boostMode ? config.getBoostEpsilon(eventType) : config.getEpsilon(eventType);
        // A null return drops the event from the calling chain.
        return prevEvent.isSimilar(unEvent, epsilon) ? null : unEvent;
    }

    @Override
    public boolean newContext(final ContextReport report) {
        reset();
        return true;
    }

    @Override
    public void onUpdateCache(final UnEvent unEvent) {

        if (unEvent.getType().allowSimilarities)
            return;

        cache.put(unEvent.getHashCode(), unEvent);

    }
}
