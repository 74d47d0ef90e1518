/*
 * Receives batches of reports that ReportManager flushes from its queue.
 */
package com.brirodex.mobile.sdk.managers;

import com.brirodex.mobile.sdk.reports.Report;

public interface OnNetworkReportListener {

    void sendReports(Report... reports);

}
