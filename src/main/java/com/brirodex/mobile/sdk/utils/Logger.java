package com.brirodex.mobile.sdk.utils;

import android.util.Log;

/**
 * Prefixes messages as "ClassName -> method() : msg" under one shared tag.
 */
public class Logger {

    public static final String TAG = "UN-SDK";

    public static final String Brackets = "()";
    public static final String colon = " : ";
    public static final String arrow = " -> ";
    public static final String EMPTY = "";

    /**
     * Static, so one listener serves every Logger; while it is set, Android logging is skipped
     * entirely.
     */
    public static OnLogger listener;

    public static void setOnLoggerListener(OnLogger listener) {
        Logger.listener = listener;
    }

    public static void release() {
        Logger.listener = null;
    }

    public final String className;

    public Logger(String className) {
        this.className = className;
    }

    public Logger(Class<?> c) {
        this.className = c.getSimpleName();
    }

    private void log(int priority, String method, String msg) {
        log(priority, method, msg, null);
    }

    private void log(int priority, String method, String msg, Throwable tr) {

        final String logString;
        if (method != null) {
            // A null method drops the prefix and logs the message alone.
            logString = className + arrow + method + Brackets + colon + msg;
        } else {
            logString = msg;
        }

        // Read once into a local so that release() on another thread cannot null it between the
        // check and the call.
        final OnLogger l = listener;
        if (l != null) {
            l.log(priority, TAG, logString, tr);
            return;
        }

        if (tr == null) {
            Log.println(priority, TAG, logString);
            return;
        }

        // With a throwable, only these five priorities are written; any other priority logs
        // nothing.
        switch (priority) {
            case Log.DEBUG:
                Log.d(TAG, logString, tr);
                break;

            case Log.INFO:
                Log.i(TAG, logString, tr);
                break;

            case Log.VERBOSE:
                Log.v(TAG, logString, tr);
                break;

            case Log.WARN:
                Log.w(TAG, logString, tr);
                break;

            case Log.ERROR:
                Log.e(TAG, logString, tr);
                break;
        }

    }

    // VERBOSE
    public void v(String method, String msg) {
        log(Log.VERBOSE, method, msg);
    }

    /**
     * Throwable-only overloads log an empty message, so the line is just the prefix plus the stack
     * trace.
     */
    public void v(String method, Throwable tr) {
        log(Log.VERBOSE, method, EMPTY, tr);
    }

    public void v(String method, String msg, Throwable tr) {
        log(Log.VERBOSE, method, msg, tr);
    }

    // DEBUG
    public void d(String method, String msg) {
        log(Log.DEBUG, method, msg);
    }

    public void d(String method, Throwable tr) {
        log(Log.DEBUG, method, EMPTY, tr);
    }

    public void d(String method, String msg, Throwable tr) {
        log(Log.DEBUG, method, msg, tr);
    }

    // INFO
    public void i(String method, String msg) {
        log(Log.INFO, method, msg);
    }

    public void i(String method, Throwable tr) {
        log(Log.INFO, method, EMPTY, tr);
    }

    public void i(String method, String msg, Throwable tr) {
        log(Log.INFO, method, msg, tr);
    }

    // WARN
    public void w(String method, String msg) {
        log(Log.WARN, method, msg);
    }

    public void w(String method, Throwable tr) {
        log(Log.WARN, method, EMPTY, tr);
    }

    public void w(String method, String msg, Throwable tr) {
        log(Log.WARN, method, msg, tr);
    }

    // ERROR
    public void e(String method, String msg) {
        log(Log.ERROR, method, msg);
    }

    public void e(String method, Throwable tr) {
        log(Log.ERROR, method, EMPTY, tr);
    }

    public void e(String method, String msg, Throwable tr) {
        log(Log.ERROR, method, msg, tr);
    }


    public interface OnLogger {
        void log(int priority, String tag, String msg, Throwable tr);
    }


}
