/*
 * Carries the fields every report shares: API key, device metadata, session id, four timestamps
 * and a label, plus the SDK type and version, which are fixed at construction from constants.
 */
package com.brirodex.mobile.sdk.reports;

import com.brirodex.mobile.sdk.Brirodex;
import com.brirodex.mobile.sdk.utils.MetaDataUtils;

public class Report {
    /**
     * Always 1, since the field initialiser does not depend on constructor arguments.
     */
    public final int sdkType = 1;
    public final int verCode = Brirodex.VERSION_CODE;
    public final String verName = Brirodex.VERSION_NAME;
    public final String sessionId;
    public final String apiKey;
    public final MetaDataUtils.MetaData metaData;
    public final long timestamp;
    public final long bootTimestamp;
    public final long initTimestamp;
    public final long initBootTimestamp;
    public final int label;

    /**
     * The boot-based timestamps are passed separately from their wall-clock counterparts; all four
     * are stored as given, without checks on their order.
     */
    public Report(String apiKey, MetaDataUtils.MetaData metaData, String sessionId, long timestamp, long bootTimestamp,
                  long initTimestamp, long initBootTimestamp, int label) {

        this.metaData = metaData;
        this.sessionId = sessionId;
        this.apiKey = apiKey;
        this.timestamp = timestamp;
        this.bootTimestamp = bootTimestamp;
        this.initTimestamp = initTimestamp;
        this.initBootTimestamp = initBootTimestamp;
        this.label = label;
    }
}
