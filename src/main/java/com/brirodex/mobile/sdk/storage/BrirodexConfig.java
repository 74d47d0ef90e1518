package com.brirodex.mobile.sdk.storage;

import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.model.SensorType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class represents the configuration holder for the Brirodex SDK.
 * This holder is used by the builder pattern to set up the SDK according to the user provided properties
 * and presets (uses presets when specified)
 */
public class BrirodexConfig {

    /**
     * These fields are public and stay writable after build. The getters return whatever was last
     * assigned, whether by build() or directly.
     */
    public boolean showDebug;

    //events management
    public SensorType[] acceptableSensors;

    //consumers storage
    public int circularCapacity;//capacity of the circular consumer

    //events storage event
    public Map<String, Long> contextTrackDuration;//tracked contexts by duration
    public Map<String, Integer> contextTrackAmount;//tracked contexts by number of events
    /**
     * Each row is a two-element {key, value} array built from keyValue() calls. It is empty when
     * no pairs were added.
     */
    public String[][] initKeyValues;//key/value pairs

    //session
    public long sessionTimeoutDurationMillis;//max session duration (in milliseconds)
    /**
     * The presets set this only for PROFILE_A, to 100000.
     */
    public long sessionMaxCapacity;//max session storage capacity

    //boost mode
    public long boostModeDurationMillis;//duration of the boost mode

    //thresholds (for filtering)
    public float epsilonBattery;
    public float epsilonOrientation;
    public float epsilonAccelerometer;
    public float epsilonMagneticField;
    public float epsilonGyroscope;
    public float epsilonProximity;
    public float epsilonLight;
    public float epsilonPressure;
    public float epsilonAmbientTemperature;
    public float epsilonStepDetector;
    public float epsilonGeomagneticRotationVector;

    //standard sampling rate for each event type (in milliseconds)
    public int sampleRateMoveMillis;
    public int sampleRateOrientationMillis;
    public int sampleRateAccelerometerMillis;
    public int sampleRateMagneticFieldMillis;
    public int sampleRateGyroscopeMillis;
    public int sampleRateGeomagneticRotationVectorMillis;

    //extra test mode
    public boolean extraTestMode;

    //boost mode thresholds (for filtering)
    public float boostEpsilonBattery;
    public float boostEpsilonOrientation;
    public float boostEpsilonAccelerometer;
    public float boostEpsilonMagneticField;
    public float boostEpsilonGyroscope;
    public float boostEpsilonProximity;
    public float boostEpsilonLight;
    public float boostEpsilonPressure;
    public float boostEpsilonAmbientTemperature;
    public float boostEpsilonStepDetector;
    public float boostEpsilonGeomagneticRotationVector;

    //boost mode standard sampling rate for each event type  (in milliseconds)
    public long boostSampleRateMoveMillis;
    public long boostSampleRateOrientationMillis;
    public long boostSampleRateAccelerometerMillis;
    public long boostSampleRateMagneticFieldMillis;
    public long boostSampleRateGyroscopeMillis;
    public long boostSampleRateGeomagneticRotationVectorMillis;

    /**
     * Holds 1, 5 or 10 when set through the builder.
     */
    public int threadPriority;

    /**
     * Holds one of the four LABEL constants once setLabel has been called; buildProfile always
     * sets LABEL_UNKNOWN.
     */
    public int label;
    public int profile;

    /**
     * Private, so instances come only from Builder.build().
     */
    private BrirodexConfig() {

    }

