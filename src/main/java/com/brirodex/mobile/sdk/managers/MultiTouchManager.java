/*
 * Turns Android MotionEvents into per-pointer TouchUnEvent objects and posts them to an
 * EventManager, remembering the last event sent for each pointer ID. Press down and up post only
 * the pointer that acted; moves post only pointers whose values changed since their last posted
 * event. A first-pointer down or last-pointer up clears that memory.
 */
package com.brirodex.mobile.sdk.managers;

import android.view.MotionEvent;

import com.brirodex.mobile.sdk.events.TouchUnEvent;
import com.brirodex.mobile.sdk.model.EventType;

import java.util.HashMap;
import java.util.Map;

public class MultiTouchManager {

    /**
     * Keyed by pointer ID; holds the last event posted for each pointer.
     */
    public final Map<Integer, TouchUnEvent> map = new HashMap<Integer, TouchUnEvent>();

    public void dispatchTouchEvent(EventManager eventManager, MotionEvent ev) {
        if (null == eventManager)
        {
            return;
        }

        EventType eventType;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eventType = EventType.ON_PRESS_DOWN;
                this.map.clear();
                break;

            case MotionEvent.ACTION_UP:
                eventType = EventType.ON_PRESS_UP;
                this.map.clear();
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE:
                eventType = EventType.ON_MOVE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                eventType = EventType.ON_PRESS_DOWN;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                eventType = EventType.ON_PRESS_UP;
                break;

            // Other actions, such as cancel, post nothing and leave the map untouched.
            default:
                return;
        }

        // Moves cover every pointer, but a pointer is posted only when it is new or its values
        // differ, so identical repeated samples are skipped.
        if (eventType.equals(EventType.ON_MOVE)) {
            for (int idx = 0; idx < ev.getPointerCount(); idx++) {
                int pid = ev.getPointerId(idx);
                TouchUnEvent old = this.map.get(pid);
                // Pressure is capped at 1, so a reading of 1.3 is sent as 1.0.
                TouchUnEvent newOne = new TouchUnEvent(eventType, ev.getX(idx), ev.getY(idx), ev.getSize(idx), Math.min(ev.getPressure(idx), 1f), ev.getOrientation(idx), pid);
                if (null == old || !this.isValuesEqual(old, newOne)) {
                    this.map.put(pid, newOne);
                    eventManager.postEvent(newOne);
                }
            }
        } else {
            int idx = ev.getActionIndex();
            int pid = ev.getPointerId(idx);
            TouchUnEvent newOne = new TouchUnEvent(eventType, ev.getX(idx), ev.getY(idx), ev.getSize(idx), Math.min(ev.getPressure(idx), 1f), ev.getOrientation(idx), pid);
            this.map.put(pid, newOne);
            eventManager.postEvent(newOne);
        }
    }

    /**
     * Values match when both are null or the older equals the newer; entries 0 and 1 are not
     * compared, and arrays of different length never match.
     */
    public boolean isValuesEqual(TouchUnEvent older, TouchUnEvent newer) {
        if (older.getValues().length != newer.getValues().length) {
            return false;
        }
        for (int i = 2; i < older.getValues().length; i++) {
            Object v1 = older.getValues()[i];
            Object v2 = newer.getValues()[i];
            if (!((v1 == null && v2 == null) || !(v1 == null || !v1.equals(v2)))) {
                return false;
            }
        }
        return true;
    }

    public void release() {
        this.map.clear();
    }
}
