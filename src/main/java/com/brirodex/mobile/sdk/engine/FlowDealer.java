package com.brirodex.mobile.sdk.engine;

import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.engine.features.Flow;
import com.brirodex.mobile.sdk.engine.listeners.OnFlowListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.managers.EventManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlowDealer extends OnFlowListener {

    public final Map<String, Flow> reportHandlerMap;

    public FlowDealer() {
        super("Dealer");

        this.reportHandlerMap = new LinkedHashMap<>();
    }

    public FlowDealer add(Flow flow) {
        if(reportHandlerMap.get(flow.name) != null)
            throw new RuntimeException("a flow by the name '" + flow.name + "' already exists!");

        reportHandlerMap.put(flow.name, flow);
        return this;
    }

    @Override
    public void addEvent(UnEvent unEvent, long when) {
        // the first flow gets the original event, the others get copies
        boolean once = true;
        for (Map.Entry<String, Flow> handler : reportHandlerMap.entrySet()) {
            final Flow onReport = handler.getValue();
            UnEvent event = once ?
                    unEvent :
                    unEvent.duplicate();

            if (!once && onReport.isReplayMode) {
                event.setTimestamp(unEvent.getTimestamp());
            }
            once = false;

            onReport.addEvent(event, when);
        }
    }

    @Override
    public void addMetaData(UnMetaData unMetaData) {
        for (Map.Entry<String, Flow> handler : reportHandlerMap.entrySet()) {
            final Flow onReport = handler.getValue();
            onReport.addMetaData(unMetaData);
        }
    }

    @Override
    public void dispose() {
        for (Map.Entry<String, Flow> handler : reportHandlerMap.entrySet()) {
            final Flow onReport = handler.getValue();
            onReport.dispose();
        }
        reportHandlerMap.clear();
    }

    @Override
    public void endContext(EventManager.Command command, long when, int flag, int extraInt) {
        for (Map.Entry<String, Flow> handler : reportHandlerMap.entrySet()) {
            final Flow onReport = handler.getValue();
            onReport.endContext(command, when, flag, extraInt);
        }
    }

    @Override
    public void newContext(EventManager.Command command, BrirodexContext brirodexContext, int capacity, int flag) {
        for (Map.Entry<String, Flow> handler : reportHandlerMap.entrySet()) {
            final Flow onReport = handler.getValue();
            onReport.newContext(command, brirodexContext, capacity, flag);
        }
    }

    @Override
    public void onSessionEnd() {
        for (Map.Entry<String, Flow> handler : reportHandlerMap.entrySet()) {
            final Flow onReport = handler.getValue();
            onReport.onSessionEnd();
        }
    }

    @Override
    public void setCorrelationID(String correlationID) {
        for (Map.Entry<String, Flow> handler : reportHandlerMap.entrySet()) {
            final Flow onReport = handler.getValue();
            onReport.setCorrelationID(correlationID);
        }
    }
}
