/*
 * Holds one report for a named context: the base Report fields plus a trigger, event rows, dynamic
 * key-value rows, per-type counters and a correlation id. The full constructor starts with empty
 * lists and a fresh counter for callers to fill. The copy constructor yields a report that differs
 * only in trigger.
 */
package com.brirodex.mobile.sdk.reports;

import com.brirodex.mobile.sdk.storage.EventTypeCounter;
import com.brirodex.mobile.sdk.utils.MetaDataUtils;

import java.util.ArrayList;
import java.util.List;

public class ContextReport extends Report {
    public final String contextName;
    public final String contextId;
    public final int trigger;
    public final List<Object[]> events;
    public final List<Object[]> dynamicKeyValues;
    public final EventTypeCounter counters;
    /**
     * The only non-final field: null after the full constructor, and carried over unchanged by the
     * copy constructor.
     */
    public String correlationId;

    /**
     * Copies the given report, replacing only its trigger.
     */
    public ContextReport(ContextReport report, int trigger) {
        super(report.apiKey, report.metaData, report.sessionId, report.timestamp, report.bootTimestamp,
                report.initTimestamp, report.initBootTimestamp, report.label);
        this.contextName = report.contextName;
        this.contextId = report.contextId;
        this.trigger = trigger;
        // References are assigned, not copied, so adding to events, dynamicKeyValues or counters
        // through either report changes both.
        this.events = report.events;
        this.dynamicKeyValues = report.dynamicKeyValues;
        this.counters = report.counters;
        this.correlationId = report.correlationId;
    }

    public ContextReport(String apiKey, MetaDataUtils.MetaData metaData, String contextName,
                         String sessionId, String contextId, int trigger, long timestamp, long bootTimestamp,
                         long initTimestamp, long initBootTimestamp, int label) {
        super(apiKey, metaData, sessionId, timestamp, bootTimestamp, initTimestamp, initBootTimestamp, label);

        this.trigger = trigger;
        this.events = new ArrayList<Object[]>();
        this.dynamicKeyValues = new ArrayList<Object[]>();
        this.counters = new EventTypeCounter();

        this.contextId = contextId;
        this.contextName = contextName;
    }
}
