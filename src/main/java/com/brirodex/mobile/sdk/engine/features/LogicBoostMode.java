/*
 * Switches boost mode on at the first touch-category event. It switches it off once an event
 * arrives at least getBoostModeDurationMillis after the latest touch, telling every
 * STAGE_BOOST_MODE listener through enterBoostMode and exitBoostMode. Each touch moves
 * lastTouchTimestamp, so the window slides while touching continues. When addBoostModeEvent is
 * set, each switch also injects an ON_BOOST_MODE_CHANGE event, 0 on entry and 1 on exit, into this
 * feature's STAGE_ADD_EVENT chain. Events themselves always pass through unchanged, and state is
 * reset with each context.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.engine.FlowConsts;
import com.brirodex.mobile.sdk.engine.listeners.OnBaseListener;
import com.brirodex.mobile.sdk.engine.listeners.OnBoostListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.events.IntegerUnEvent;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.model.CategoryEventType;
import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;

import java.util.List;

public class LogicBoostMode extends OnFeatureListener {
    public boolean boostMode;
    public long lastTouchTimestamp;
    public final boolean addBoostModeEvent;

    public LogicBoostMode(String tag, boolean addBoostModeEvent) {
        super(tag);
        boostMode = false;
        lastTouchTimestamp = 0;
        this.addBoostModeEvent = addBoostModeEvent;
    }

    /**
     * Callers have already checked featuresMap for null, so the get below needs no check. The exit
     * marker is stamped at the moment the window ran out: a last touch at 2500, a duration of 3000
     * and an event at 5600 give min(5600, 5500) = 5500. On entry lastTouchTimestamp is 0 in this
     * flow, so the marker takes the touch's own time.
     */
    private void addBoostModeEvent(final ContextReport report, final UnEvent unEvent, final long boostModeDurationMillis, final int value) {
        // We tag the UnEvent to notify other post-processing handles that the
        // following UnEvents are now in Boost Mode.
        // the value indicates which phase of boostMode is the event tagged for
        UnEvent boostMode = new IntegerUnEvent(EventType.ON_BOOST_MODE_CHANGE, value);
        final List<OnFeatureListener> addEventListeners = featuresMap.get(FlowConsts.STAGE_ADD_EVENT);

        boostMode.setTimestamp(lastTouchTimestamp == 0 ? unEvent.getTimestamp() : Math.min(unEvent.getTimestamp(), lastTouchTimestamp + boostModeDurationMillis));

        if (addEventListeners == null)
            return;

        UnEvent send = boostMode;
        for (int k = 0; k < addEventListeners.size(); k++) {

            // notice the null check within the if statement!
            if ((send = addEventListeners.get(k).addEvent(report, send)) == null)
                return;
        }
    }

    /**
     * Does not call exitBoostMode on the listeners; FilterEpsilon and FilterSampleRate clear their
     * own flag in their own reset.
     */
    private void reset() {
        boostMode = false;
        lastTouchTimestamp = 0;
        if (getFlow().config.isShowDebug())
            LOG.w("reset", "cleared");
    }

    /**
     * Each listener must also be an OnFeatureListener; one that is not throws before anything is
     * registered, since all listeners are collected first and added in one addFeature call.
     */
    public void addBoostModeListeners(final OnBoostListener... listeners) {

        final OnFeatureListener[] features = new OnFeatureListener[listeners.length];
        for (int i = 0; i < listeners.length; i++) {
            final OnBoostListener listener = listeners[i];
            if (!(listener instanceof OnFeatureListener))
                throw new RuntimeException("Listener must be an instanceof " + OnFeatureListener.class.getSimpleName());
            else {
                features[i] = (OnFeatureListener) listener;
            }
        }

        addFeature(FlowConsts.STAGE_BOOST_MODE, features);
    }

    @Override
    public UnEvent addEvent(final ContextReport report, final UnEvent unEvent) {
        if (featuresMap == null)
            return unEvent;

        final List<OnFeatureListener> boostModeFeatures = featuresMap.get(FlowConsts.STAGE_BOOST_MODE);
        final BrirodexConfig config = getFlow().config;
        // Events older than the last touch pass without changing state, so out-of-order events can
        // neither expire nor start boost mode.
        final EventType eventType = unEvent.getType();

        // ignore events older than the last touch
        if (unEvent.getTimestamp() < lastTouchTimestamp)
            return unEvent;


        // check if it's expired
        if (boostMode && unEvent.getTimestamp() - lastTouchTimestamp >= config.getBoostModeDurationMillis()) {
            // reset

            if (addBoostModeEvent)
                addBoostModeEvent(report, unEvent, config.getBoostModeDurationMillis(), 1);

            // Expiry example with a duration of 3000 and touches at 1000 and 2500: an event at
            // 5400 gives 2900 and stays in boost, while one at 5600 gives 3100 >= 3000 and exits.
            // Listeners are told only after the marker has gone down the chain, and the cast holds
            // for entries added through addBoostModeListeners.
            if (boostModeFeatures != null)
                for (int i = 0; i < boostModeFeatures.size(); i++)
                    ((OnBoostListener) boostModeFeatures.get(i)).exitBoostMode();

            // Zeroing lastTouchTimestamp lets a touch that caused the expiry re-enter boost mode
            // in this same call, with a fresh window.
            lastTouchTimestamp = 0;
            boostMode = false;
        }

        // enter boost mode when events are of Category.TOUCHES
        if (!boostMode && eventType.category == CategoryEventType.TOUCHES) {
            // Within this window ( time from first touch ) apply Epsilons and sample buckets filters with the
            // boosted thresholds and sizes.
            if (addBoostModeEvent)
                addBoostModeEvent(report, unEvent, config.getBoostModeDurationMillis(), 0);

            // As on exit, the entry marker is sent before the listeners switch.
            if (boostModeFeatures != null)
                for (int i = 0; i < boostModeFeatures.size(); i++)
                    ((OnBoostListener) boostModeFeatures.get(i)).enterBoostMode();

            boostMode = true;
        }

        // ^^^^^^^^^^^^^^^^^H  ^^^^^^^^^^^^^^^^^H
        // valid touch here X  valid touch here Y
        //                  |-->period1   |-->period2
        //             <---------|-------------|-------------|->t
        //             |----------period1-------|-------------|->t
        //             |--------------------period2----------|-|->t
        //
        if (eventType.category == CategoryEventType.TOUCHES)
            lastTouchTimestamp = unEvent.getTimestamp();

        return unEvent;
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
        reset();
        return true;
    }

    @Override
    public boolean newContext(final ContextReport report) {
        reset();
        return true;
    }

}
