package com.brirodex.mobile.sdk.utils;

import android.util.Log;

public class Logger {

    public static final String TAG = "UN-SDK";

    public static final String Brackets = "()";
    public static final String colon = " : ";
    public static final String arrow = " -> ";
    public static final String EMPTY = "";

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

    private void log(int priority, String method, String tag) {
        log(priority, method, tag, null);
    }

    private void log(int priority, String method, String tag, Throwable tr) {

        final String logString;
        if (method != null) {
            logString = className + arrow + method + Brackets + colon + tag;
        } else {
            logString = tag;
        }

        final OnLogger l = listener;
        if (l != null) {
            l.log(priority, TAG, logString, tr);
            return;
        }

        if (tr == null) {
            Log.println(priority, TAG, logString);
            return;
        }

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
    public void v(String method, String tag) {
        log(Log.VERBOSE, method, tag);
    }

    public void v(String method, Throwable tr) {
        log(Log.VERBOSE, method, EMPTY, tr);
    }

    public void v(String method, String tag, Throwable tr) {
        log(Log.VERBOSE, method, tag, tr);
    }

    // DEBUG
    public void d(String method, String tag) {
        log(Log.DEBUG, method, tag);
    }

    public void d(String method, Throwable tr) {
        log(Log.DEBUG, method, EMPTY, tr);
    }

    public void d(String method, String tag, Throwable tr) {
        log(Log.DEBUG, method, tag, tr);
    }

    // INFO
    public void i(String method, String tag) {
        log(Log.INFO, method, tag);
    }

    public void i(String method, Throwable tr) {
        log(Log.INFO, method, EMPTY, tr);
    }

    public void i(String method, String tag, Throwable tr) {
        log(Log.INFO, method, tag, tr);
    }

    // WARN
    public void w(String method, String tag) {
        log(Log.WARN, method, tag);
    }

    public void w(String method, Throwable tr) {
        log(Log.WARN, method, EMPTY, tr);
    }

    public void w(String method, String tag, Throwable tr) {
        log(Log.WARN, method, tag, tr);
    }

    // ERROR
    public void e(String method, String tag) {
        log(Log.ERROR, method, tag);
    }

    public void e(String method, Throwable tr) {
        log(Log.ERROR, method, EMPTY, tr);
    }

    public void e(String method, String tag, Throwable tr) {
        log(Log.ERROR, method, tag, tr);
    }


    public interface OnLogger {
        void log(int priority, String tag, String msg, Throwable tr);
    }


}
