/*
 * Drives one recording context at a time. newContext reports the outgoing ContextReport and builds
 * a fresh one. addEvent rebases each event's timestamp on the context boot time and runs it down
 * the STAGE_ADD_EVENT feature chain until a feature returns null. endContext runs the
 * end-of-context features and hands the report to the ReportManager. Features built by the create
 * methods get this Flow set on them, which is how they reach the config and the current context,
 * shared mutable state that only newContext and endContext replace.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.engine.FlowConsts;
import com.brirodex.mobile.sdk.engine.listeners.OnBaseListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFlowListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.managers.EventManager;
import com.brirodex.mobile.sdk.managers.ReportManager;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.utils.Logger;
import com.brirodex.mobile.sdk.utils.MetaDataUtils;

import java.util.List;

public class Flow extends OnFlowListener {
    public final String apiKey;
    public final String sessionId;
    public final BrirodexConfig config;
    public final ReportManager reportManager;
    /**
     * Passed to the context with every event that LogicAddEvent delivers.
     */
    public final boolean isExtraTest;
    public final boolean isReplayMode;
    public BrirodexContext brirodexContext;
    public ContextReport contextReport;
    /**
     * Boot timestamp of the current context, subtracted from incoming event timestamps outside
     * replay mode.
     */
    public long contextBootTimestamp;
    public Logger LOG;

    public Flow(final String tag,
                final String apiKey,
                final String sessionId,
                final ReportManager reportManager,
                final BrirodexConfig config,
                final boolean isExtraTest,
                final boolean isReplayMode) {
        super(tag);
        this.apiKey = apiKey;
        this.config = config;
        this.sessionId = sessionId;
        this.isExtraTest = isExtraTest;
        this.isReplayMode = isReplayMode;
        this.reportManager = reportManager;

        LOG = new Logger(tag + "_" + Flow.class.getSimpleName());
    }

    /**
     * Must run after brirodexContext is assigned, since the context name and id come from it;
     * metadata is generated fresh from the config for each report.
     */
    private ContextReport createContextReport(final String apiKey, final long timestamp, final long bootTimestamp, final long initTimestamp, final long initBootTimestamp, final int trigger) {
        return new ContextReport(
                apiKey,
                MetaDataUtils.generate(config),
                this.brirodexContext.contextName,
                sessionId,
                this.brirodexContext.contextId,
                trigger,
                timestamp,
                bootTimestamp,
                initTimestamp,
                initBootTimestamp,
                config.getLabel()
        );
    }

    /**
     * Returns null both when no features were added at all and when none were added for this
     * stage; callers then skip the stage.
     */
    private List<OnFeatureListener> getFeatureForStage(final int stage) {
        if (featuresMap == null)
            return null;

        return featuresMap.get(stage);
    }

    /**
     * Binding the flow before the feature is used lets the feature call getFlow() for the config
     * and the context; every create method goes through here.
     */
    private OnFeatureListener handle(final OnFeatureListener feature) {
        feature.setFlow(Flow.this);
        return feature;
    }

    @Override
    public void addEvent(final UnEvent unEvent, final long timestamp) {
        // Events that arrive with no open context or report are dropped without notice.
        if (brirodexContext == null)
            return;

        if (contextReport == null)
            return;

        final List<OnFeatureListener> features = getFeatureForStage(FlowConsts.STAGE_ADD_EVENT);
        if (features == null)
            return;

        // Outside replay mode, timestamps become relative to the context boot time, e.g. 5000 -
        // 4200 = 800 for a context booted at 4200; replayed events keep their own timestamps.
        if (!isReplayMode) {
            unEvent.setTimestamp(timestamp - contextBootTimestamp);
        }

        OnFeatureListener feature;
        UnEvent send = unEvent;
        // Each feature gets the previous feature's result, and a null ends the chain for this
        // event.
        for (int k = 0, n = features.size(); k < n; k++) {
            feature = features.get(k);
            if ((send = feature.addEvent(contextReport, send)) == null)
                return;
        }
    }

    @Override
    public OnBaseListener addFeature(final int stage, final OnFeatureListener... features) {
        return super.addFeature(stage, features);
    }

    @Override
    public void addMetaData(final UnMetaData metaData) {
        final ContextReport report = contextReport;
        if (report == null)
            return;

        this.brirodexContext.onUnMetaData(report, metaData);
    }

    public LogicAddEvent createAddEventLogic(final String tag) {
        return (LogicAddEvent) handle(new LogicAddEvent(tag));
    }

    public BeforeEpsilon createBeforeEpsilon(final String tag) {
        return (BeforeEpsilon) handle(new BeforeEpsilon(tag));
    }

    public BeforeSampleRate createBeforeSampleRate(final String tag) {
        return (BeforeSampleRate) handle(new BeforeSampleRate(tag));
    }

    public LogicBoostMode createBoostModeLogic(final String tag, final boolean addBoostModeEvent) {
        return (LogicBoostMode) handle(new LogicBoostMode(tag, addBoostModeEvent));
    }

    public FilterEpsilon createEpsilonFeature(final String tag) {
        return (FilterEpsilon) handle(new FilterEpsilon(tag));
    }

    public FilterSampleRate createSampleRateFeature(final String tag, final FilterEpsilon epsilon, LogicAddEvent logicAddEvent) {
        return (FilterSampleRate) handle(new FilterSampleRate(tag, epsilon, logicAddEvent));
    }

    public SessionEventCounter createSessionEventCounter(final String tag) {
        return (SessionEventCounter) handle(new SessionEventCounter(tag));
    }

    public LogicUpdateCache createUpdateCacheLogic(final String tag) {
        return (LogicUpdateCache) handle(new LogicUpdateCache(tag));
    }

    @Override
    public void dispose() {
        super.dispose();
        LOG = null;
        this.contextReport = null;
        this.brirodexContext = null;
        this.contextBootTimestamp = 0;

    }

    @Override
    public void endContext(final EventManager.Command cmd, final long timestamp, final int trigger, final int flags) {
        if (contextReport == null) {
            // nothing to do
        } else {
            // A differing trigger yields a new report built from the old one with this trigger,
            // and that copy is what the features see and what gets reported.
            if (contextReport.trigger != trigger) {
                // replace context report trigger
                contextReport = new ContextReport(contextReport, trigger);
            }

            List<OnFeatureListener> features = getFeatureForStage(FlowConsts.STAGE_END_CONTEXT);
            if (features != null) {
                OnFeatureListener feature;
                for (int k = 0, n = features.size(); k < n; k++) {
                    feature = features.get(k);
                    // A feature returning false stops the remaining end-of-context features; the
                    // report is still sent.
                    if (!feature.endContext(contextReport))
                        break;
                }
            }

            reportManager.onReport(contextReport, flags);
        }

        // Cleared even when no report existed, so later addEvent calls are dropped until the next
        // newContext.
        contextReport = null;
        brirodexContext = null;
    }

    public BrirodexContext getBrirodexContext() {
        return brirodexContext;
    }

    @Override
    public void newContext(final EventManager.Command cmd, final BrirodexContext brirodexContext, final int trigger, final int flags) {
        contextBootTimestamp = brirodexContext.bootTimestamp;

        // These features still see the outgoing report (null on the first call) and, through
        // getBrirodexContext, the outgoing context, because both are swapped only afterwards; this
        // lets them flush held events into the report before it is sent.
        List<OnFeatureListener> features = getFeatureForStage(FlowConsts.STAGE_NEW_CONTEXT);
        if (features != null) {
            OnFeatureListener feature;
            for (int k = 0, n = features.size(); k < n; k++) {
                feature = features.get(k);
                if (!feature.newContext(contextReport))
                    break;
            }
        }

        // A newContext without a prior endContext still reports the old report here; after
        // endContext the field is already null, so nothing is sent twice.
        if (contextReport != null) {
            reportManager.onReport(contextReport, flags);
        }

        this.brirodexContext = brirodexContext;

        contextReport = createContextReport(
                apiKey,
                brirodexContext.timestamp,
                brirodexContext.bootTimestamp,
                brirodexContext.initTimestamp,
                brirodexContext.initBootTimestamp,
                trigger
        );
    }

    @Override
    public void onSessionEnd() {

        if (reportManager == null)
            return;

        reportManager.onSessionEnd();
    }

    @Override
    public void setCorrelationID(final String correlationID) {
        final ContextReport report = contextReport;
        if (report == null)
            return;

        this.brirodexContext.onCorrelationID(report, correlationID);
    }

}
