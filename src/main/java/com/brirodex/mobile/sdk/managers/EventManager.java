/*
 * Queues SDK inputs (events, metadata, correlation IDs, context start and end, init and session
 * end) as messages on one background HandlerThread and applies them there to a FlowDealer, so all
 * flow work runs on that single thread. start() must run first to create the thread and handler.
 * createInitReport() then builds the regular flow, plus a test flow when extra test mode is on,
 * and later commands act on those flows. The current context, the flow dealer's session counter
 * and the event count are shared between the posting side and the handler. sessionEnd() finishes
 * the flows, drops commands queued after it and notifies the session-end listener.
 */
package com.brirodex.mobile.sdk.managers;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.engine.FlowConsts;
import com.brirodex.mobile.sdk.engine.FlowDealer;
import com.brirodex.mobile.sdk.engine.features.BeforeEpsilon;
import com.brirodex.mobile.sdk.engine.features.BeforeSampleRate;
import com.brirodex.mobile.sdk.engine.features.FilterEpsilon;
import com.brirodex.mobile.sdk.engine.features.FilterSampleRate;
import com.brirodex.mobile.sdk.engine.features.Flow;
import com.brirodex.mobile.sdk.engine.features.LogicAddEvent;
import com.brirodex.mobile.sdk.engine.features.LogicBoostMode;
import com.brirodex.mobile.sdk.engine.features.LogicUpdateCache;
import com.brirodex.mobile.sdk.engine.features.SessionEventCounter;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.storage.BrirodexConsts;
import com.brirodex.mobile.sdk.utils.Logger;
import com.brirodex.mobile.sdk.utils.MetaDataUtils;

public class EventManager {

    public final Logger LOG = new Logger(EventManager.class);

    /**
     * Guards creation and teardown of thread and handler in start, release and hasStarted; the
     * posting methods read handler without taking it.
     */
    public final Object lock = new Object();

    public final ReportManager reportManager;

    /**
     * Used only by the test flow built in extra test mode.
     */
    public final ReportManager reportManagerTest;

    public final OnSessionEnd onSessionEndListener;

    public final String apiKey;

    /**
     * Non-null only in extra test mode, and only then is a test flow built.
     */
    public final String apiKeyTest;

    public final String sessionId;

    public final BrirodexConfig config;

    public SessionEventCounter sessionEventCounter;
    /**
     * Written on the handler thread after each accepted event and read by getEventCount from any
     * thread, hence volatile; stays 0 when the session capacity is 0 or less.
     */
    public volatile long sessionEventsCount = 0;

    public HandlerThread thread;

    public Handler handler;

    /**
     * Context opened by the last CONTEXT_NEW; set back to null by CONTEXT_END and by handler
     * disposal, and a null value makes CONTEXT_END a no-op.
     */
    public BrirodexContext unContext;

    /**
     * Read when each flow is built, so a change only reaches flows created by a later INIT_REPORT.
     */
    public boolean isReplayMode;

    public EventManager(String apiKey,
                        String sessionId,
                        ReportManager reportManager,
                        ReportManager reportManagerTest,
                        BrirodexConfig config,
                        OnSessionEnd onSessionEndListener) {

        this.reportManager = reportManager;
        this.reportManagerTest = reportManagerTest;
        this.apiKey = apiKey;
        this.config = config;
        this.sessionId = sessionId;
        this.onSessionEndListener = onSessionEndListener;

        // With test mode on, key "abc" gives "abc_test"; otherwise null.
        this.apiKeyTest = this.config.getExtraTestMode() ? this.apiKey + "_test" : null;
    }

