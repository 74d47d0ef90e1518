/*
 * Registers a single broadcast receiver for battery-changed intents and forwards each battery
 * level as a fraction to Brirodex.onBatteryChanged. enable and disable are synchronized on the
 * class and share the static receiver and logger, so repeated enable calls register only once, and
 * disable does nothing until enable has run.
 */
package com.brirodex.mobile.sdk.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brirodex.mobile.sdk.Brirodex;
import com.brirodex.mobile.sdk.utils.Logger;

public class BatterySensor {
    public static Logger LOG;
    public static BroadcastReceiver receiver;

    public synchronized static void disable(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                // A failed unregister is only logged; the receiver and logger are still cleared
                // below, so a later enable registers anew.
                LOG.e("disable", e);
            }
            receiver = null;
            // The logger is dropped along with the receiver and is recreated by the next enable.
            LOG =null;
        }
    }

    public synchronized static void enable(Context context) {
        if (receiver != null) return;
        if (LOG == null) {
            LOG = new Logger(BatterySensor.class);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null) return;
                try {
                    // Get the battery level as a fraction of the scale
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    // Float division: level 45 with scale 100 gives 0.45, and a zero scale yields
                    // Infinity or NaN rather than throwing.
                    float batteryPct = ((float) level / scale);
                    Brirodex.onBatteryChanged(batteryPct);
                } catch (Exception e) {
                    LOG.e("enable", e);
                }
            }
        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver typically gets the current
        // state soon after registering.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
    }
}
