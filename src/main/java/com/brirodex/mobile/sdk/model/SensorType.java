/*
 * Maps each sensor kind to an integer type through a per-constant getType() override, mostly the
 * matching Android Sensor constant. The battery and orientation entries return 0, and the step
 * detector and geomagnetic rotation vector entries return -1 below KitKat. EventType refers to all
 * entries except the battery and orientation ones.
 */
package com.brirodex.mobile.sdk.model;

import android.hardware.Sensor;
import android.os.Build;

public enum SensorType implements ISensorType {
    TYPE_BATTERY_CHANGE {
        @Override
        public int getType() {
            // 0 is not a platform Sensor type; battery changes arrive through the broadcast
            // receiver in BatterySensor instead.
            return 0;
        }
    },

    TYPE_ORIENTATION_CHANGE {
        @Override
        public int getType() {
            // Also 0; orientation is read through the OrientationEventListener in
            // OrientationSensor rather than one sensor type.
            return 0;
        }
    },

    TYPE_ACCELEROMETER {
        @Override
        public int getType() {
            return Sensor.TYPE_ACCELEROMETER;
        }
    },

    TYPE_MAGNETIC_FIELD {
        @Override
        public int getType() {
            return Sensor.TYPE_MAGNETIC_FIELD;
        }
    },

    TYPE_GYROSCOPE {
        @Override
        public int getType() {
            return Sensor.TYPE_GYROSCOPE;
        }
    },

    TYPE_PROXIMITY {
        @Override
        public int getType() {
            return Sensor.TYPE_PROXIMITY;
        }
    },

    TYPE_LIGHT {
        @Override
        public int getType() {
            return Sensor.TYPE_LIGHT;
        }
    },

    TYPE_PRESSURE {
        @Override
        public int getType() {
            return Sensor.TYPE_PRESSURE;
        }
    },

    TYPE_AMBIENT_TEMPERATURE {
        @Override
        public int getType() {
            return Sensor.TYPE_AMBIENT_TEMPERATURE;
        }
    },

    TYPE_STEP_DETECTOR {
        @Override
        public int getType() {
            // Devices below KitKat (API 19) lack this sensor type, so -1 is returned there as a
            // value that matches no sensor.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Sensor.TYPE_STEP_DETECTOR : -1;
        }
    },

    TYPE_GEOMAGNETIC_ROTATION_VECTOR {
        @Override
        public int getType() {
            // Same KitKat guard as the step detector: -1 on older devices.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR : -1;
        }
    },
}
