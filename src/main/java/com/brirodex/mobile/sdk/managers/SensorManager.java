/*
 * Forwards readings from Android hardware sensors to the static Brirodex callbacks, and switches
 * on the SDK's own battery and orientation sensors. init must run first: it starts a background
 * HandlerThread, keeps the config and the platform sensor manager, and takes a snapshot of the
 * device's sensor list. registerSensor and unregisterSensor add and remove listeners and record
 * each active SensorType by ordinal in a shared map. release tears everything down and nulls the
 * map, after which unregisterSensor returns early. The public methods catch exceptions and log
 * them rather than throw.
 */
package com.brirodex.mobile.sdk.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;

import com.brirodex.mobile.sdk.Brirodex;
import com.brirodex.mobile.sdk.model.SensorType;
import com.brirodex.mobile.sdk.sensors.BatterySensor;
import com.brirodex.mobile.sdk.sensors.OrientationSensor;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorManager implements SensorEventListener {

    public List<Sensor> deviceSensors;
    public Logger LOG = new Logger(SensorManager.class);
    public android.hardware.SensorManager sensorManager;
    public BrirodexConfig config;
    /**
     * Keyed by the enum ordinal with the type itself as value; presence of a key is what marks a
     * type as registered.
     */
    public Map<Integer,SensorType> registeredSensorTypes=new HashMap<>();
    public HandlerThread handlerThread;
    public Handler handler;
    public Context applicationContext;

    /**
     * Copies the map's values in HashMap iteration order, so the order is unspecified; an empty
     * map gives an empty array, and after release the null map throws inside the try and null is
     * returned.
     */
    public synchronized SensorType[] getRegisteredSensors(){
        try {
            SensorType[] results = new SensorType[registeredSensorTypes.size()];
            int i = 0;
            for (Map.Entry<Integer, SensorType> entry : registeredSensorTypes.entrySet()) {
                results[i] = entry.getValue();
                i++;
            }
            return results;
        }catch (Exception e){
            LOG.e("getRegisteredSensors", e);
        }
        return null;
    }

    /**
     * Initialize the sensor manager.
     */
    public synchronized void init(Context context, android.hardware.SensorManager sensorManager, BrirodexConfig config) {
        try {
            this.applicationContext = context;
            // The handler is bound to this thread's looper and is passed to registerListener, so
            // sensor callbacks run off the caller's thread.
            handlerThread =
                    new HandlerThread("SensorThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            this.config = config;
            this.sensorManager = sensorManager;
            // Snapshot of every sensor on the device; registerSensor and unregisterSensor find
            // matches by platform type in this list.
            this.deviceSensors = sensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL);

        } catch (Exception e) {
            LOG.e("init", e);
        }
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }
        try {
            // Three-axis types pass values[0..2] and scalar types pass values[0]; an index error
            // on a short values array is caught and logged below.
            switch (event.sensor.getType()) {
                case android.hardware.Sensor.TYPE_ACCELEROMETER:
                    Brirodex.onAccelerometer(event.values[0], event.values[1], event.values[2]);
                    break;
                case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
                    Brirodex.onMagneticField(event.values[0], event.values[1], event.values[2]);
                    break;
                case android.hardware.Sensor.TYPE_GYROSCOPE:
                    Brirodex.onGyroscope(event.values[0], event.values[1], event.values[2]);
                    break;
                case android.hardware.Sensor.TYPE_PROXIMITY:
                    Brirodex.onProximity(event.values[0]);
                    break;
                case android.hardware.Sensor.TYPE_PRESSURE:
                    Brirodex.onPressure(event.values[0]);
                    break;
                case android.hardware.Sensor.TYPE_LIGHT:
                    Brirodex.onLight(event.values[0]);
                    break;
                case android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE:
                    Brirodex.onAmbientTemperature(event.values[0]);
                    break;
                case android.hardware.Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                    Brirodex.onGeomagneticRotationVector(event.values[0],event.values[1],event.values[2]);
                    break;
                case android.hardware.Sensor.TYPE_STEP_DETECTOR:
                    Brirodex.onStepDetector(event.values[0]);
                    break;
            }
        } catch (Exception e) {
            LOG.e("onSensorChanged", e);
        }
    }

    /**
     * Register a Sensor by type
     */
    public synchronized void registerSensor(Context context, SensorType... types) {
        try {
            for (SensorType type : types) {
                if (type == null) {
                    continue;
                }
                // type -1 is skipped; type 0 is served by the SDK's own sensors
                if (type.getType()==-1) {
                    continue;
                }
                // Duplicates are not registered again, so calling this twice with the same type
                // registers its listener only once.
                if (registeredSensorTypes.get(type.ordinal()) != null) {
                    continue;
                }
                if (type.getType()== 0) {
                    switch(type) {
                        case TYPE_BATTERY_CHANGE:
                            BatterySensor.enable(context);
                            break;
                        case TYPE_ORIENTATION_CHANGE:
                            OrientationSensor.enable(context, config);
                            break;
                    }
                    // Type 0 is recorded even when the switch matched neither case.
                    registeredSensorTypes.put(type.ordinal(), type);
                }else {
                    // Every device sensor whose platform type matches gets a listener, so two
                    // accelerometers give two registrations but one map entry; with no match the
                    // type is not recorded and a later call tries again.
                    for (Sensor s : deviceSensors) {
                        if (type.getType() == s.getType()) {
                            // The sampling rate comes from the config per SensorType, and the
                            // handler sets the delivery thread.
                            sensorManager.registerListener(this, s, config.getSampleRate(type), handler);
                            if (config.isShowDebug()) {
                                LOG.d("registerSensor", "Registered to Sensor type = " + s.getName());
                            }
                            registeredSensorTypes.put(type.ordinal(), type);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.e("registerSensor", e);
        }
    }

    /**
     * Will release and stop all sensors & listeners.
     */
    public synchronized void release() {
        try{
            // Read before config is cleared so the closing debug log can still be gated on it.
            boolean isShowDebug=config!=null && config.isShowDebug();
            // A null array takes the unregister-everything path in unregisterSensor.
            unregisterSensor(null);
            if(registeredSensorTypes!=null) {
                registeredSensorTypes.clear();
            }
            // With the map null, a later unregisterSensor call returns at its first check.
            registeredSensorTypes=null;
            config = null;
            deviceSensors = null;
            sensorManager = null;
            applicationContext = null;

            if (handler != null) {
                // Drops pending messages before the thread's looper is quit.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            if(isShowDebug && LOG!=null) {
                LOG.d("release", "done");
            }
            // LOG is cleared last; the catch below prints the stack trace instead when LOG is
            // already null.
            LOG=null;
        }catch(Exception e){
            if(LOG!=null) {
                LOG.e("release", e);
            }else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregister the given sensor types, or all of them when null.
     */
    public synchronized void unregisterSensor(SensorType... sensorTypes){
        try {
            if(registeredSensorTypes==null){
                return;
            }

            // A null array means all: the listener is removed from every sensor, both SDK sensors
            // are disabled and the map is cleared.
            if(sensorTypes==null){
                sensorManager.unregisterListener(this);
                BatterySensor.disable(applicationContext);
                OrientationSensor.disable();
                registeredSensorTypes.clear();
                return;
            }

            for(SensorType type:sensorTypes){

                if(type.getType()==-1){
                    continue;
                }
                // Type 0 entries are removed from the map first; battery and orientation then move
                // to the next type, while any other type-0 value falls through to the
                // device-sensor loop.
                if(type.getType()==0){
                    registeredSensorTypes.remove(type.ordinal());
                    switch(type){
                        case TYPE_BATTERY_CHANGE:
                            BatterySensor.disable(applicationContext);
                            continue;
                        case TYPE_ORIENTATION_CHANGE:
                            OrientationSensor.disable();
                            continue;
                    }
                }

                // every matching device sensor is unregistered
                for(Sensor s: deviceSensors) {
                    if (type.getType() == s.getType()) {
                        // Inner try so a failure on one sensor is logged without stopping the
                        // remaining matches.
                        try {
                            sensorManager.unregisterListener(this, s);
                            registeredSensorTypes.remove(type.ordinal());
                            if (config.isShowDebug()) {
                                LOG.d("unregisterSensor", "Unregistered Sensor type = " + s.getName());
                            }
                        }catch (Exception e){
                            LOG.e("unregisterSensor", e);
                        }
                    }
                }
            }
        }catch (Exception e){
            LOG.e("unregisterSensor",e);
        }
    }

}
