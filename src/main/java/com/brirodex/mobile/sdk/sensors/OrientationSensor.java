/*
 * Wraps an OrientationEventListener that forwards each orientation reading to
 * Brirodex.onOrientationChanged. The synchronized enable and disable share one static listener, so
 * enabling twice creates a single listener, and disable stops and clears it.
 */
package com.brirodex.mobile.sdk.sensors;

import android.content.Context;
import android.view.OrientationEventListener;

import com.brirodex.mobile.sdk.Brirodex;
import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;

public class OrientationSensor {
    public static OrientationEventListener listener;
    
    public synchronized static void disable() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }

    public synchronized static void enable(Context context, BrirodexConfig config) {
        if (listener != null) return;
        // The configured sample rate for ON_ORIENTATION_CHANGE becomes the listener's sensor delay
        // rate.
        listener = new OrientationEventListener(context, config.getSampleRate(EventType.ON_ORIENTATION_CHANGE)) {
            @Override
            public void onOrientationChanged(int orientation) {
                Brirodex.onOrientationChanged(orientation);
            }
        };
        listener.enable();
    }
}
