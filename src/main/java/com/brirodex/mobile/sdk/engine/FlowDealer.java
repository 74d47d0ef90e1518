/*
 * Fans every flow-listener call out to each registered Flow, in the order the flows were added,
 * which the LinkedHashMap preserves. Flows are keyed by name, and each name may be added only
 * once. Events are the only input copied per flow; metadata, contexts and correlation ids reach
 * every flow as the same object.
 */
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

    public final Map<String, Flow> flowMap;

    public FlowDealer() {
        super("Dealer");

        this.flowMap = new LinkedHashMap<>();
    }

    public FlowDealer add(Flow flow) {
        // A duplicate name throws instead of replacing the earlier flow; returning this lets calls
        // chain, as in new FlowDealer().add(a).add(b).
        if(flowMap.get(flow.name) != null)
            throw new RuntimeException("a flow by the name '" + flow.name + "' already exists!");

        flowMap.put(flow.name, flow);
        return this;
    }

    @Override
    public void addEvent(UnEvent unEvent, long timestamp) {
        // the first flow gets the original event, the others get copies
        boolean once = true;
        for (Map.Entry<String, Flow> entry : flowMap.entrySet()) {
            final Flow flow = entry.getValue();
            // Copies are made inside the loop, after the earlier flows have run, so each copy
            // reflects any change those flows made to the original event.
            UnEvent event = once ?
                    unEvent :
                    unEvent.duplicate();

            // A replay-mode flow other than the first gets its copy's timestamp set explicitly
            // from the original's current timestamp.
            if (!once && flow.isReplayMode) {
                event.setTimestamp(unEvent.getTimestamp());
            }
            once = false;

            flow.addEvent(event, timestamp);
        }
    }

    @Override
    public void addMetaData(UnMetaData unMetaData) {
        for (Map.Entry<String, Flow> entry : flowMap.entrySet()) {
            final Flow flow = entry.getValue();
            flow.addMetaData(unMetaData);
        }
    }

    @Override
    public void dispose() {
        for (Map.Entry<String, Flow> entry : flowMap.entrySet()) {
            final Flow flow = entry.getValue();
            flow.dispose();
        }
        // Clearing after disposing means later calls reach no flow until new ones are added.
        flowMap.clear();
    }

    @Override
    public void endContext(EventManager.Command command, long timestamp, int trigger, int flags) {
        for (Map.Entry<String, Flow> entry : flowMap.entrySet()) {
            final Flow flow = entry.getValue();
            flow.endContext(command, timestamp, trigger, flags);
        }
    }

    @Override
    public void newContext(EventManager.Command command, BrirodexContext brirodexContext, int trigger, int flags) {
        for (Map.Entry<String, Flow> entry : flowMap.entrySet()) {
            final Flow flow = entry.getValue();
            flow.newContext(command, brirodexContext, trigger, flags);
        }
    }

    @Override
    public void onSessionEnd() {
        for (Map.Entry<String, Flow> entry : flowMap.entrySet()) {
            final Flow flow = entry.getValue();
            flow.onSessionEnd();
        }
    }

    @Override
    public void setCorrelationID(String correlationID) {
        for (Map.Entry<String, Flow> entry : flowMap.entrySet()) {
            final Flow flow = entry.getValue();
            flow.setCorrelationID(correlationID);
        }
    }
}
