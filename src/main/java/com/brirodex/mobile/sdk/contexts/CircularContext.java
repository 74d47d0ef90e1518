/*
 * Stores a context's events in its ContextReport as a sliding window: each event is appended, and
 * once the list is longer than the capacity the oldest entry is dropped. Instances come only from
 * the nested Builder, which collects the name, id, four timestamps and capacity, and checks the
 * name at build time.
 */
package com.brirodex.mobile.sdk.contexts;

import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;

public class CircularContext extends BrirodexContext {

    public static class Builder {

        public String contextName;
        public String contextId;
        public long timestamp;
        public long bootTimestamp;
        public long initTimestamp;
        public long initBootTimestamp;

        public int circularCapacity;

        public Builder() {
        }

        public Builder(BrirodexConfig config) {
            // Capacity starts from the config, and a later setter call overrides it; the
            // no-argument constructor leaves it at 0, which disables trimming in onUnEvent.
            circularCapacity = config.getCircularCapacity();
        }

        public synchronized CircularContext build() {
            // Only the name is checked; the id stays null and the timestamps stay 0 when their
            // setters are never called.
            if (contextName == null || contextName.isEmpty())
                throw new IllegalArgumentException("CircularContext.Builder -> build() : contextName must be assigned!");

            return new CircularContext(
                    contextName,
                    contextId,
                    timestamp,
                    bootTimestamp,
                    initTimestamp,
                    initBootTimestamp,
                    circularCapacity);
        }

        public synchronized Builder setBootTimestamp(long bootTimestamp) {
            this.bootTimestamp = bootTimestamp;
            return this;
        }

        public synchronized Builder setCircularCapacity(int circularCapacity) {
            this.circularCapacity = circularCapacity;
            return this;
        }

        public synchronized Builder setContextId(String contextId) {
            this.contextId = contextId;
            return this;
        }

        public synchronized Builder setContextName(String contextName) {
            this.contextName = contextName;
            return this;
        }

        public synchronized Builder setInitBootTimestamp(long initBootTimestamp) {
            this.initBootTimestamp = initBootTimestamp;
            return this;
        }

        public synchronized Builder setInitTimestamp(long initTimestamp) {
            this.initTimestamp = initTimestamp;
            return this;
        }

        public synchronized Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }

    public final int capacity;

    private CircularContext(
            String contextName,
            String contextId,
            long timestamp,
            long bootTimestamp,
            long initTimestamp,
            long initBootTimestamp,
            int capacity) {
        super(
                contextName,
                contextId,
                timestamp,
                bootTimestamp,
                initTimestamp,
                initBootTimestamp);
        this.capacity = capacity;
    }

    @Override
    public synchronized void onUnEvent(ContextReport contextReport, UnEvent unEvent, boolean replaceLast) {
        // Example with capacity 3: adding e4 to [e1,e2,e3] makes four entries, 4 > 3, so e1 is
        // removed, leaving [e2,e3,e4].
        contextReport.events.add(unEvent.getValues());
        // With replaceLast the event is still appended but no trimming happens, and a later normal
        // call removes only one entry, so any extra length gained this way remains.
        if (replaceLast) {
            return;
        }
        // drop the oldest event once the capacity is exceeded
        if ((capacity > 0) && (contextReport.events.size() > capacity)) {
            contextReport.events.remove(0);
        }
    }
}
