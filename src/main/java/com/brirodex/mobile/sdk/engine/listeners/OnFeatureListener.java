/*
 * Abstract base for a named feature that takes each event through addEvent and returns an event.
 * The three context hooks return true unless overridden. Through the inherited stage map, a
 * feature can hold nested features, and those are disposed with it.
 */
package com.brirodex.mobile.sdk.engine.listeners;

import com.brirodex.mobile.sdk.engine.features.Flow;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.utils.Logger;

public abstract class OnFeatureListener extends OnBaseListener {
    public final String name;
    public Flow flow;

    public final Logger LOG;

    public OnFeatureListener(String name) {
        this.name = name;
        // The logger tag joins the instance name and the concrete class name; name "a" on
        // SessionEventCounter gives "a_SessionEventCounter".
        this.LOG = new Logger(this.name + "_" + this.getClass().getSimpleName());
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
    }

    public abstract UnEvent addEvent(ContextReport contextReport, UnEvent event);

    public boolean newContext(ContextReport contextReport) {
        return true;
    }

    public boolean continueContext(ContextReport contextReport) {
        return true;
    }

    public boolean endContext(ContextReport contextReport) {
        return true;
    }


}