    /**
     * Fetch the preset configuration for an Brirodex profile
     * @param profile the profile to use
     * @return a builder with default values for the specified profile
     */
    public static Builder buildProfile(int profile) {
        // Every call starts from a new builder, so presets never leak from one call into another.
        Builder b = new Builder();

        // These base settings apply to every profile, PROFILE_CUSTOM included. setThreadPriority
        // and setLabel both throw on values they don't accept, so these literals must stay within
        // the accepted sets.
        b.showDebug(false)
                .setProfile(profile)//we set the profile
                .setExtraTestMode(false)//no additional feedback
                .setBoostModeDurationMillis(1000)//boost mode will last 1 second
                .setLabel(BrirodexConsts.LABEL_UNKNOWN)
                .setThreadPriority(10);//background priority

        int use_profile = profile;
        switch (profile) {
            case BrirodexConsts.PROFILE_CUSTOM://user defined, no presets
                break;
            case BrirodexConsts.PROFILE_DEFAULT:

                break;
            case BrirodexConsts.PROFILE_A:

                // Only PROFILE_A sets a session capacity. Every other profile leaves
                // sessionMaxCapacity at 0, and no profile sets a session timeout, so that stays 0
                // ms unless the caller sets it.
                b.setSessionMaxCapacity(100000);

                break;
            // Any number other than the three known profiles ends up here instead of throwing.
            default://fall back to profile 1 if the profile is not valid
                use_profile = BrirodexConsts.PROFILE_DEFAULT;
                break;
        }

        // This replaces the raw value stored by the first setProfile call. An unknown profile
        // number is therefore kept as PROFILE_DEFAULT and receives the same presets as the default
        // profile.
        b.setProfile(use_profile);//we set the profile

        // Presets are applied only after the switch, so any setter a caller chains onto the
        // returned builder overrides them. PROFILE_CUSTOM skips this block entirely, which leaves
        // sampling rates, epsilons, circular capacity and acceptableSensors at 0 or null until the
        // caller sets them.
        if (use_profile != BrirodexConsts.PROFILE_CUSTOM) {

                // Each boost sampling rate is half the standard one: 50 ms becomes 25 ms and 500
                // ms becomes 250 ms. Each boost epsilon is a quarter of the standard one, for
                // example accelerometer 0.03 becomes 0.0075 and light 2 becomes 0.5. Orientation,
                // battery, proximity and step detector get no epsilon here, so their thresholds
                // stay 0 in both modes.
                b.circularCapacity(10000)
                        //repeating sampling rates
                        .setSampleRate(EventType.ON_MOVE, 50)
                        .setSampleRate(EventType.ON_ORIENTATION_CHANGE, 500)
                        .setSampleRate(EventType.ON_ACCELEROMETER, 500)
                        .setSampleRate(EventType.ON_MAGNETIC_FIELD, 500)
                        .setSampleRate(EventType.ON_GYROSCOPE, 500)
                        .setSampleRate(EventType.ON_GEOMAGNETIC_ROTATION_VECTOR, 500)
                        //boost mode sampling rates
                        .setBoostSampleRate(EventType.ON_MOVE, 25)
                        .setBoostSampleRate(EventType.ON_ORIENTATION_CHANGE, 250)
                        .setBoostSampleRate(EventType.ON_ACCELEROMETER, 250)
                        .setBoostSampleRate(EventType.ON_MAGNETIC_FIELD, 250)
                        .setBoostSampleRate(EventType.ON_GYROSCOPE, 250)
                        .setBoostSampleRate(EventType.ON_GEOMAGNETIC_ROTATION_VECTOR, 250)
                        //repeating sampling thresholds (spread changes to dispatch events)
                        .setEpsilon(EventType.ON_ACCELEROMETER, 0.03f)
                        .setEpsilon(EventType.ON_GYROSCOPE, 0.005f)
                        .setEpsilon(EventType.ON_GEOMAGNETIC_ROTATION_VECTOR, 0.01f)
                        .setEpsilon(EventType.ON_MAGNETIC_FIELD, 1)
                        .setEpsilon(EventType.ON_PRESSURE, 0.1f)
                        .setEpsilon(EventType.ON_LIGHT, 2)

                        .setEpsilon(EventType.ON_AMBIENT_TEMPERATURE, 0.1f)

                        .setBoostEpsilon(EventType.ON_ACCELEROMETER, 0.0075f)
                        .setBoostEpsilon(EventType.ON_GYROSCOPE, 0.00125f)
                        .setBoostEpsilon(EventType.ON_GEOMAGNETIC_ROTATION_VECTOR, 0.0025f)

                        .setBoostEpsilon(EventType.ON_MAGNETIC_FIELD, 0.25f)
                        .setBoostEpsilon(EventType.ON_PRESSURE, 0.025f)

                        .setBoostEpsilon(EventType.ON_LIGHT, 0.5f)
                        .setBoostEpsilon(EventType.ON_AMBIENT_TEMPERATURE, 0.025f);

            // TYPE_ORIENTATION_CHANGE is not in this list, even though an orientation sampling
            // rate is preset above.
            b.acceptableSensors(new SensorType[]{SensorType.TYPE_BATTERY_CHANGE, SensorType.TYPE_ACCELEROMETER, SensorType.TYPE_MAGNETIC_FIELD, SensorType.TYPE_GYROSCOPE, SensorType.TYPE_LIGHT, SensorType.TYPE_PRESSURE, SensorType.TYPE_AMBIENT_TEMPERATURE, SensorType.TYPE_PROXIMITY, SensorType.TYPE_STEP_DETECTOR, SensorType.TYPE_GEOMAGNETIC_ROTATION_VECTOR});//sensors listened to by default
        }

        return b;
    }

    /**
     * @return the list of sensors the user has allowed the app to listen to
     */
    public SensorType[] getAcceptableSensors() {
        return acceptableSensors;
    }

