/*
 * Delivers an event to the current context through onUnEvent, passing the flow's isExtraTest flag,
 * then runs it through this feature's own STAGE_ADD_EVENT chain until a feature returns null. It
 * always returns null, so it ends whatever chain it sits in, and features after it never see the
 * event.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.engine.FlowConsts;
import com.brirodex.mobile.sdk.engine.listeners.OnBaseListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;

import java.util.List;

public class LogicAddEvent extends OnFeatureListener {

    public LogicAddEvent(String tag) {
        super(tag);
    }

    @Override
    public UnEvent addEvent(ContextReport report, UnEvent unEvent) {
        final Flow flow = getFlow();
        final BrirodexConfig config = flow.config;
        final BrirodexContext brirodexContext = flow.getBrirodexContext();
        final List<OnFeatureListener> sendEvents = featuresMap == null ? null : featuresMap.get(FlowConsts.STAGE_ADD_EVENT);

        if (config.isShowDebug())
            LOG.i("addEvent", String.valueOf(unEvent));

        // Delivery to the context happens before the sub-chain runs, and also when no sub-chain is
        // registered.
        brirodexContext.onUnEvent(report, unEvent, flow.isExtraTest);
        if (sendEvents == null)
            return null;
        UnEvent send = unEvent;
        for (int k = 0; k < sendEvents.size(); k++) {
            // notice the null check within the if statement!
            if ((send = sendEvents.get(k).addEvent(report, send)) == null)
                return null;
        }
        return null;
    }

    @Override
    public OnBaseListener addFeature(int stage, OnFeatureListener... features) {
        return super.addFeature(stage, features);
    }
}
