/*
 * Lists every recordable event with its numeric id, its category, an optional SensorType and an
 * allowSimilarities flag. A static map filled once at class load lets callers turn an id back into
 * its constant through valueOf(int). Touch, key, text, orientation, battery and custom events
 * carry no sensor type, while each hardware sensor event names the SensorType it reads.
 */
package com.brirodex.mobile.sdk.model;

import java.util.HashMap;
import java.util.Map;

public enum EventType {
    /**
     * Ids are not contiguous: touches use 36 to 38, key and text events 42 to 49, orientation,
     * battery and sensors 50 to 60, then 100 and 200. Ids must stay unique, since the lookup map
     * keeps only the last constant put under a given id.
     */
    ON_PRESS_DOWN(36, CategoryEventType.TOUCHES),
    ON_MOVE(37, CategoryEventType.TOUCHES),
    ON_PRESS_UP(38, CategoryEventType.TOUCHES),

    /**
     * OnKey listener
     */
    ON_KEY_PRESSED(42, true, CategoryEventType.KEY_PRESSES),

    /**
     * onVolumeUp
     */
    ON_KEY_VOLUME_UP(43, true, CategoryEventType.KEY_PRESSES),

    /**
     * onVolumeDown
     */
    ON_KEY_VOLUME_DOWN(44, true, CategoryEventType.KEY_PRESSES),

    /**
     * onVolumeMute
     */
    ON_KEY_VOLUME_MUTE(45, true, CategoryEventType.KEY_PRESSES),

    /**
     * onBack
     */
    ON_KEY_BACK(46, true, CategoryEventType.KEY_PRESSES),

    /**
     * onTextBefore
     */
    ON_TEXT_BEFORE(47, true, CategoryEventType.KEY_PRESSES),

    /**
     * onTextOn
     */
    ON_TEXT_ON(48, true, CategoryEventType.KEY_PRESSES),

    /**
     * onTextAfter
     */
    ON_TEXT_AFTER(49, true, CategoryEventType.KEY_PRESSES),

    ON_ORIENTATION_CHANGE(50, CategoryEventType.ORIENTATION_CHANGE),

    ON_BATTERY_CHANGE(51, CategoryEventType.BATTERY_CHANGE),

    ON_ACCELEROMETER(52, SensorType.TYPE_ACCELEROMETER, CategoryEventType.ACCELEROMETER),

    ON_MAGNETIC_FIELD(53, SensorType.TYPE_MAGNETIC_FIELD, CategoryEventType.MAGNETIC_FIELD),

    ON_GYROSCOPE(54, SensorType.TYPE_GYROSCOPE, CategoryEventType.GYROSCOPE),

    ON_PROXIMITY(55, SensorType.TYPE_PROXIMITY, CategoryEventType.PROXIMITY),

    ON_LIGHT(56, SensorType.TYPE_LIGHT, CategoryEventType.LIGHT),

    ON_PRESSURE(57, SensorType.TYPE_PRESSURE, CategoryEventType.PRESSURE),

    ON_AMBIENT_TEMPERATURE(58, SensorType.TYPE_AMBIENT_TEMPERATURE, CategoryEventType.AMBIENT_TEMPERATURE),

    ON_STEP_DETECTOR(59, SensorType.TYPE_STEP_DETECTOR, CategoryEventType.STEP_DETECTOR),

    ON_GEOMAGNETIC_ROTATION_VECTOR(60, SensorType.TYPE_GEOMAGNETIC_ROTATION_VECTOR, CategoryEventType.GEOMAGNETIC_ROTATION_VECTOR),

    ON_BOOST_MODE_CHANGE(100, CategoryEventType.CUSTOM),

    ON_CUSTOM_EVENT(200, true, CategoryEventType.CUSTOM),
    ;

    // lookup of event types by their numeric id
    public final static Map<Integer, EventType> map = new HashMap<Integer, EventType>();

    static {
        map.clear();
        // Runs after every constant exists and after the map field is set, because static
        // initialisers run in declaration order and enum constants come first.
        for (EventType e : EventType.values()) {
            map.put(e.id, e);
        }
    }

    public final CategoryEventType category;
    /**
     * Null for every constant built through the two-argument or boolean constructors, so readers
     * must check it before use.
     */
    public final SensorType sensorType;
    public final int id;
    /**
     * True only for the key-press, text and ON_CUSTOM_EVENT entries; every other constructor path
     * passes false.
     */
    public final boolean allowSimilarities;


    private EventType(int id, CategoryEventType category) {
        this(id, null, false, category);
    }

    private EventType(int id, SensorType sensorType, CategoryEventType category) {
        this(id, sensorType, false, category);
    }

    /**
     * All other constructors delegate here; a null category throws while the enum constants are
     * being built, so the whole class fails to initialise.
     */
    private EventType(int id, SensorType sensorType, boolean allowSimilarities, CategoryEventType category) {
        if (category == null) {
            throw new IllegalArgumentException("category must not be null! check sensorType: '" + sensorType + "'");
        }
        this.id = id;
        this.category = category;
        this.sensorType = sensorType;
        this.allowSimilarities = allowSimilarities;
    }

    private EventType(int id, boolean allowSimilarities, CategoryEventType category) {
        this(id, null, allowSimilarities, category);
    }

    /**
     * Returns null for any id not declared above, for example valueOf(39) or valueOf(61);
     * valueOf(52) gives ON_ACCELEROMETER.
     */
    public static EventType valueOf(int id) {
        return map.get(id);
    }
}
