/*
 * Exposes the SDK as static entry points that all delegate to one shared BrirodexManager instance.
 * Host code calls init with a context, keys and a config, then forwards key, touch, sensor,
 * text-change and lifecycle callbacks. Most of these are wrapped in an event object tagged with an
 * EventType and handed to brirodexManager.onEvent, while the rest go to a matching manager method.
 * Contexts are opened with startContext and closed with endContext, and release tears the manager
 * down. The class initializer resolves the version constants by reflection before any of this can
 * run.
 */
package com.brirodex.mobile.sdk;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brirodex.mobile.sdk.events.FloatUnEvent;
import com.brirodex.mobile.sdk.events.IntegerUnEvent;
import com.brirodex.mobile.sdk.events.KeyWatcherAfter;
import com.brirodex.mobile.sdk.events.KeyWatcherBefore;
import com.brirodex.mobile.sdk.events.KeyWatcherOn;
import com.brirodex.mobile.sdk.events.Position3DUnEvent;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.managers.OnNetworkReportListener;
import com.brirodex.mobile.sdk.managers.OnSessionEnd;
import com.brirodex.mobile.sdk.managers.BrirodexManager;
import com.brirodex.mobile.sdk.managers.BrirodexTextWatch;
import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.model.SensorType;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.storage.BrirodexConsts;
import com.brirodex.mobile.sdk.utils.Logger;

public class Brirodex {

    public static String VERSION_NAME;
    public final static int VERSION_CODE;

