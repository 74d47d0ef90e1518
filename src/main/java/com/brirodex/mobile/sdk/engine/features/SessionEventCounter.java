/*
 * Counts every event passed to addEvent and returns each event unchanged; dispose first runs the
 * base disposal of nested features, then resets the count to zero.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.reports.ContextReport;

public class SessionEventCounter extends OnFeatureListener {
    public long eventCounter = 0;

    public SessionEventCounter(String name) {
        super(name);
    }

    @Override
    public UnEvent addEvent(ContextReport contextReport, UnEvent unEvent) {
        eventCounter++;
        return unEvent;
    }

    @Override
    public void dispose() {
        super.dispose();
        eventCounter = 0;
    }

    public long getEventCounter() {
        return eventCounter;
    }

}