    /**
     * Get the boost mode epsilon value for an event type (i.e. the difference between two consecutive values of a sensor to tolerate as a change)
     * @param eventType the event type to check
     * @return the boost mode epsilon value for the requested event type
     */
    public float getBoostEpsilon(EventType eventType) {
        // Event types without a case here, such as ON_MOVE, yield 0.
        float res = 0;
        switch (eventType) {
            case ON_ORIENTATION_CHANGE:
                res = boostEpsilonOrientation;
                break;
            case ON_ACCELEROMETER:
                res = boostEpsilonAccelerometer;
                break;
            case ON_BATTERY_CHANGE:
                res = boostEpsilonBattery;
                break;
            case ON_MAGNETIC_FIELD:
                res = boostEpsilonMagneticField;
                break;
            case ON_GYROSCOPE:
                res = boostEpsilonGyroscope;
                break;
            case ON_PROXIMITY:
                res = boostEpsilonProximity;
                break;
            case ON_LIGHT:
                res = boostEpsilonLight;
                break;
            case ON_PRESSURE:
                res = boostEpsilonPressure;
                break;
            case ON_AMBIENT_TEMPERATURE:
                res = boostEpsilonAmbientTemperature;
                break;
            case ON_STEP_DETECTOR:
                res = boostEpsilonStepDetector;
                break;
            case ON_GEOMAGNETIC_ROTATION_VECTOR:
                res = boostEpsilonGeomagneticRotationVector;
                break;
        }

        return res;
    }

    /**
     * Get the duration of the boost mode
     * @return the duration of the boost mode (in millis)
     */
    public long getBoostModeDurationMillis() {
        return boostModeDurationMillis;
    }

    /**
     * Returns the boost sampling rate for a specific event type
     * @param eventType the event type to check
     * @return the boost mode sampling rate for the specified event type
     */
    public long getBoostSampleRateMillis(EventType eventType) {
        // Types without a boost rate yield 0. The result is a long even though setBoostSampleRate
        // only takes an int.
        long res = 0;
        switch (eventType) {
            case ON_MOVE:
                res = boostSampleRateMoveMillis;
                break;
            case ON_ORIENTATION_CHANGE:
                res = boostSampleRateOrientationMillis;
                break;
            case ON_ACCELEROMETER:
                res = boostSampleRateAccelerometerMillis;
                break;
            case ON_MAGNETIC_FIELD:
                res = boostSampleRateMagneticFieldMillis;
                break;
            case ON_GYROSCOPE:
                res = boostSampleRateGyroscopeMillis;
                break;
            case ON_GEOMAGNETIC_ROTATION_VECTOR:
                res = boostSampleRateGeomagneticRotationVectorMillis;
                break;
        }

        return res;
    }

    /**
     * @return the capacity for the circular consumer
     */
    public int getCircularCapacity() {
        return circularCapacity;
    }

    /**
     * @param context the tracked context
     * @return the max amount of events for the context, or -1 if it is not tracked
     */
    public int getContextTrackAmount(String context) {
        // The builder accepts a tracked amount of 0, so -1 is the only result that means the
        // context is untracked.
        if (contextTrackAmount.containsKey(context)) {
            return contextTrackAmount.get(context);
        }

        return -1;
    }

    /**
     * @param context the tracked context
     * @return the tracked duration for the context in milliseconds, or 0 if it is not tracked
     */
    public long getContextTrackDuration(String context) {
        // A context tracked with a duration of 0 cannot be told apart from an untracked one here.
        if (contextTrackDuration.containsKey(context)) {
            return contextTrackDuration.get(context);
        }

        return 0;
    }

    /**
     * Get the epsilon value for an event type (i.e. the difference between two consecutive values of a sensor to tolerate as a change)
     * @param eventType the event type to check
     * @return the epsilon value for the requested event type
     */
    public float getEpsilon(EventType eventType) {
        // Event types without a case here, such as ON_MOVE, yield 0.
        float res = 0;
        switch (eventType) {
            case ON_ORIENTATION_CHANGE:
                res = epsilonOrientation;
                break;
            case ON_ACCELEROMETER:
                res = epsilonAccelerometer;
                break;
            case ON_BATTERY_CHANGE:
                res = epsilonBattery;
                break;
            case ON_MAGNETIC_FIELD:
                res = epsilonMagneticField;
                break;
            case ON_GYROSCOPE:
                res = epsilonGyroscope;
                break;
            case ON_PROXIMITY:
                res = epsilonProximity;
                break;
            case ON_LIGHT:
                res = epsilonLight;
                break;
            case ON_PRESSURE:
                res = epsilonPressure;
                break;
            case ON_AMBIENT_TEMPERATURE:
                res = epsilonAmbientTemperature;
                break;
            case ON_STEP_DETECTOR:
                res = epsilonStepDetector;
                break;
            case ON_GEOMAGNETIC_ROTATION_VECTOR:
                res = epsilonGeomagneticRotationVector;
                break;
        }

        return res;
    }

    /**
     * @return true for the extra test mode, false otherwise
     */
    public boolean getExtraTestMode() {
        return extraTestMode;
    }

