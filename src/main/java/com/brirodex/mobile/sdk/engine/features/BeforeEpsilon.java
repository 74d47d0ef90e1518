/*
 * Records each passing event on the report's counters through beforeCounterEpsilon, keyed by event
 * type, and returns the same event, so it counts without ever ending a stage chain.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.reports.ContextReport;

public class BeforeEpsilon extends OnFeatureListener {


    public BeforeEpsilon(String tag) {
        super(tag);
    }

    @Override
    public UnEvent addEvent(final ContextReport report, final UnEvent unEvent) {
        report.counters.beforeCounterEpsilon(unEvent.getType());
        return unEvent;
    }
}