    /**
     * Builds the production flow with the regular key and report manager and stores its session
     * event counter in the outer field that EVENT_ADD reads.
     */
    private Flow createRegularFlow() {
        Flow flow = createFlow("regular", this.apiKey, false, this.reportManager);

        this.sessionEventCounter = flow.createSessionEventCounter("SessionEventCounter");

        LogicAddEvent logicAddEvent = flow.createAddEventLogic("Input");
        FilterEpsilon filterEpsilon = flow.createEpsilonFeature("Epsilon");

        FilterSampleRate filterSampleRate =
                flow.createSampleRateFeature("Enforcer", filterEpsilon, logicAddEvent);

        LogicBoostMode logicBoostMode = flow.createBoostModeLogic("BoostMode", false);
        LogicUpdateCache logicUpdateCache = flow.createUpdateCacheLogic("UpdateCache");

        BeforeEpsilon beforeEpsilon = flow.createBeforeEpsilon("beforeEpsilon");
        BeforeSampleRate beforeSampleRate = flow.createBeforeSampleRate("beforeSampleRate");

        /*
            Wiring the features
         */
        flow.addFeature(FlowConsts.STAGE_NEW_CONTEXT, filterSampleRate, logicBoostMode, filterEpsilon);
        flow.addFeature(FlowConsts.STAGE_END_CONTEXT, filterSampleRate, logicBoostMode, filterEpsilon);

        // ADD_EVENT gets seven features ending with the input logic; the new-context and
        // end-context stages get only the sample-rate, boost-mode and epsilon features.
        flow.addFeature(FlowConsts.STAGE_ADD_EVENT, logicBoostMode, beforeEpsilon, filterEpsilon, beforeSampleRate, filterSampleRate, logicUpdateCache, logicAddEvent);

        // Beyond the flow-level stages, boost mode gets both filters as listeners plus its own
        // ADD_EVENT link to the input logic, the sample-rate filter links cached events to the
        // input logic, and the cache logic is tied to both filters.
        logicBoostMode.addBoostModeListeners(filterEpsilon, filterSampleRate);
        logicBoostMode.addFeature(FlowConsts.STAGE_ADD_EVENT, logicAddEvent);
        filterSampleRate.addFeature(FlowConsts.STAGE_ADD_CACHED_EVENT, logicAddEvent);
        logicUpdateCache.addUpdateCacheLogic(filterEpsilon, filterSampleRate);

        // The counter is attached after the input logic only when a capacity is set, the same
        // condition under which EVENT_ADD reads it; with capacity 0 it stays unattached and
        // sessionEventsCount stays 0.
        if (config.getSessionMaxCapacity() > 0) {
            logicAddEvent.addFeature(FlowConsts.STAGE_ADD_EVENT, this.sessionEventCounter);
        }

        return flow;
    }

    /**
     * Smaller flow for extra test mode with only boost mode (in test mode) and an input step,
     * reporting through the test report manager under the test key.
     */
    private Flow createTestFlow() {
        Flow flow = createFlow("test", this.apiKeyTest, true, this.reportManagerTest);
        LogicBoostMode logicBoostMode = flow.createBoostModeLogic("BoostMode-Test", true);
        LogicAddEvent logicAddEvent = flow.createAddEventLogic("Input-Test");

        /*
            Wiring the features
         */
        flow.addFeature(FlowConsts.STAGE_NEW_CONTEXT, logicBoostMode);
        flow.addFeature(FlowConsts.STAGE_END_CONTEXT, logicBoostMode);
        flow.addFeature(FlowConsts.STAGE_ADD_EVENT, logicBoostMode, logicAddEvent);
        logicBoostMode.addFeature(FlowConsts.STAGE_ADD_EVENT, logicAddEvent);

        return flow;
    }

    /**
     * Every flow shares this manager's session ID and config; replay mode is copied in at build
     * time.
     */
    public Flow createFlow(String flowTag, String apiKey, boolean testMode, ReportManager manager) {
        return new Flow(flowTag,
                apiKey,
                this.sessionId,
                manager,
                config,
                testMode,
                this.isReplayMode);
    }

    /**
     * Carries the session ID to the handler, which builds a fresh flow dealer; handler is used
     * without a null check, so start() must have run, and the other flow commands rely on the
     * dealer this creates.
     */
    public void createInitReport() {
        Message msg = new Message();
        msg.what = Command.INIT_REPORT.ordinal();
        msg.obj = this.sessionId;
        handler.sendMessage(msg);
    }

    /**
     * Handled after everything queued before it; the handler then drops whatever was queued after
     * it.
     */
    public void sessionEnd() {
        Message msg = new Message();
        msg.what = Command.SESSION_END.ordinal();
        handler.sendMessage(msg);
    }

    /**
     * Value as of the last event the handler processed, so it can lag events still in the queue.
     */
    public long getEventCount() {
        return this.sessionEventsCount;
    }

    /**
     * Null events and calls before start() or after release() are dropped silently.
     */
    public void postEvent(UnEvent event) {
        if (null == handler || null == event) {
            return;
        }
        Message msg = new Message();
        msg.what = Command.EVENT_ADD.ordinal();
        msg.obj = event;
        handler.sendMessage(msg);
    }

    public void postCorrelationId(String correlationID) {
        if (null == handler || null == correlationID) {
            return;
        }
        Message msg = new Message();
        msg.what = Command.CORRELATION_ID.ordinal();
        msg.obj = correlationID;

        handler.sendMessage(msg);
    }