    /**
     * Retrieves the label value set for all the sessions.
     * It can be -1, 0, 1 or 2; 0 is the default.
     * @return the label value
     */
    public int getLabel() {
        return label;
    }

    /**
     * This field contains the profile mode.
     * -1 means user defined (no presets are applied).
     * @return the profile value requested
     */
    public int getProfile() {
        return profile;
    }

    /**
     * Get the sampling rate for a specific event type.
     * @param et the event type to check
     * @return the sampling rate for the requested event type in MICROseconds
     */
    public int getSampleRate(EventType et) {
        // Event types without a case here yield 0 microseconds.
        int res = 0;
        switch (et) {
            case ON_MOVE:
                res = sampleRateMoveMillis;
                break;
            case ON_ORIENTATION_CHANGE:
                res = sampleRateOrientationMillis;
                break;
            case ON_ACCELEROMETER:
                res = sampleRateAccelerometerMillis;
                break;
            case ON_MAGNETIC_FIELD:
                res = sampleRateMagneticFieldMillis;
                break;
            case ON_GYROSCOPE:
                res = sampleRateGyroscopeMillis;
                break;
            case ON_GEOMAGNETIC_ROTATION_VECTOR:
                res = sampleRateGeomagneticRotationVectorMillis;
                break;
        }

        // Converts the stored milliseconds to microseconds, so 500 ms becomes 500000. The
        // multiplication is done in int, so a stored value above 2147483 ms wraps around.
        return res * 1000;
    }

    /**
     * Get the sampling rate for a specific sensor event type, based on the SensorType class.
     * @param st the sensor type to check
     * @return the sampling rate for the requested event type in MICROseconds
     */
    public int getSampleRate(SensorType st) {
        int res = 0;
        // Only these five sensor types have a rate. Any other SensorType returns 0, including
        // types in the default acceptableSensors list such as light or pressure.
        switch (st) {

            case TYPE_ORIENTATION_CHANGE:
                res = sampleRateOrientationMillis;
                break;
            case TYPE_ACCELEROMETER:
                res = sampleRateAccelerometerMillis;
                break;
            case TYPE_MAGNETIC_FIELD:
                res = sampleRateMagneticFieldMillis;
                break;
            case TYPE_GYROSCOPE:
                res = sampleRateGyroscopeMillis;
                break;
            case TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                res = sampleRateGeomagneticRotationVectorMillis;
                break;
        }

        // Same millisecond-to-microsecond conversion and the same int range as
        // getSampleRate(EventType).
        return res * 1000;
    }

    /**
     * Returns the sampling rate for a specific event type
     * @param eventType the event type to check
     * @return the sampling rate for the requested event type in milliseconds
     */
    public int getSampleRateMillis(EventType eventType) {
        // Covers the same cases as getSampleRate(EventType) but returns plain milliseconds.
        int res = 0;
        switch (eventType) {
            case ON_MOVE:
                res = sampleRateMoveMillis;
                break;
            case ON_ORIENTATION_CHANGE:
                res = sampleRateOrientationMillis;
                break;
            case ON_ACCELEROMETER:
                res = sampleRateAccelerometerMillis;
                break;
            case ON_MAGNETIC_FIELD:
                res = sampleRateMagneticFieldMillis;
                break;
            case ON_GYROSCOPE:
                res = sampleRateGyroscopeMillis;
                break;
            case ON_GEOMAGNETIC_ROTATION_VECTOR:
                res = sampleRateGeomagneticRotationVectorMillis;
                break;
        }

        return res;
    }

    /**
     * @return the session's maximum capacity
     */
    public long getSessionMaxCapacity() {
        return sessionMaxCapacity;
    }

    /**
     * @return the session's timeout duration in milliseconds
     */
    public long getSessionTimeoutDurationMillis() {
        return sessionTimeoutDurationMillis;
    }

    /**
     * @return the thread priority to be used
     */
    public int getThreadPriority() {
        return threadPriority;
    }

    /**
     * @return true for debug mode, false otherwise
     */
    public boolean isShowDebug() {
        return showDebug;
    }

    /**
     * Builder class that helps creating an BrirodexConfig object with the user provided properties
     */
    public static class Builder {
        /**
         * The builder fields are public. Assigning them directly skips the checks the setter
         * methods perform, and build() copies whatever they hold.
         */
        public boolean showDebug;

        //events management
        public SensorType[] acceptableSensors;

        //consumers storage
        public int circularCapacity;//capacity of the circular consumer

        //events storage event
        public final Map<String, Long> contextTrackDuration;//tracked contexts by duration
        public final Map<String, Integer> contextTrackAmount;//tracked contexts by number of events
        /**
         * Flattened into initKeyValues by prepareKeyValues when build() runs.
         */
        public final Map<String, String> keyValueMap;//key/value pairs

