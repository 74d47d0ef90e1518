/*
 * Abstract contract for a named flow. It is told when a context starts and ends, with a command,
 * trigger and flags, receives timestamped events, metadata and a correlation ID, and is notified
 * when the session ends. Its base class lets it hold staged features.
 */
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

    public abstract void newContext(EventManager.Command command, BrirodexContext brirodexContext, int trigger, int flags);

    public abstract void setCorrelationID(String correlationId);

    public abstract void addEvent(UnEvent unEvent, long timestamp);

    public abstract void endContext(EventManager.Command command, long timestamp, int trigger, int flags);

    public abstract void addMetaData(UnMetaData metaData);

    public abstract void onSessionEnd();

}