    // Version values are read from whichever supported BuildConfig is present
    static {
        Class buildConfigClass = null;
        String VERSION_NAME_FIELD = null;
        String VERSION_CODE_FIELD = null;
        // The first candidate class, whose constants carry a BRIRODEX_ prefix, wins; the SDK's own
        // BuildConfig is only consulted when that class cannot be loaded.
        try {
            buildConfigClass = Class.forName("com.adjust.sdk.BuildConfig");
            VERSION_NAME_FIELD = "BRIRODEX_VERSION_NAME";
            VERSION_CODE_FIELD = "BRIRODEX_VERSION_CODE";
        } catch (Exception e) {
            try {
                buildConfigClass = Class.forName("com.brirodex.mobile.sdk.BuildConfig");
                VERSION_NAME_FIELD = "VERSION_NAME";
                VERSION_CODE_FIELD = "VERSION_CODE";
            } catch (Exception e_) {
                VERSION_NAME = null;
                // An exception thrown from a static initializer surfaces as
                // ExceptionInInitializerError on first use, and later uses fail with
                // NoClassDefFoundError, so nothing in this class works without a BuildConfig.
                throw new IllegalArgumentException("Cannot find any supported BuildConfig!");
            }
        }
        try {
            // The fields are static, hence get(null); getDeclaredField only finds fields declared
            // on that exact class, and the int cast unboxes, so a missing field or a non-Integer
            // code is rethrown below as IllegalArgumentException.
            VERSION_NAME = (String) buildConfigClass.getDeclaredField(VERSION_NAME_FIELD).get(null) ;
            VERSION_CODE = (int) buildConfigClass.getDeclaredField(VERSION_CODE_FIELD).get(null) ;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Logger LOG = new Logger(Brirodex.class);
    /**
     * Every static method below delegates to this single manager, which also holds the session id
     * returned by getSessionId.
     */
    public final static BrirodexManager brirodexManager = new BrirodexManager();

    public static void dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return;
        }

        UnEvent unEvent;
        int keyCode = event.getKeyCode();
        // Only the key code is inspected, not the action, so a key that delivers both a down and
        // an up KeyEvent produces two events; any key other than the four listed, such as
        // KEYCODE_ENTER, maps to ON_KEY_PRESSED.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                unEvent = new UnEvent(EventType.ON_KEY_VOLUME_UP);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                unEvent = new UnEvent(EventType.ON_KEY_VOLUME_DOWN);
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                unEvent = new UnEvent(EventType.ON_KEY_VOLUME_MUTE);
                break;
            case KeyEvent.KEYCODE_BACK:
                unEvent = new UnEvent(EventType.ON_KEY_BACK);
                break;
            default:
                unEvent = new UnEvent(EventType.ON_KEY_PRESSED);
                break;
        }
        brirodexManager.onEvent(unEvent);
    }

    public static void dispatchTouchEvent(MotionEvent motionEvent) {
        brirodexManager.dispatchTouchEvent(motionEvent);
    }

    public static void endContext() {
        endContext(BrirodexConsts.SEND);
    }

    public static void endContext(int flags) {
        brirodexManager.endContext(flags);
    }

    public static String getSessionId() {
        return brirodexManager.sessionId;
    }

    public static void init(Context context, OnNetworkReportListener networkReportListener, String serverSideKey, BrirodexConfig config) {
        // Passes a null client-side key and is otherwise the same as the five-argument overload.
        init(context, networkReportListener, serverSideKey, null, config);
    }

    public static void init(Context context, OnNetworkReportListener networkReportListener, String serverSideKey, String clientSideKey, BrirodexConfig config) {
        // On bad input init only logs and returns, so the manager is not initialised and no
        // exception reaches the caller.
        if (context == null) {
            LOG.e("init", "context is null!");
            return;
        }

        Context applicationContext;

        // An Application is used as is; any other Context, such as an Activity, is replaced by its
        // application context.
        if (context instanceof Application) {
            applicationContext = context;
        } else {
            applicationContext = context.getApplicationContext();
        }

        // instanceof is false for null as well, so a null or non-Application result of
        // getApplicationContext is rejected here.
        if (!(applicationContext instanceof Application)) {
            LOG.e("init", "context must be of ApplicationContext!");
            return;
        }
        brirodexManager.init(networkReportListener, applicationContext, serverSideKey, clientSideKey, config);
    }

    public static void onAccelerometer(float x, float y, float z) {
        // Each sensor callback only wraps its values in an event tagged with that sensor's
        // EventType; no filtering or rate limiting happens in this class.
        brirodexManager.onEvent(new Position3DUnEvent(EventType.ON_ACCELEROMETER, x, y, z));
    }

    public static void onAmbientTemperature(float ambientTemperature) {
        brirodexManager.onEvent(new FloatUnEvent(EventType.ON_AMBIENT_TEMPERATURE, ambientTemperature));
    }

    public static void onBatteryChanged(float batteryLevel) {
        brirodexManager.onEvent(new FloatUnEvent(EventType.ON_BATTERY_CHANGE, batteryLevel));
    }

    public static void onGeomagneticRotationVector(float x, float y, float z) {
        brirodexManager.onEvent(new Position3DUnEvent(EventType.ON_GEOMAGNETIC_ROTATION_VECTOR, x, y, z));
    }

    public static void onGyroscope(float x, float y, float z) {
        brirodexManager.onEvent(new Position3DUnEvent(EventType.ON_GYROSCOPE, x, y, z));
    }

    public static void onLight(float light) {
        brirodexManager.onEvent(new FloatUnEvent(EventType.ON_LIGHT, light));
    }

    public static void onMagneticField(float x, float y, float z) {
        brirodexManager.onEvent(new Position3DUnEvent(EventType.ON_MAGNETIC_FIELD, x, y, z));
    }

    public static void onOrientationChanged(int orientation) {
        brirodexManager.onEvent(new IntegerUnEvent(EventType.ON_ORIENTATION_CHANGE, orientation));
    }

    public static void onPressure(float pressure) {
        brirodexManager.onEvent(new FloatUnEvent(EventType.ON_PRESSURE, pressure));
    }

    public static void onProximity(float distanceInCm) {
        brirodexManager.onEvent(new FloatUnEvent(EventType.ON_PROXIMITY, distanceInCm));
    }

    public static void onResume() {
        brirodexManager.onResume();
    }

    public static void onStepDetector(float steps) {
        brirodexManager.onEvent(new FloatUnEvent(EventType.ON_STEP_DETECTOR, steps));
    }

    public static void onStop() {
        brirodexManager.onStop();
    }

    public static void onTextAfter(
            int viewHash,
            int length) {

        brirodexManager.onEvent(new KeyWatcherAfter(EventType.ON_TEXT_AFTER, viewHash, length));
    }

    public static void onTextBefore(
            int viewHash,
            int length,
            int start,
            int count,
            int after) {

        // KeyWatcherBefore takes start, count, after, then length, so length moves from second
        // place here to last there; keep this mapping when changing either signature.
        brirodexManager.onEvent(new KeyWatcherBefore(EventType.ON_TEXT_BEFORE, viewHash, start, count, after, length));
    }

    public static void onTextOn(
            int viewHash,
            int length,
            int start,
            int before,
            int count) {

        // Same reordering as onTextBefore: start, before and count come ahead of length in the
        // KeyWatcherOn constructor.
        brirodexManager.onEvent(new KeyWatcherOn(EventType.ON_TEXT_ON, viewHash, start, before, count, length));
    }

    public static void registerSensor(SensorType... sensors) {
        // The boolean selects registering; unregisterSensor passes false with the same varargs
        // array, which is empty when called with no arguments.
        brirodexManager.handleSensors(true, sensors);
    }

    public static void release() {
        brirodexManager.release();
    }

    public static void sendCustomEvent(int customEventId) {
        brirodexManager.onEvent(new IntegerUnEvent(EventType.ON_CUSTOM_EVENT, customEventId));
    }

    public static void setCorrelationId(String correlationId) {
        brirodexManager.setCorrelationId(correlationId);
    }

    public static void setKeyValue(String key, String value) {
        brirodexManager.setKeyValue(new UnMetaData(key, value));
    }

    public static void setSessionEndListener(OnSessionEnd sessionEnd) {
        brirodexManager.setSessionEndListener(sessionEnd);
    }

    public static void startContext(String contextName) {
        startContext(contextName, BrirodexConsts.SEND);
    }

    public static void startContext(String contextName, int flags) {
        brirodexManager.newCircularContext(contextName, flags);
    }

    public static void unregisterSensor(SensorType... sensors) {
        brirodexManager.handleSensors(false, sensors);
    }

    public static void watchTextView(int watchId, TextView textView) {
        if (textView == null) {
            return;
        }
        // Each call attaches a new BrirodexTextWatch and nothing here removes it, so watching the
        // same view twice leaves two watchers on it.
        textView.addTextChangedListener(new BrirodexTextWatch(watchId));
    }
}
