package com.brirodex.mobile.sdk.managers;

import static com.brirodex.mobile.sdk.ReportCollector.settle;
import static com.brirodex.mobile.sdk.ReportCollector.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.brirodex.mobile.sdk.ReportCollector;
import com.brirodex.mobile.sdk.events.FloatUnEvent;
import com.brirodex.mobile.sdk.events.IntegerUnEvent;
import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.reports.Report;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.storage.BrirodexConsts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The jobs that end or release a session, each on its own manager, set up as Brirodex.init sets up its own. */
@RunWith(RobolectricTestRunner.class)
public class BrirodexManagerTest {

    final ReportCollector reports = new ReportCollector();
    final BrirodexManager manager = new BrirodexManager();
    final CountDownLatch sessionEnded = new CountDownLatch(1);

    void start(BrirodexConfig.Builder config) {
        manager.init(reports, RuntimeEnvironment.getApplication(), "key", null, config.build());
        manager.setSessionEndListener(new OnSessionEnd() {
            @Override
            public void onEnd() {
                sessionEnded.countDown();
            }
        });
        settle(manager);
    }

    void custom(int... ids) {
        for (int id : ids) {
            manager.onEvent(new IntegerUnEvent(EventType.ON_CUSTOM_EVENT, id));
        }
    }

    @After
    public void dropPendingTimers() {
        // a later test's clock must not fire this manager's delayed messages
        if (manager.handler != null) {
            manager.handler.removeCallbacksAndMessages(null);
        }
    }

    @Test
    public void extraTestModeSendsASecondUnfilteredReportWithBoostMarks() throws Exception {
        start(BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_DEFAULT).setExtraTestMode(true));
        manager.newCircularContext("tested", BrirodexConsts.SEND);
        settle(manager);
        manager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        manager.onEvent(new FloatUnEvent(EventType.ON_LIGHT, 10));
        manager.onEvent(new FloatUnEvent(EventType.ON_LIGHT, 10.1f));
        manager.endContext(BrirodexConsts.SEND);

        ContextReport first = reports.next();
        ContextReport second = reports.next();
        ContextReport regular = first.apiKey.equals("key") ? first : second;
        ContextReport test = first == regular ? second : first;
        assertEquals("key_test", test.apiKey);
        assertEquals(Arrays.asList(36, 56), types(regular));
        assertEquals(Arrays.asList(100, 36, 56, 56), types(test));
        assertEquals(0, test.events.get(0)[2]);
    }

    @Test
    public void sessionTimeoutEndsTheContextAndReleasesTheSdk() throws Exception {
        start(BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_CUSTOM).setSessionTimeoutDuration(1, TimeUnit.SECONDS));
        manager.newCircularContext("timed out", 0);
        custom(1);
        settle(manager);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        settle(manager);

        ContextReport report = reports.next();
        assertEquals(BrirodexConsts.CONTEXT_TRIGGER_SESSION_END, report.trigger);
        assertEquals(Arrays.asList(200), types(report));
        assertTrue(sessionEnded.await(10, TimeUnit.SECONDS));
        settle(manager);
        assertTrue(manager.shouldDrop());
    }

    @Test
    public void reachingTheMaxCapacityEndsTheSession_andNothingIsCapturedAfter() throws Exception {
        start(BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_CUSTOM).setSessionMaxCapacity(2));
        manager.newCircularContext("full", 0);
        custom(1, 2);
        settle(manager);
        custom(3);

        ContextReport report = reports.next();
        assertEquals(BrirodexConsts.CONTEXT_TRIGGER_SESSION_END, report.trigger);
        assertEquals(Arrays.asList(200, 200), types(report));
        assertTrue(sessionEnded.await(10, TimeUnit.SECONDS));
        settle(manager);
        manager.newCircularContext("after the end", 0);
        custom(4);
        manager.endContext(0);
        settle(manager);
        assertTrue(manager.shouldDrop());
        assertTrue(reports.batches.isEmpty());
    }

    @Test
    public void aNameIsCapturedTrackAmountTimes_andCapacityDropsTheOldestEvents() throws Exception {
        start(BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_CUSTOM)
                .contextTrackAmount("once", 1)
                .circularCapacity(2));
        manager.newCircularContext("once", 0);
        custom(1, 2, 3);
        manager.endContext(0);

        ContextReport report = reports.next();
        assertEquals(2, report.events.size());
        assertEquals(2, report.events.get(0)[2]);
        assertEquals(3, report.events.get(1)[2]);

        manager.newCircularContext("once", 0);
        custom(4);
        manager.endContext(0);
        manager.newCircularContext("other", 0);
        manager.endContext(0);
        Report[] batch = reports.nextBatch();
        assertEquals(1, batch.length);
        assertEquals("other", ((ContextReport) batch[0]).contextName);
    }

    @Test
    public void captureStopsAfterTheTrackDuration_andOnResumeDoesNotRestartIt() throws Exception {
        start(BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_CUSTOM)
                .contextTrackDuration("short", 1, TimeUnit.MILLISECONDS));
        manager.newCircularContext("short", 0);
        custom(1);
        settle(manager);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        settle(manager);
        custom(2);
        Thread.sleep(5); // onResume compares the real clock with the context's start
        manager.onResume();
        custom(3);
        manager.endContext(0);

        assertEquals(Arrays.asList(200), types(reports.next()));
    }
}