        //session
        public long sessionTimeoutDurationMillis;//max session duration (in milliseconds)
        public long sessionMaxCapacity;//max session storage capacity

        //boost mode
        public long boostModeDurationMillis;//duration of the boost mode

        //thresholds (for filtering)
        public float epsilonBattery;
        public float epsilonOrientation;
        public float epsilonAccelerometer;
        public float epsilonMagneticField;
        public float epsilonGyroscope;
        public float epsilonProximity;
        public float epsilonLight;
        public float epsilonPressure;
        public float epsilonAmbientTemperature;
        public float epsilonStepDetector;
        public float epsilonGeomagneticRotationVector;

        //standard sampling rate for each event type (in milliseconds)
        public int sampleRateMoveMillis;
        public int sampleRateOrientationMillis;
        public int sampleRateAccelerometerMillis;
        public int sampleRateMagneticFieldMillis;
        public int sampleRateGyroscopeMillis;
        public int sampleRateGeomagneticRotationVectorMillis;

        //extra test mode
        public boolean extraTestMode;

        //boost mode thresholds (for filtering)
        public float boostEpsilonBattery;
        public float boostEpsilonOrientation;
        public float boostEpsilonAccelerometer;
        public float boostEpsilonMagneticField;
        public float boostEpsilonGyroscope;
        public float boostEpsilonProximity;
        public float boostEpsilonLight;
        public float boostEpsilonPressure;
        public float boostEpsilonAmbientTemperature;
        public float boostEpsilonStepDetector;
        public float boostEpsilonGeomagneticRotationVector;

        //boost mode standard sampling rate for each event type  (in milliseconds)
        public long boostSampleRateMoveMillis;
        public long boostSampleRateOrientationMillis;
        public long boostSampleRateAccelerometerMillis;
        public long boostSampleRateMagneticFieldMillis;
        public long boostSampleRateGyroscopeMillis;
        public long boostSampleRateGeomagneticRotationVectorMillis;

        public int threadPriority;

        public int label;
        public int profile;

        /**
         * These three maps are final and live as long as the builder. build() copies or flattens
         * them, so one builder can produce several independent configs.
         */
        public Builder() {
            keyValueMap = new HashMap<>();
            contextTrackDuration = new HashMap<>();
            contextTrackAmount = new HashMap<>();
        }

        /**
         * Rows follow HashMap iteration order, not the order of the keyValue calls. An empty map
         * produces a zero-length array. Each preallocated row is replaced by a fresh two-element
         * array holding key then value.
         */
        private String[][] prepareKeyValues() {
            final String[][] res = new String[keyValueMap.size()][2];
            int i = 0;
            for (Map.Entry<String, String> e : keyValueMap.entrySet()) {
                res[i] = new String[]{e.getKey(), e.getValue()};
                i++;
            }

            return res;
        }

        /**
         * Private, so only buildProfile sets a profile. A Builder created directly keeps profile
         * at 0.
         */
        private Builder setProfile(int profile) {
            this.profile = profile;
            return this;
        }

        /**
         * Defines the sensors which the developer wants the SDK to listen to
         * @param sensorTypes list of sensor types to allow
         * @return the Builder that's being used
         */
        public Builder acceptableSensors(SensorType[] sensorTypes) {
            this.acceptableSensors = sensorTypes;
            return this;
        }

        /**
         * Adds a key/value pair to the configuration.
         * @param attribute name of the attribute to set
         * @param value value of the attribute
         * @return the Builder that's being used
         */
        public Builder keyValue(String attribute, String value) {
            // Adding the same attribute twice replaces the earlier value. Only the last value
            // reaches initKeyValues.
            this.keyValueMap.put(attribute, value);
            return this;
        }

        public Builder showDebug(boolean value) {
            this.showDebug = value;
            return this;
        }

        /**
         * Sets the capacity of the circular consumer.
         * @param capacity capacity of the circular consumer
         * @return the Builder that's being used
         */
        public Builder circularCapacity(int capacity) {
            this.circularCapacity = capacity;
            return this;
        }

        /**
         * Sets the maximum amount of events for the specific context.
         * @param context the context of the buffer to track
         * @param amountOfEvents max events for that context
         * @return the Builder that's being used
         */
        public Builder contextTrackAmount(String context, int amountOfEvents) {
            // Zero passes this check; only negative amounts throw.
            if (amountOfEvents < 0) {
                throw new IllegalArgumentException("BrirodexConfig.Builder -> contextTrackAmount() : amount must be a positive number!");
            }

            this.contextTrackAmount.put(context, amountOfEvents);
            return this;
        }

        /**
         * Sets the tracked duration for the specific context.
         * @param context the context being measured
         * @param duration the duration of this context
         * @param timeUnit the time unit of this context duration
         * @return the Builder that's being used
         */
        public Builder contextTrackDuration(String context, long duration, TimeUnit timeUnit) {
            // Stored in milliseconds whatever the unit, so 2 minutes becomes 120000.
            // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing.
            this.contextTrackDuration.put(context, timeUnit.toMillis(duration));
            return this;
        }