    /**
     * Uses SEND as the flag.
     */
    public void newContext(BrirodexContext unContext) {
        this.newContext(unContext, BrirodexConsts.SEND);
    }

    /**
     * The trigger is always manual on this path; the handler thread stores the context object in
     * unContext before passing it on.
     */
    public void newContext(BrirodexContext unContext, int flags) {
        // send a "new context" event
        Message msg = new Message();
        msg.what = Command.CONTEXT_NEW.ordinal();
        msg.obj = unContext;
        msg.arg1 = BrirodexConsts.CONTEXT_TRIGGER_MANUAL;
        msg.arg2 = flags;
        handler.sendMessage(msg);
    }

    public void endContext() {
        this.endContext(BrirodexConsts.SEND, BrirodexConsts.CONTEXT_TRIGGER_MANUAL);
    }

    /**
     * Takes flags before trigger, but the message carries arg1 = trigger and arg2 = flags, the
     * layout CONTEXT_END reads back.
     */
    public void endContext(int flags, int trigger) {
        Message msg = new Message();
        msg.what = Command.CONTEXT_END.ordinal();
        msg.arg1 = trigger;
        msg.arg2 = flags;
        handler.sendMessage(msg);
    }

    public void postMetaData(UnMetaData metaData) {
        if (null == handler || null == metaData) {
            return;
        }
        Message msg = new Message();
        msg.what = Command.METADATA_ADD.ordinal();
        msg.obj = metaData;
        handler.sendMessage(msg);
    }

