/*
 * Defines a named context that keeps no events itself but writes into the ContextReport passed on
 * each call. Subclasses decide how events are stored, while metadata and correlation ids are
 * handled here. Identity and timestamp fields are fixed at construction.
 */
package com.brirodex.mobile.sdk.contexts;

import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.reports.ContextReport;

public abstract class BrirodexContext {

    public final String contextName;
    public final long bootTimestamp;
    public final long initBootTimestamp;
    public final long timestamp;
    public final long initTimestamp;
    public final String contextId;

    public BrirodexContext(String contextName, String contextId, long timestamp, long bootTimestamp, long initTimestamp, long initBootTimestamp) {

        this.contextName = contextName;
        this.contextId = contextId;
        this.timestamp = timestamp;
        this.bootTimestamp = bootTimestamp;
        this.initTimestamp = initTimestamp;
        this.initBootTimestamp = initBootTimestamp;
    }

    public synchronized void onCorrelationID(ContextReport contextReport, String correlationID) {
        contextReport.correlationId = correlationID;
    }

    public abstract void onUnEvent(ContextReport contextReport, UnEvent unEvent, boolean replaceLast);

    public synchronized void onUnMetaData(ContextReport contextReport, UnMetaData unMetaData) {
        // Scans for the first entry whose slot 0 equals the key, removes it and appends the new
        // pair, so an updated key moves to the end: [[a,1],[b,2]] with a set to 3 becomes
        // [[b,2],[a,3]].
        for(int i = 0 ; i < contextReport.dynamicKeyValues.size(); ++i) {
            Object[] values = contextReport.dynamicKeyValues.get(i);
            //[0] = key
            if (((String) values[0]).equals(unMetaData.getKey())) {
                contextReport.dynamicKeyValues.remove(i);
                break;
            }
        }
        contextReport.dynamicKeyValues.add(unMetaData.getValues());
    }
}