        /**
         * Set the boost mode epsilon value for an specific event type. Epsilon is the threshold for which two values of
         * the same sensor event are considered to be the same.
         * @param eventType Event type for which to change the boost mode epsilon. If not supported the following exception will be thrown: IllegalArgumentException("BrirodexConfig.Builder -> setBoostEpsilon() : type not supported!")
         * @param value New epsilon value. [0,+inf). If value provided is negative, the following exception will be thrown: new IllegalArgumentException("BrirodexConfig.Builder -> setBoostEpsilon() : value can't be negative number!")
         * @return the Builder that's being used
         */
        public Builder setBoostEpsilon(EventType eventType, float value) {
            // The value is checked before the switch, so a rejected value leaves every field
            // unchanged.
            if (value < 0) {
                throw new IllegalArgumentException("BrirodexConfig.Builder -> setBoostEpsilon() : value can't be negative number!");
            }

            // Any event type outside these cases throws, so a type with no boost epsilon cannot be
            // set silently.
            switch (eventType) {
                case ON_ORIENTATION_CHANGE:
                    boostEpsilonOrientation = value;
                    break;
                case ON_ACCELEROMETER:
                    boostEpsilonAccelerometer = value;
                    break;
                case ON_BATTERY_CHANGE:
                    boostEpsilonBattery = value;
                    break;
                case ON_MAGNETIC_FIELD:
                    boostEpsilonMagneticField = value;
                    break;
                case ON_GYROSCOPE:
                    boostEpsilonGyroscope = value;
                    break;
                case ON_PROXIMITY:
                    boostEpsilonProximity = value;
                    break;
                case ON_LIGHT:
                    boostEpsilonLight = value;
                    break;
                case ON_PRESSURE:
                    boostEpsilonPressure = value;
                    break;
                case ON_AMBIENT_TEMPERATURE:
                    boostEpsilonAmbientTemperature = value;
                    break;
                case ON_STEP_DETECTOR:
                    boostEpsilonStepDetector = value;
                    break;
                case ON_GEOMAGNETIC_ROTATION_VECTOR:
                    boostEpsilonGeomagneticRotationVector = value;
                    break;
                default:
                    throw new IllegalArgumentException("BrirodexConfig.Builder -> setBoostEpsilon() : type not supported!");
            }

            return this;
        }

        /**
         * Set the boost mode duration in Milliseconds.
         * @param boostModeDurationMillis Boost mode duration in Milliseconds
         * @return the Builder that's being used
         */
        public Builder setBoostModeDurationMillis(long boostModeDurationMillis) {
            this.boostModeDurationMillis = boostModeDurationMillis;
            return this;
        }

        /**
         * Set the boost mode sampling rate for an specific event type. Sampling rate is the event dispatching frequency
         * the Brirodex SDK would generate.
         * @param eventType Event type for which to change the boost mode sampling rate. If not supported the following exception will be thrown: IllegalArgumentException("BrirodexConfig.Builder -> setBoostSampleRate() : type not supported!")
         * @param value New boost mode sampling rate. [0,+inf). If value provided is negative, the following exception will be thrown: new IllegalArgumentException("BrirodexConfig.Builder -> setBoostSampleRate() : illegal value!")
         * @return the Builder that is being used
         */
        public Builder setBoostSampleRate(EventType eventType, int value) {
            // Validated before the switch, so a negative rate changes nothing.
            if (value < 0) {
                throw new IllegalArgumentException("BrirodexConfig.Builder -> setBoostSampleRate() : illegal value!");
            }

            // Only these six event types have a boost sampling rate; any other type throws.
            switch (eventType) {
                case ON_MOVE:
                    boostSampleRateMoveMillis = value;
                    break;
                case ON_ORIENTATION_CHANGE:
                    boostSampleRateOrientationMillis = value;
                    break;
                case ON_ACCELEROMETER:
                    boostSampleRateAccelerometerMillis = value;
                    break;
                case ON_MAGNETIC_FIELD:
                    boostSampleRateMagneticFieldMillis = value;
                    break;
                case ON_GYROSCOPE:
                    boostSampleRateGyroscopeMillis = value;
                    break;
                case ON_GEOMAGNETIC_ROTATION_VECTOR:
                    boostSampleRateGeomagneticRotationVectorMillis = value;
                    break;
                default:
                    throw new IllegalArgumentException("BrirodexConfig.Builder -> setBoostSampleRate() : type not supported!");
            }

            return this;
        }

