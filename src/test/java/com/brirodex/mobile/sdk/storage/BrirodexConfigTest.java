package com.brirodex.mobile.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.model.SensorType;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class BrirodexConfigTest {

    @Test
    public void profilesPresetTheirValues_andAnUnknownOneFallsBackToTheDefault() {
        BrirodexConfig byDefault = BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_DEFAULT)
                .setEpsilon(EventType.ON_BATTERY_CHANGE, 0.5f)
                .build();
        assertEquals(1, byDefault.getProfile());
        assertEquals(10000, byDefault.getCircularCapacity());
        assertEquals(0, byDefault.getSessionMaxCapacity());
        assertEquals(10, byDefault.getAcceptableSensors().length);
        assertEquals(500_000, byDefault.getSampleRate(SensorType.TYPE_ORIENTATION_CHANGE));
        assertEquals(0.5f, byDefault.getEpsilon(EventType.ON_BATTERY_CHANGE), 0);

        assertEquals(100000, BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_A).build().getSessionMaxCapacity());

        BrirodexConfig custom = BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_CUSTOM).build();
        assertEquals(-1, custom.getProfile());
        assertEquals(0, custom.getSampleRateMillis(EventType.ON_MOVE));
        assertNull(custom.getAcceptableSensors());

        assertEquals(1, BrirodexConfig.buildProfile(7).build().getProfile());
    }

    @Test
    public void builderRefusesWhatItDoesNotSupport() {
        final BrirodexConfig.Builder b = BrirodexConfig.buildProfile(BrirodexConsts.PROFILE_CUSTOM);
        ThrowingRunnable[] refused = {
                () -> b.setEpsilon(EventType.ON_LIGHT, -1),
                () -> b.setBoostEpsilon(EventType.ON_LIGHT, -1),
                () -> b.setSampleRate(EventType.ON_MOVE, -1),
                () -> b.setBoostSampleRate(EventType.ON_MOVE, -1),
                () -> b.setEpsilon(EventType.ON_PRESS_DOWN, 1),
                () -> b.setBoostEpsilon(EventType.ON_CUSTOM_EVENT, 1),
                () -> b.setSampleRate(EventType.ON_LIGHT, 1),
                () -> b.setBoostSampleRate(EventType.ON_KEY_BACK, 1),
                () -> b.setLabel(3),
                () -> b.setThreadPriority(2),
                () -> b.contextTrackAmount("context", -1),
        };
        for (ThrowingRunnable r : refused) {
            assertThrows(IllegalArgumentException.class, r);
        }
    }
}
