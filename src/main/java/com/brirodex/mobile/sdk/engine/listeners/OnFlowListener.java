package com.brirodex.mobile.sdk.engine.listeners;

import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.managers.EventManager;

public abstract class OnFlowListener extends OnBaseListener {
    public final String name;

    public OnFlowListener(String name) {
        this.name = name;
    }

    public abstract void newContext(EventManager.Command command, BrirodexContext brirodexContext, int startIx, int lastIx);

    public abstract void setCorrelationID(String correlationId);

    public abstract void addEvent(UnEvent unEvent, long sequenceId);

    public abstract void endContext(EventManager.Command command, long sequenceId, int startIx, int lastIx);

    public abstract void addMetaData(UnMetaData metaData);

    public abstract void onSessionEnd();

}