        /**
         * Set the epsilon value for an specific event type. Epsilon is the threshold for which two values of
         * the same sensor event are considered to be the same. This value is used to ignore events which values differ less than ESP
         * between contiguous events from the same event type.
         * @param eventType Event type for which to change the epsilon. If not supported the following exception will be thrown: IllegalArgumentException("BrirodexConfig.Builder -> setEpsilon() : type not supported!")
         * @param value New epsilon value. [0,+inf). If value provided is negative, the following exception will be thrown: new IllegalArgumentException("BrirodexConfig.Builder -> setEpsilon() : value can't be negative number!")
         * @return the Builder that's being used
         */
        public Builder setEpsilon(EventType eventType, float value) {
            // Validated before the switch, so a negative epsilon changes nothing.
            if (value < 0) {
                throw new IllegalArgumentException("BrirodexConfig.Builder -> setEpsilon() : value can't be negative number!");
            }

            // Covers the same event types as setBoostEpsilon; any other type throws.
            switch (eventType) {
                case ON_ORIENTATION_CHANGE:
                    epsilonOrientation = value;
                    break;
                case ON_ACCELEROMETER:
                    epsilonAccelerometer = value;
                    break;
                case ON_BATTERY_CHANGE:
                    epsilonBattery = value;
                    break;
                case ON_MAGNETIC_FIELD:
                    epsilonMagneticField = value;
                    break;
                case ON_GYROSCOPE:
                    epsilonGyroscope = value;
                    break;
                case ON_PROXIMITY:
                    epsilonProximity = value;
                    break;
                case ON_LIGHT:
                    epsilonLight = value;
                    break;
                case ON_PRESSURE:
                    epsilonPressure = value;
                    break;
                case ON_AMBIENT_TEMPERATURE:
                    epsilonAmbientTemperature = value;
                    break;
                case ON_STEP_DETECTOR:
                    epsilonStepDetector = value;
                    break;
                case ON_GEOMAGNETIC_ROTATION_VECTOR:
                    epsilonGeomagneticRotationVector = value;
                    break;
                default:
                    throw new IllegalArgumentException("BrirodexConfig.Builder -> setEpsilon() : type not supported!");
            }

            return this;
        }

        /**
         * Set the boolean flag to activate the extra testing mode for the Brirodex SDK.
         * @param value true to activate test mode, false otherwise
         * @return the Builder that is being used
         */
        public Builder setExtraTestMode(boolean value) {
            this.extraTestMode = value;
            return this;
        }

        public Builder setLabel(int label) {
            // Only these four label constants are accepted. A Builder that never calls setLabel
            // keeps label at 0.
            if (label != BrirodexConsts.LABEL_BOTS && label != BrirodexConsts.LABEL_UNKNOWN && label != BrirodexConsts.LABEL_HUMAN && label != BrirodexConsts.LABEL_CLICK_WORKER) {
                throw new IllegalArgumentException("Illegal label value!");
            }

            this.label = label;
            return this;
        }

        /**
         * Set the sampling rate for an specific event type. Sampling rate is the event dispatching frequency
         * the Brirodex SDK would generate.
         * @param eventType Event type for which to change the sampling rate. If not supported the following exception will be thrown: IllegalArgumentException("BrirodexConfig.Builder -> setSampleRate() : type not supported!")
         * @param value New sampling rate. [0,+inf). If value provided is negative, the following exception will be thrown: new IllegalArgumentException("BrirodexConfig.Builder -> setSampleRate() : illegal value!")
         * @return the Builder that is being used
         */
        public Builder setSampleRate(EventType eventType, final int value) {
            // Validated before the switch, so a negative rate changes nothing.
            if (value < 0) {
                throw new IllegalArgumentException("BrirodexConfig.Builder -> setSampleRate() : illegal value!");
            }

            // Covers the same six event types as setBoostSampleRate; any other type throws.
            switch (eventType) {
                case ON_MOVE:
                    sampleRateMoveMillis = value;
                    break;
                case ON_ORIENTATION_CHANGE:
                    sampleRateOrientationMillis = value;
                    break;
                case ON_ACCELEROMETER:
                    sampleRateAccelerometerMillis = value;
                    break;
                case ON_MAGNETIC_FIELD:
                    sampleRateMagneticFieldMillis = value;
                    break;
                case ON_GYROSCOPE:
                    sampleRateGyroscopeMillis = value;
                    break;
                case ON_GEOMAGNETIC_ROTATION_VECTOR:
                    sampleRateGeomagneticRotationVectorMillis = value;
                    break;
                default:
                    throw new IllegalArgumentException("BrirodexConfig.Builder -> setSampleRate() : type not supported!");
            }

            return this;
        }

        /**
         * Set the session max capacity
         * @param sessionMaxCapacity session max capacity
         * @return the Builder that's being used
         */
        public Builder setSessionMaxCapacity(long sessionMaxCapacity) {
            this.sessionMaxCapacity = sessionMaxCapacity;
            return this;
        }

