/*
 * Thins out high-frequency events per hash code into time bins of sampleRateMillis. From each bin
 * it holds back the event that lies farthest from a reference event, and it releases that event
 * only when a later event opens the next bin. The reference, prevBinEvent, is set through
 * onUpdateCache, and a released event is compared with its successor using the shared
 * FilterEpsilon. A press-up flushes the same pointer's pending move bin into LogicAddEvent, and a
 * new or ended context flushes all pending bins before the cache is cleared.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.engine.FlowConsts;
import com.brirodex.mobile.sdk.engine.listeners.OnBaseListener;
import com.brirodex.mobile.sdk.engine.listeners.OnBoostListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.engine.listeners.OnUpdateCacheListener;
import com.brirodex.mobile.sdk.events.TouchUnEvent;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SampleRate enforcer mechanism filters high frequency events.
 */
public class FilterSampleRate extends OnFeatureListener implements OnBoostListener, OnUpdateCacheListener {
    public final Map<Integer, Data> cache;
    public final FilterEpsilon filterEpsilon;
    public final LogicAddEvent logicAddEvent;
    public boolean boostMode;


    public FilterSampleRate(String tag, FilterEpsilon filterEpsilon, LogicAddEvent logicAddEvent) {
        super(tag);
        this.filterEpsilon = filterEpsilon;
        this.logicAddEvent = logicAddEvent;
        boostMode = false;
        cache = new TreeMap<>();
    }

    /**
     * Sends each held bin event, in the TreeMap's ascending hash-code order, through this filter's
     * STAGE_ADD_CACHED_EVENT features until one of them returns null; it does nothing without a
     * report or without that stage.
     */
    private void addCached(ContextReport report) {
        if (report == null || featuresMap == null)
            return;

        final List<OnFeatureListener> filters = featuresMap.get(FlowConsts.STAGE_ADD_CACHED_EVENT);
        if (filters == null)
            return;

        for (final Map.Entry<Integer, Data> entry : cache.entrySet()) {
            final Data data = entry.getValue();
            if (data.currBinEvent == null)
                continue;

            UnEvent send = data.currBinEvent;
            for (int k = 0; k < filters.size(); k++) {
                // notice the null check within the if statement!
                if ((send = filters.get(k).addEvent(report, send)) == null)
                    break;

            }
        }
    }

    private void reset() {
        cache.clear();
        boostMode = false;
        if (getFlow().config.isShowDebug())
            LOG.w("reset", "cleared");
    }

    @Override
    public UnEvent addEvent(final ContextReport report, final UnEvent unEvent) {
        final BrirodexConfig config = getFlow().config;

        // retrieve sample rate for the given event type
        final long sampleRateMillis = boostMode ? config.getBoostSampleRateMillis(unEvent.getType()) : config.getSampleRateMillis(unEvent.getType());

        // --- handle touch up ----------------------------------------------------------------------
        if (unEvent.getType() == EventType.ON_PRESS_UP) {
            final TouchUnEvent e = (TouchUnEvent) unEvent;
            // Finds the move bin of the same pointer by the hash that an ON_MOVE event with that
            // pointer id would have.
            final int hashMove = TouchUnEvent.createHashCode(EventType.ON_MOVE, e.getPointerId());
            final Data moveData = cache.get(hashMove);
            // The held move event goes straight to LogicAddEvent, and removing the entry makes the
            // next move on this pointer pass as a first event.
            if (moveData != null) {
                if (moveData.currBinEvent != null) {
                    logicAddEvent.addEvent(report, moveData.currBinEvent);
                }
                cache.remove(hashMove);
            }

        }
        // ------------------------------------------------------------------------------------------

        // sampleRateMillis should equal to zero in case the associated event type
        // should not be checked for sample rate i.e allow all events to pass through.
        if (sampleRateMillis == 0)
            return unEvent;

        // handle each hash code separately (e.g. ON_MOVE:1)
        final int hashCode = unEvent.getHashCode();

        // The entry is created even for the first event because onUpdateCache only updates
        // existing entries; otherwise prevBinEvent would never be set.
        Data data = cache.get(hashCode);
        if (data == null) {
            data = new Data();
            cache.put(hashCode, data);
        }

        // first event
        if (data.prevBinEvent == null && data.currBinEvent == null) {
            return unEvent;
        }

        // distance between last and current events
        final float distance = data.prevBinEvent.distanceTo(unEvent);

        // timestamp difference between previous event and the current one
        final long timestampDiff = unEvent.getTimestamp() - data.lastTimestamp;

        // (1) no distance recorded yet
        if (data.lastDistance == 0) {
            // No bin is open, so this event opens one and is held back; lastTimestamp marks the
            // bin start, and later events in the same bin do not move it.
            data.lastDistance = distance;
            data.currBinEvent = unEvent;
            data.lastTimestamp = unEvent.getTimestamp();
            return null;
        }

        // (2) we are in a same bin
        if (timestampDiff < sampleRateMillis) {
            // The event farthest from the reference wins the bin; because of >=, a tie goes to the
            // later event.
            if (distance >= data.lastDistance) {
                data.currBinEvent = unEvent;
                data.lastDistance = distance;
            }
            return null;
        }
        // ------------------------------------------------------------------------------------------

        // expect a new bin
        final UnEvent sendIt = data.currBinEvent;
        // Example with sampleRateMillis 100: a bin opened at t=30 and was taken over at t=60; an
        // event at t=140 gives 140 - 30 = 110 >= 100, so the t=60 event is returned. The t=140
        // event then opens the next bin, or the bin is emptied if it is similar to the t=60 event.
        final UnEvent currAfterEpsilon = filterEpsilon.isSimilar(unEvent, sendIt);
        if (currAfterEpsilon != null) {
            data.lastDistance = currAfterEpsilon.distanceTo(sendIt);
            data.currBinEvent = currAfterEpsilon;
            data.lastTimestamp = currAfterEpsilon.getTimestamp();
        } else {
            data.lastDistance = 0;
            data.currBinEvent = null;
            data.lastTimestamp = 0;
        }

        // The held event takes the current event's place in the rest of the calling chain.
        return sendIt;
    }

    @Override
    public OnBaseListener addFeature(final int stage, final OnFeatureListener... features) {
        return super.addFeature(stage, features);
    }

    @Override
    public void dispose() {
        super.dispose();
        reset();
    }

    @Override
    public boolean endContext(final ContextReport report) {
        // Flushing has to come before reset, which clears the cache and the held events with it.
        addCached(report);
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

    @Override
    public boolean newContext(final ContextReport report) {
        addCached(report);
        reset();
        return true;
    }

    @Override
    public void onUpdateCache(final UnEvent unEvent) {
        final int hashCode = unEvent.getHashCode();
        final Data data = cache.get(hashCode);

        // only events already tracked get their previous bin event updated
        if (data == null)
            return;

        data.prevBinEvent = unEvent;
    }

    /**
     * Binning state for one hash code; lastDistance 0 means no bin is open, and only this class
     * can create it.
     */
    public class Data {
        public UnEvent currBinEvent;
        public UnEvent prevBinEvent;
        public long lastTimestamp;
        public float lastDistance;

        private Data() {
            currBinEvent = null;
            prevBinEvent = null;
            lastTimestamp = 0;
            lastDistance = 0;
        }
    }
}