    /**
     * A second call while running returns without creating another thread; the handler is bound to
     * the new thread's looper, so every command runs there.
     */
    public void start() {
        synchronized (lock)
        {
            if (config.isShowDebug()) {
                LOG.d("start", "Starting");
            }
            if (null != handler || null != thread) {
                return;
            }
            thread = new HandlerThread("EventManagerThread", config.getThreadPriority());
            // Logs anything that escapes the thread; handleMessage already catches Exception
            // itself.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LOG.e("start", "Thread = " + t.getName(), e);
                }
            });
            thread.start();
            handler = new Handler(thread.getLooper(), config);
        }
    }

    /**
     * MetaDataUtils and Logger are released even when the manager never started.
     */
    public void release() {
        synchronized (lock)
        {
            final boolean showDebug = null != this.config && this.config.isShowDebug();

            MetaDataUtils.release();
            Logger.release();

            if (null == handler || null == thread) {
                return;
            }

            // Drops all pending commands first, so only the message being processed, if any, still
            // runs before disposal.
            handler.removeCallbacksAndMessages(null);
            // dispose on the handler's own thread, once the message in hand is done
            final Handler disposed = handler;
            disposed.post(new Runnable() {
                @Override
                public void run() {
                    disposed.dispose();
                }
            });
            // quitSafely still runs messages already due, which includes the dispose runnable just
            // posted; clearing the fields lets start() build a fresh thread later.
            thread.quitSafely();
            handler = null;
            thread = null;

            if (showDebug) {
                LOG.d("release", "done");
            }
        }
    }

    public boolean hasStarted() {
        synchronized (lock)
        {
            return null != handler && null != thread;
        }
    }

    public BrirodexContext getUnContext() {
        return unContext;
    }

    /**
     * Ordinals serve as Message.what codes and are mapped back by index in handleMessage.
     */
    public enum Command {
        INIT_REPORT, CONTEXT_NEW, CONTEXT_END, EVENT_ADD, CORRELATION_ID, METADATA_ADD, SESSION_END
    }

    /**
     * Runs on the event thread and owns the FlowDealer; the correlation, metadata, context, event
     * and session-end commands dereference flowDealer, so INIT_REPORT must be handled first.
     */
    public class Handler extends android.os.Handler {
        public BrirodexConfig config;
        public String sessionId;

        // features
        public FlowDealer flowDealer;

        public Handler(Looper looper, BrirodexConfig config) {
            super(looper);
            this.config = config;
        }

        private void logCommand(Command cmd) {
            if (config.isShowDebug()) {
                LOG.d("handleMessage", String.valueOf(cmd));
            }
        }

        private void logContextCommand(
                Command cmd, BrirodexContext ctx, int trigger, int flags) {
            if (!config.isShowDebug()) {
                return;
            }
            String ctxName = null == ctx ? "" : ctx.contextName;
            LOG.d("handleMessage", cmd + ", name: '" + ctxName + "', arg: " +
                    flags + ", trigger: " + trigger);
        }

        /**
         * Runs on the event thread via release(); besides its own fields it also clears the outer
         * sessionEventCounter and unContext.
         */
        public void dispose() {

            if (null != this.flowDealer) {
                this.flowDealer.dispose();
            }
            this.flowDealer = null;
            sessionEventCounter = null;

            this.sessionId = null;
            unContext = null;
            this.config = null;
        }

        @Override
        public void handleMessage(Message inputMessage) {
            try {
                // Rejects codes outside the Command range; the exception is caught below and
                // logged like any other failure.
                if (0 > inputMessage.what || inputMessage.what >= Command.values().length) {
                    throw new RuntimeException("EventManager -> handleMessage() : '" +
                            inputMessage.what + "' Command doesn't exists!");
                }

                int trigger;
                int flags;

                Command cmd = Command.values()[inputMessage.what];
                switch (cmd) {
                    case CORRELATION_ID:
                        String correlationId = (String) inputMessage.obj;
                        if (null == correlationId) {
                            LOG.e("handleMessage", "correlationId is null!");
                            break;
                        }
                        if (config.isShowDebug()) {
                            LOG.d("handleMessage", cmd + " = " + correlationId);
                        }

                        flowDealer.setCorrelationID(correlationId);
                        break;

                    case METADATA_ADD:
                        UnMetaData unMetaData = (UnMetaData) inputMessage.obj;
                        if (null == unMetaData) {
                            LOG.e("handleMessage", "MetaData is null!");
                            break;
                        }
                        if (config.isShowDebug()) {
                            LOG.d("handleMessage", cmd + " = " + unMetaData);
                        }
                        flowDealer.addMetaData(unMetaData);
                        break;

                    case CONTEXT_NEW:
                        // A new context replaces any previous one without an end being sent here.
                        unContext = (BrirodexContext) inputMessage.obj;
                        trigger = inputMessage.arg1;
                        flags = inputMessage.arg2;

                        logContextCommand(cmd, unContext, trigger, flags);
                        flowDealer.newContext(cmd, unContext, trigger, flags);
                        break;

                    case CONTEXT_END:
                        trigger = inputMessage.arg1;
                        flags = inputMessage.arg2;

                        logContextCommand(cmd, unContext, trigger, flags);
                        if (null == unContext) {
                            LOG.w("handleMessage", "Ignored due to BrirodexContext already Ended!");
                            break;
                        }
                        // End time is wall-clock milliseconds, while events are stamped with
                        // elapsedRealtime.
                        flowDealer.endContext(cmd, System.currentTimeMillis(), trigger, flags);
                        unContext = null;
                        break;

                    case EVENT_ADD:
                        // Once the count reaches capacity, further events are dropped before
                        // reaching the flows; with capacity 100 and 100 counted, the 101st event
                        // is ignored.
                        if (config.getSessionMaxCapacity() > 0 &&
                                sessionEventsCount >= config.getSessionMaxCapacity()) {
                            break;
                        }

                        UnEvent event = (UnEvent) inputMessage.obj;
                        if (null == event) {
                            LOG.e("handleMessage", "Event is null!");
                            break;
                        }
                        flowDealer.addEvent(event, SystemClock.elapsedRealtime());
                        if (config.getSessionMaxCapacity() > 0) {
                            // Refreshes the shared count from the counter feature after the flows
                            // handled the event, so the cap check on the next event sees it.
                            sessionEventsCount = sessionEventCounter.getEventCounter();
                        }
                        break;

                    case INIT_REPORT:
                        logCommand(cmd);
                        // Stored only in the handler's own field; flows are built with the outer
                        // sessionId given to the constructor.
                        sessionId = (String) inputMessage.obj;
                        // A repeated INIT_REPORT replaces the dealer, disposing the old flows
                        // first.
                        if (null != flowDealer) {
                            flowDealer.dispose();
                        }

                        flowDealer = new FlowDealer();
                        flowDealer.add(createRegularFlow());

                        if (config.getExtraTestMode()) {
                            flowDealer.add(createTestFlow());
                        }

                        break;

                    case SESSION_END:
                        logCommand(cmd);
                        // Removes commands queued after SESSION_END so they are never handled,
                        // then calls the listener on this thread.
                        flowDealer.onSessionEnd();
                        removeCallbacksAndMessages(null);
                        onSessionEndListener.onEnd();
                        break;
                }
            } catch (Exception e) {
                LOG.e("handleMessage", e);
            }
        }
    }
}