        /**
         * Set the session timeout duration.
         * @param sessionTimeoutDuration the timeout duration to check
         * @param timeUnit the unit of time in which the sessionTimeoutDuration value is expressed
         * @return the Builder that's being used
         */
        public Builder setSessionTimeoutDuration(long sessionTimeoutDuration, TimeUnit timeUnit) {
            // Converted to milliseconds at set time, so 30 seconds is stored as 30000.
            this.sessionTimeoutDurationMillis = timeUnit.toMillis(sessionTimeoutDuration);
            return this;
        }

        /**
         * Define the thread priority.
         * Can be either 1, 5 or 10
         * @param threadPriority the desired thread priority
         * @return the Builder that's being used
         */
        public Builder setThreadPriority(int threadPriority) {
            // Only these three values are accepted. buildProfile always passes 10.
            if (threadPriority != 1
                    && threadPriority != 5
                    && threadPriority != 10) {
                throw new IllegalArgumentException("Illegal thread priority value!");
            }

            this.threadPriority = threadPriority;
            return this;
        }

        /**
         * Build the BrirodexConfig object with the provided builder variables
         * @return the built BrirodexConfig
         */
        public BrirodexConfig build() {
            // The context maps are copied, so changes made to the builder after build don't reach
            // this config. The acceptableSensors array is assigned, not copied, so the config and
            // the builder share it. Any field added to both classes has to be copied here as well,
            // or the built config keeps that field's default.
            BrirodexConfig res = new BrirodexConfig();
            res.showDebug = showDebug;
            res.acceptableSensors = acceptableSensors;
            res.circularCapacity = circularCapacity;
            res.contextTrackDuration = new HashMap<>(contextTrackDuration);
            res.contextTrackAmount = new HashMap<>(contextTrackAmount);
            res.initKeyValues = prepareKeyValues();
            res.sessionTimeoutDurationMillis = sessionTimeoutDurationMillis;
            res.sessionMaxCapacity = sessionMaxCapacity;
            res.boostModeDurationMillis = boostModeDurationMillis;
            res.epsilonBattery = epsilonBattery;
            res.epsilonOrientation = epsilonOrientation;
            res.epsilonAccelerometer = epsilonAccelerometer;
            res.epsilonMagneticField = epsilonMagneticField;
            res.epsilonGyroscope = epsilonGyroscope;
            res.epsilonProximity = epsilonProximity;
            res.epsilonLight = epsilonLight;
            res.epsilonPressure = epsilonPressure;
            res.epsilonAmbientTemperature = epsilonAmbientTemperature;
            res.epsilonStepDetector = epsilonStepDetector;
            res.epsilonGeomagneticRotationVector = epsilonGeomagneticRotationVector;
            res.sampleRateMoveMillis = sampleRateMoveMillis;
            res.sampleRateOrientationMillis = sampleRateOrientationMillis;
            res.sampleRateAccelerometerMillis = sampleRateAccelerometerMillis;
            res.sampleRateMagneticFieldMillis = sampleRateMagneticFieldMillis;
            res.sampleRateGyroscopeMillis = sampleRateGyroscopeMillis;
            res.sampleRateGeomagneticRotationVectorMillis = sampleRateGeomagneticRotationVectorMillis;
            res.extraTestMode = extraTestMode;
            res.boostEpsilonBattery = boostEpsilonBattery;
            res.boostEpsilonOrientation = boostEpsilonOrientation;
            res.boostEpsilonAccelerometer = boostEpsilonAccelerometer;
            res.boostEpsilonMagneticField = boostEpsilonMagneticField;
            res.boostEpsilonGyroscope = boostEpsilonGyroscope;
            res.boostEpsilonProximity = boostEpsilonProximity;
            res.boostEpsilonLight = boostEpsilonLight;
            res.boostEpsilonPressure = boostEpsilonPressure;
            res.boostEpsilonAmbientTemperature = boostEpsilonAmbientTemperature;
            res.boostEpsilonStepDetector = boostEpsilonStepDetector;
            res.boostEpsilonGeomagneticRotationVector = boostEpsilonGeomagneticRotationVector;
            res.boostSampleRateMoveMillis = boostSampleRateMoveMillis;
            res.boostSampleRateOrientationMillis = boostSampleRateOrientationMillis;
            res.boostSampleRateAccelerometerMillis = boostSampleRateAccelerometerMillis;
            res.boostSampleRateMagneticFieldMillis = boostSampleRateMagneticFieldMillis;
            res.boostSampleRateGyroscopeMillis = boostSampleRateGyroscopeMillis;
            res.boostSampleRateGeomagneticRotationVectorMillis = boostSampleRateGeomagneticRotationVectorMillis;
            res.threadPriority = threadPriority;
            res.label = label;
            res.profile = profile;

            return res;
        }
    }
}
