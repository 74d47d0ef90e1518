/*
 * Runs an SDK session on its own HandlerThread. init() runs under a lock: it builds the thread and
 * the inner Handler and posts ON_INIT. After that, each public call from any thread becomes a
 * Message, and the Handler processes those messages one at a time on that thread. On ON_INIT the
 * Handler builds the EventManager, SensorManager and report managers. Later messages route events,
 * correlation ids, key-values and contexts to the EventManager, and turn sensors and a dropEvents
 * flag on or off. Release takes two steps: ON_RELEASE marks the session released and clears the
 * queue, and ON_POST_RELEASE runs one second later to tear everything down and quit the thread.
 */
package com.brirodex.mobile.sdk.managers;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brirodex.mobile.sdk.contexts.CircularContext;
import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.model.SensorType;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.storage.BrirodexConsts;
import com.brirodex.mobile.sdk.utils.Logger;
import com.brirodex.mobile.sdk.utils.MetaDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BrirodexManager {


    public final Logger LOG = new Logger(BrirodexManager.class);

    /**
     * Guards only init(); every other public method reads wasInit and isReleased without taking
     * this lock.
     */
    public final Object lock = new Object();

    /**
     * Neither wasInit nor isReleased is reset in this class, so after release() every public call
     * is dropped and init() returns early. isSessionEnded is set by the size cap or the session
     * timer, and keeps the session from being ended twice.
     */
    public boolean wasInit, isReleased, isSessionEnded;
    public String sessionId, apiKey;
    public EventManager eventManager;
    public MultiTouchManager touchManager = new MultiTouchManager();
    public SensorManager sensorManager;
    public android.hardware.SensorManager androidSensorManager;
    public android.content.Context context;
    public BrirodexConfig config;
    public OnSessionEnd onSessionEndListener, onSessionEndListenerHost;
    public OnNetworkReportListener onNetworkReportListener;
    public HandlerThread thread;
    public Handler handler;
    /**
     * startTimestamp stays 0 until the first context starts, and the size-cap check is skipped
     * until then. initTimestamp (wall clock) and initBootTimestamp (elapsedRealtime) are taken on
     * ON_INIT and copied into every circular context.
     */
    public long startTimestamp, initTimestamp, initBootTimestamp;

    /**
     * Message.what codes that handleMessage switches on; each value must stay distinct.
     */
    public final int ON_INIT = 1;
    public final int ON_SESSION_END_LISTENER = 2;
    public final int ON_EVENT = 3;
    public final int ON_CORRELATION_ID = 4;
    public final int ON_KEY_VALUE = 5;
    public final int ON_CIRCULAR_CONTEXT = 6;
    public final int ON_END_CONTEXT = 7;
    public final int ON_HANDLE_SENSORS = 8;
    public final int ON_RELEASE = 9;
    public final int ON_POST_RELEASE = 10;
    public final int ON_RESUME = 11;
    public final int ON_STOP = 12;
    public final int ON_RELEASE_TIMER = 13;
    public final int ON_SESSION_END_TIMER = 14;


    /**
     * Only the first call takes effect. It needs a non-null config because the thread priority is
     * read from it. The new thread and handler are started before the previous pair, if any, has
     * its queue cleared and its looper quit. A null sessionId is replaced by a random UUID.
     */
    public void init(
            final OnNetworkReportListener onNetworkReportListener,
            final Context context,
            final String apiKey,
            final String sessionId,
            final BrirodexConfig config
    ) {
        synchronized (lock) {
            if (wasInit) {
                return;
            }
            // touchManager is set to null by ON_POST_RELEASE, hence the check.
            if (touchManager != null) {
                touchManager.release();
            }
            this.onNetworkReportListener = onNetworkReportListener;
            this.apiKey = apiKey;
            this.config = config;
            this.context = context;
            HandlerThread oldThread = thread;
            Handler oldHandler = handler;
            thread = new HandlerThread("BrirodexManagerThread", config.getThreadPriority());
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LOG.e("start", "Thread = " + t.getName(), e);
                }
            });
            thread.start();
            handler = createHandler(thread.getLooper());
            if (oldHandler != null) {
                oldHandler.removeCallbacksAndMessages(null);
            }
            if (oldThread != null) {
                oldThread.quit();
            }
            if (config.isShowDebug()) {
                LOG.d("start", "Starting");
            }
            this.sessionId = sessionId == null ? UUID.randomUUID().toString() : sessionId;
            // wasInit must be true before ON_INIT is posted, because handleMessage discards every
            // message while it is false.
            wasInit = true;
            handler.sendEmptyMessage(ON_INIT);
        }
    }

    /**
     * init() calls this with the new thread's looper, so all queued work runs on that thread.
     */
    public Handler createHandler(Looper looper) {
        return new Handler(looper);
    }

    /**
     * True before init() and after ON_RELEASE has been handled. Calls made between release() and
     * that point are still queued, but ON_RELEASE then removes them from the queue.
     */
    public boolean shouldDrop() {
        return !wasInit || isReleased;
    }

    /**
     * The listener is stored as onSessionEndListenerHost. The internal session-end callback
     * notifies it after calling release().
     */
    public void setSessionEndListener(OnSessionEnd listener) {
        if (shouldDrop()) {
            return;
        }
        Message msg = new Message();
        msg.what = ON_SESSION_END_LISTENER;
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    public void onEvent(UnEvent unEvent) {
        if (shouldDrop()) {
            return;
        }
        Message msg = new Message();
        msg.what = ON_EVENT;
        msg.obj = unEvent;
        handler.sendMessage(msg);
    }

    /**
     * On the handler thread, a null or empty id is ignored and a longer one is cut to 65
     * characters.
     */
    public void setCorrelationId(String correlationId) {
        if (shouldDrop()) {
            return;
        }
        Message msg = new Message();
        msg.what = ON_CORRELATION_ID;
        msg.obj = correlationId;
        handler.sendMessage(msg);
    }

    public void setKeyValue(UnMetaData metaData) {
        if (shouldDrop()) {
            return;
        }
        Message msg = new Message();
        msg.what = ON_KEY_VALUE;
        msg.obj = metaData;
        handler.sendMessage(msg);
    }

    public void newCircularContext(String contextName, int flags) {
        if (shouldDrop()) {
            return;
        }
        Message msg = new Message();
        msg.what = ON_CIRCULAR_CONTEXT;
        msg.obj = contextName;
        msg.arg1 = flags;
        handler.sendMessage(msg);
    }

    public void endContext(int flags) {
        if (shouldDrop()) {
            return;
        }
        Message msg = new Message();
        msg.what = ON_END_CONTEXT;
        msg.arg1 = flags;
        handler.sendMessage(msg);
    }

    /**
     * arg1 carries the register flag as 1 or 0. Only the given types are affected, unlike the
     * Handler's own handleSensors(boolean), which uses the config's sensor list.
     */
    public void handleSensors(boolean register, SensorType... types) {
        if (shouldDrop()) {
            return;
        }
        Message msg = new Message();
        msg.what = ON_HANDLE_SENSORS;
        msg.obj = types;
        msg.arg1 = register ? 1 : 0;
        handler.sendMessage(msg);
    }

    public void release() {
        if (shouldDrop()) {
            return;
        }
        handler.sendEmptyMessage(ON_RELEASE);
    }

    /**
     * Not queued: this runs on the caller's thread and passes the current eventManager, which
     * stays null until ON_INIT has been handled.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        if (shouldDrop()) {
            return;
        }
        touchManager.dispatchTouchEvent(eventManager, ev);
    }

    public void onResume() {
        if (shouldDrop()) {
            return;
        }
        handler.sendEmptyMessage(ON_RESUME);
    }

    public void onStop() {
        if (shouldDrop()) {
            return;
        }
        handler.sendEmptyMessage(ON_STOP);
    }

    /**
     * Holds dropEvents and the per-name start counts. Both are read and written only from
     * handleMessage on the manager thread.
     */
    public class Handler extends android.os.Handler {

        /**
         * Set by ON_STOP and ON_RELEASE_TIMER. Cleared when a new circular context starts or on
         * ON_RESUME.
         */
        public boolean dropEvents;
        /**
         * Remaining number of starts allowed per context name. It is seeded from the config's
         * limit the first time a limited name is started.
         */
        public Map<String, Integer> contextTrackAmount = new HashMap<>();

        public Handler(Looper looper) {
            super(looper);
        }

        /**
         * helper method - for checking error on any method call.
         *
         * @return boolean - true if error exists
         */
        public boolean checkError() {
            if (!eventManager.hasStarted()) {
                if (config != null && config.isShowDebug()) {
                    LOG.w("checkError", "Call Brirodex.newContext(...) before capturing events!");
                }
                return true;
            }
            return false;
        }

        /**
         * helper method - check if sdk was released
         *
         * @return boolean - true - if sdk not on session.
         */
        public boolean checkReleased() {
            return isReleased;
        }

        /**
         * Helper method - Check if session was killed
         * if events capacity passed the max - end the session.
         *
         * @return boolean - true if the session was ended here.
         */
        public boolean checkSessionMaxCap() {
            // Skipped once the session has ended or before any context has started. For example,
            // with a cap of 500, once getEventCount() reaches 500 the queue is cleared, any open
            // context is ended with SEND, the session ends and the current message is discarded.
            if (isSessionEnded || startTimestamp <= 0) {
                return false;
            }
            long maxCapacity = config.getSessionMaxCapacity();
            if (maxCapacity > 0 && eventManager != null && eventManager.getEventCount() >= maxCapacity) {
                // Removes every queued message, including the session and release timers.
                removeCallbacksAndMessages(null);
                if (eventManager.hasStarted()) {
                    eventManager.endContext(BrirodexConsts.SEND, BrirodexConsts.CONTEXT_TRIGGER_SESSION_END);
                    eventManager.sessionEnd();
                }
                isSessionEnded = true;
                return true;

            }
            return false;
        }

        /**
         * helper method to check if circular context should track or drop operations.
         *
         * @param contextName - string.
         * @return - int current number to deduce, -1 if none is stored.
         */
        public int getContextTrackAmount(String contextName) {
            int amount = -1;
            if (contextTrackAmount.containsKey(contextName)) {
                amount = contextTrackAmount.get(contextName);
            }
            return amount;
        }

        public void handleContext(final BrirodexContext brirodexContext, final int flags) {
            if (brirodexContext == null) {
                return;
            }
            eventManager.newContext(brirodexContext, flags);
            // Set only on the first context, which enables the size-cap check.
            if (startTimestamp == 0) {
                startTimestamp = System.currentTimeMillis();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (!wasInit) {
                    return;
                }
                boolean showDebug = config != null && config.isShowDebug();
                // ON_POST_RELEASE and ON_SESSION_END_TIMER are handled before the release and cap
                // checks, so they still run after release or session end.
                switch (msg.what) {
                    case ON_POST_RELEASE: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_POST_RELEASE");
                        }
                        // Clears anything still queued, so nothing runs after teardown on this
                        // looper.
                        handler.removeCallbacksAndMessages(null);
                        if (eventManager != null) {
                            eventManager.release();
                        }
                        if (sensorManager != null) {
                            sensorManager.release();
                        }
                        if (touchManager != null) {
                            touchManager.release();
                        }
                        sessionId = null;
                        context = null;
                        eventManager = null;
                        sensorManager = null;
                        touchManager = null;
                        androidSensorManager = null;
                        config = null;
                        onSessionEndListener = null;
                        onSessionEndListenerHost = null;
                        // After this the outer methods never touch the null handler, because
                        // isReleased is already true and shouldDrop() returns early.
                        handler = null;
                        thread.quit();
                        thread = null;
                        return;
                    }
                    case ON_SESSION_END_TIMER: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_SESSION_END_TIMER");
                        }
                        removeCallbacksAndMessages(null);
                        onSessionTimeout();
                        return;
                    }
                }
                if (checkReleased()) {
                    removeCallbacksAndMessages(null);
                    return;
                }
                // Runs before each remaining message. If the cap ends the session here, this
                // message is discarded.
                if (checkSessionMaxCap()) {
                    return;
                }
                switch (msg.what) {
                    case ON_INIT: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_INIT");
                        }
                        initTimestamp = System.currentTimeMillis();
                        initBootTimestamp = SystemClock.elapsedRealtime();
                        sensorManager = new SensorManager();
                        // Needs a non-null context. A missing sensor service throws, and the catch
                        // below only logs it, so eventManager stays null.
                        androidSensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                        if (androidSensorManager == null) {
                            throw new RuntimeException("init() -> cannot get SensorManager from context!");
                        }
                        // On session end it reads the host listener first, then posts ON_RELEASE
                        // through the outer release(), then notifies the host.
                        onSessionEndListener = new OnSessionEnd() {
                            @Override
                            public void onEnd() {
                                OnSessionEnd listenerHost = onSessionEndListenerHost;
                                release();
                                // after on end called we save old listener here - so we know if near end we need to notify
                                if (listenerHost != null) {
                                    listenerHost.onEnd();
                                }
                            }
                        };
                        // A second ReportManager is created only in extra test mode; otherwise
                        // null is passed.
                        eventManager = new EventManager(
                                apiKey,
                                sessionId,
                                new ReportManager(onNetworkReportListener, config),
                                config.getExtraTestMode() ? new ReportManager(onNetworkReportListener, config) : null,
                                config,
                                onSessionEndListener
                        );
                        MetaDataUtils.init(context, androidSensorManager, config);
                        // The start, the init report and sensor setup run only when the new
                        // EventManager has not already started.
                        if (!eventManager.hasStarted()) {
                            eventManager.start();
                            eventManager.createInitReport();
                            sensorManager.init(context, androidSensorManager, config);
                        }
                        long sessionTimeout = config.getSessionTimeoutDurationMillis();
                        // Ends the session after this delay through ON_SESSION_END_TIMER. Zero or
                        // less means no session timer.
                        if (sessionTimeout > 0) {
                            sendEmptyMessageDelayed(ON_SESSION_END_TIMER, sessionTimeout);
                        }
                        // Logs the configured label at info level on every init.
                        String str = "Brirodex-initialised";
                        switch (config.getLabel()) {
                            case BrirodexConsts.LABEL_BOTS:
                                str += " (label = BOTS)";
                                break;
                            case BrirodexConsts.LABEL_HUMAN:
                                str += " (label = HUMAN)";
                                break;
                            case BrirodexConsts.LABEL_CLICK_WORKER:
                                str += " (label = CLICK WORKER)";
                                break;
                            default:
                                str += "(label = " + config.getLabel() + ")";
                                break;
                        }
                        LOG.i(null, str);
                        if (config.isShowDebug()) {
                            LOG.d(null, "Profile: " + config.getProfile());
                        }
                        break;
                    }
                    case ON_SESSION_END_LISTENER: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_SESSION_END_LISTENER");
                        }
                        onSessionEndListenerHost = (OnSessionEnd) msg.obj;
                        break;
                    }
                    case ON_EVENT: {
                        // Events are dropped when no context has started or while events are
                        // paused by stop or the track timer.
                        if (checkError() || dropEvents) {
                            break;
                        }
                        UnEvent unEvent = (UnEvent) msg.obj;
                        if (unEvent == null) {
                            break;
                        }
                        eventManager.postEvent(unEvent);
                        break;
                    }
                    case ON_CORRELATION_ID: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_CORRELATION_ID");
                        }
                        if (checkError()) {
                            break;
                        }
                        String corId = (String) msg.obj;
                        if (corId == null) {
                            break;
                        }
                        if (corId.isEmpty()) {
                            break;
                        }
                        // A 100-character id, for example, is posted as its first 65 characters.
                        if (corId.length() > 65) {
                            corId = corId.substring(0, 65);
                        }
                        eventManager.postCorrelationId(corId);
                        break;
                    }
                    case ON_KEY_VALUE: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_KEY_VALUE");
                        }
                        if (checkError()) {
                            break;
                        }
                        UnMetaData unMetaData = (UnMetaData) msg.obj;
                        if (unMetaData == null) {
                            break;
                        }
                        // A null or empty key or value is silently dropped.
                        if (unMetaData.getKey() == null || unMetaData.getValue() == null) {
                            break;
                        }
                        if (unMetaData.getKey().isEmpty()) {
                            break;
                        }
                        if (unMetaData.getValue().isEmpty()) {
                            break;
                        }
                        eventManager.postMetaData(unMetaData);
                        break;
                    }
                    case ON_CIRCULAR_CONTEXT: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_CIRCULAR_CONTEXT");
                        }
                        if (config == null) {
                            if (showDebug) {
                                LOG.w("handleMessage", "ON_CIRCULAR_CONTEXT - config is null.");
                            }
                            break;
                        }
                        // Cancels the previous context's track timer so it cannot pause the new
                        // one.
                        removeMessages(ON_RELEASE_TIMER);
                        String contextName = (String) msg.obj;
                        int flags = msg.arg1;
                        // A config value of -1 means no start limit. With a limit of 3: the first
                        // start finds no local count and stores 2, the second stores 1, the third
                        // stores 0, and the fourth finds 0, so it posts ON_END_CONTEXT and starts
                        // no context.
                        int captureEvents = config.getContextTrackAmount(contextName);
                        if (captureEvents != -1) {
                            // here we can safely assume we should capture events and currently can do so.
                            int left = getContextTrackAmount(contextName);
                            if (left != -1) {
                                // here we can safely assume has a stored state locally.
                                captureEvents = left;
                            }
                            if (captureEvents == 0) {
                                // it's 0, drop
                                endContext(flags);
                                break;
                            }
                            // subtract from left
                            contextTrackAmount.put(contextName, captureEvents - 1);
                        }
                        // Each circular context gets a fresh UUID, wall-clock and boot timestamps,
                        // and the timestamps taken at init.
                        handleContext(new CircularContext.Builder(config)
                                .setContextId(UUID.randomUUID().toString())
                                .setTimestamp(System.currentTimeMillis())
                                .setBootTimestamp(SystemClock.elapsedRealtime())
                                .setInitTimestamp(initTimestamp)
                                .setInitBootTimestamp(initBootTimestamp)
                                .setContextName(contextName)
                                .build(), flags);
                        dropEvents = false;
                        // This resolves to the Handler's own overload, so it registers the
                        // config's acceptable sensors.
                        handleSensors(true);
                        long timeout = config.getContextTrackDuration(contextName);
                        // A nonzero duration schedules ON_RELEASE_TIMER. That timer only pauses
                        // events and sensors; it does not end the context.
                        if (timeout != 0) {
                            sendEmptyMessageDelayed(ON_RELEASE_TIMER, timeout);
                        }
                        break;
                    }
                    case ON_END_CONTEXT: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_END_CONTEXT");
                        }
                        removeMessages(ON_RELEASE_TIMER);
                        // The context is ended as a manual trigger, using the flags from arg1, and
                        // only if the EventManager has started.
                        if (eventManager.hasStarted()) {
                            eventManager.endContext(msg.arg1, BrirodexConsts.CONTEXT_TRIGGER_MANUAL);
                        }
                        handleSensors(false);
                        break;
                    }
                    case ON_HANDLE_SENSORS: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_HANDLE_SENSORS");
                        }
                        SensorType[] types = (SensorType[]) msg.obj;
                        // arg1 0 unregisters the given types; any other value registers them.
                        if (msg.arg1 == 0) {
                            sensorManager.unregisterSensor(types);
                        } else {
                            sensorManager.registerSensor(context, types);
                        }
                        break;
                    }
                    case ON_STOP: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_STOP");
                        }
                        // Discards events still queued behind the stop before pausing capture.
                        removeMessages(ON_EVENT);
                        dropEvents = true;
                        handleSensors(false);
                        break;
                    }
                    case ON_RELEASE_TIMER: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_RELEASE_TIMER");
                        }
                        dropEvents = true;
                        handleSensors(false);
                        break;
                    }
                    case ON_RESUME: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_RESUME");
                        }
                        // For example, with a track duration of 60000 ms and a context started 90
                        // s ago, the resume is ignored and capture stays paused. A duration of 0
                        // or less always resumes.
                        BrirodexContext brirodexContext = eventManager.getUnContext();
                        if (brirodexContext == null) {
                            break;
                        }
                        long timeout = config.getContextTrackDuration(brirodexContext.contextName);
                        long passed = System.currentTimeMillis() - brirodexContext.timestamp;
                        if (timeout > 0 && passed > timeout) {
                            // could be resume for old session, ignore
                            break;
                        }
                        dropEvents = false;
                        handleSensors(true);
                        break;
                    }
                    case ON_RELEASE: {
                        if (showDebug) {
                            LOG.d("handleMessage", "ON_RELEASE");
                        }
                        isReleased = true;
                        // Removes queued work, including both timers, so only ON_POST_RELEASE
                        // remains. Messages arriving during that second are discarded by
                        // checkReleased.
                        handler.removeCallbacksAndMessages(null);
                        sendEmptyMessageDelayed(ON_POST_RELEASE, 1000);
                        break;
                    }
                }
            } catch (Exception e) {
                LOG.e("handleMessage", e);
            }
        }

        public void handleSensors(boolean register) {
            // Needs a non-null config. A null or empty sensor list leaves sensors unchanged.
            SensorType[] types = config.getAcceptableSensors();
            // in case of config empty or no acceptable sensors - drop.
            if (types == null || types.length == 0) {
                return;
            }
            if (register) {
                sensorManager.registerSensor(context, types);
            } else {
                sensorManager.unregisterSensor(types);
            }
        }

        /**
         * Idempotent through isSessionEnded. It ends any open context with SEND, then ends the
         * session. It is also reached after release, because the timer message bypasses the
         * release check.
         */
        public void onSessionTimeout() {
            if (isSessionEnded) {
                return;
            }
            if (eventManager != null && eventManager.hasStarted()) {
                eventManager.endContext(BrirodexConsts.SEND, BrirodexConsts.CONTEXT_TRIGGER_SESSION_END);
                eventManager.sessionEnd();
            }
            isSessionEnded = true;
        }

    }
}
