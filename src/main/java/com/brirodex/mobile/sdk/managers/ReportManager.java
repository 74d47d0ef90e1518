/*
 * Collects reports on its own background HandlerThread and forwards them in batches to an
 * OnNetworkReportListener. Each report carries a flag: STORE keeps it queued, SEND flushes the
 * whole queue in arrival order, and any other flag empties the queue. A session-end request is
 * honoured once the queue is empty, after which the thread quits and the manager ignores further
 * calls.
 */
package com.brirodex.mobile.sdk.managers;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brirodex.mobile.sdk.reports.Report;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.storage.BrirodexConsts;
import com.brirodex.mobile.sdk.utils.Logger;

import java.util.ArrayDeque;
import java.util.Queue;

public class ReportManager {

    public final Object lock = new Object();

    public Logger LOG = new Logger(ReportManager.class);

    public OnNetworkReportListener onNetworkReportListener;

    public HandlerThread thread;

    public ReportHandler handler;

    public BrirodexConfig config;

    /**
     * The thread starts right away, so reports are accepted as soon as the manager is constructed.
     */
    public ReportManager(OnNetworkReportListener onNetworkReportListener, BrirodexConfig config) {
        this.onNetworkReportListener = onNetworkReportListener;
        this.config = config;

        this.thread = new HandlerThread("ReportManagerThread", THREAD_PRIORITY_BACKGROUND);
        this.thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LOG.e("ReportManager", "Thread = " + t.getName(), e);
            }
        });
        this.thread.start();

        this.handler = new ReportHandler(this.thread.getLooper());
    }

    /**
     * Callable from any thread; once the manager has disposed itself the handler is null and the
     * report is dropped.
     */
    public void onReport(Report report, int flags) {
        synchronized (lock) {
            if (null != config && config.isShowDebug())
            {
                this.LOG.d("onReport", "Report type: " +
                        report.getClass().getSimpleName() + " received.");
            }

            if (null == this.handler) {
                return;
            }

            Message msg = new Message();
            msg.what = Command.ON_REPORT.ordinal();
            msg.obj = report;
            msg.arg2 = flags;
            this.handler.sendMessage(msg);
        }
    }

    public void onSessionEnd() {
        synchronized (lock) {
            if (null != config && config.isShowDebug())
            {
                this.LOG.d("onReport", "requesting to onSessionEnd");
            }

            if (null == this.handler) {
                return;
            }

            Message msg = new Message();
            msg.what = Command.SESSION_END.ordinal();
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the report thread from handleMessage and takes the same lock as onReport, so
     * teardown and enqueueing do not interleave; quit() drops anything still on the looper, and
     * reports left in the deque are cleared by dispose.
     */
    private void readyToDispose() {
        synchronized (lock) {
            final boolean showDebug = null != this.config && this.config.isShowDebug();
            this.onNetworkReportListener = null;
            this.config = null;

            if (null == this.handler || null == this.thread) {
                return;
            }

            this.handler.removeCallbacksAndMessages(null);
            this.handler.dispose();
            this.thread.quit();
            this.handler = null;
            this.thread = null;

            if (showDebug && null != this.LOG) {
                this.LOG.i("readyToDispose", "done");
            }

            this.LOG = null;
        }
    }

    public enum Command {
        ON_REPORT, SESSION_END
    }

    public class ReportHandler extends Handler {

        public boolean sessionEndRequested = false;
        /**
         * Touched only on the report thread; a null deque marks the handler as disposed and makes
         * handleMessage return at once.
         */
        public Queue<Report> deque = new ArrayDeque<Report>();

        public ReportHandler(Looper looper) {
            super(looper);
        }

        public void dispose() {
            if (null != this.deque) {
                this.deque.clear();
            }
            this.deque = null;
            this.sessionEndRequested = false;
        }

        @Override
        public void handleMessage(Message inputMessage) {
            try {
                if (null == this.deque) {
                    return;
                }
                if (0 > inputMessage.what || inputMessage.what >= Command.values().length) {
                    throw new RuntimeException("ReportManager -> handleMessage() : '" +
                            inputMessage.what + "' Command doesn't exists!");
                }

                Command cmd = Command.values()[inputMessage.what];
                switch (cmd) {
                    case SESSION_END:
                        // turn on flag
                        this.sessionEndRequested = true;

                        // if we could not empty the queue, hold on
                        if (!this.deque.isEmpty()) {
                            // Reports are still queued, so disposal waits for a later report whose
                            // flag flushes or clears the queue.
                            break;
                        }

                        // queue is empty, we can dispose the service
                        readyToDispose();
                        break;

                    case ON_REPORT:
                        // add the object to the queue, to be processed
                        Report report = (Report) inputMessage.obj;

                        // Every report is queued first, so a SEND flush includes it; STORE A,
                        // STORE B, then SEND C sends [A, B, C].
                        this.deque.add(report);

                        // check if it's queue related
                        if (inputMessage.arg2 == BrirodexConsts.STORE) { // wait, needs cache
                            // After a session-end request even a STORE report triggers disposal,
                            // which discards the queue without sending it.
                            if (!this.sessionEndRequested) {
                                break;
                            }
                        } else if (inputMessage.arg2 == BrirodexConsts.SEND) { // we can send, it's from queue
                            // transform queue into array
                            Report[] stack = new Report[this.deque.size()];
                            // The queue is copied and cleared before the listener runs, so a
                            // failing send leaves nothing queued for another attempt.
                            this.deque.toArray(stack);

                            // cleaning the queue
                            this.deque.clear();

                            // sending the reports
                            try {
                                if (null != onNetworkReportListener) {
                                    onNetworkReportListener.sendReports(stack);
                                }
                            } catch (Exception err) {
                                // The failure is only logged, so a pending session end below still
                                // disposes the manager.
                                LOG.e("Handler.sendReports_Cached", err);
                            }

                            // If we have a queued {@code SESSION_END}, finish the work
                            if (this.sessionEndRequested) {
                                readyToDispose();
                            }

                            break;
                        } else { // clear queue and wait
                            // Any other flag discards the queued reports, this one included.
                            this.deque.clear();

                            if (!this.sessionEndRequested) {
                                break;
                            }
                        }

                        // queue is empty and we have a {@code SESSION_END} command, so let's finish the work
                        readyToDispose();
                        break;
                }
            } catch (Exception e) {
                LOG.e("Handler.handleMessage", e);
            }
        }
    }
}
