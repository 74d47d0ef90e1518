package com.brirodex.mobile.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.brirodex.mobile.sdk.managers.BrirodexManager;
import com.brirodex.mobile.sdk.managers.OnNetworkReportListener;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.reports.Report;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's part: collects what the SDK sends, one batch per sendReports call. */
public class ReportCollector implements OnNetworkReportListener {

    public final LinkedBlockingQueue<Report[]> batches = new LinkedBlockingQueue<>();

    @Override
    public void sendReports(Report... reports) {
        batches.add(reports);
    }

    public Report[] nextBatch() throws InterruptedException {
        Report[] batch = batches.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the listener", batch);
        return batch;
    }

    public ContextReport next() throws InterruptedException {
        return (ContextReport) nextBatch()[0];
    }

    /** Waits until the manager's and its event manager's threads have handled all that is due. */
    public static void settle(BrirodexManager manager) {
        shadowOf(manager.thread.getLooper()).idle();
        shadowOf(manager.eventManager.thread.getLooper()).idle();
    }

    /** The event type ids of a report, in order. */
    public static List<Integer> types(ContextReport report) {
        List<Integer> types = new ArrayList<>();
        for (Object[] event : report.events) {
            types.add((Integer) event[0]);
        }
        return types;
    }
}
