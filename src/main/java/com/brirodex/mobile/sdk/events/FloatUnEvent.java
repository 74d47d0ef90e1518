/*
 * Event that carries one float after the type id and the timestamp, and the timestamp starts at 0.
 * With a nonzero tolerance, similarity and distance compare only the floats of two FloatUnEvents;
 * any other class uses the base distance of -1.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

public class FloatUnEvent extends UnEvent {

    public FloatUnEvent(EventType type, float value) {
        super(new Object[]{type.id, 0L, value});
    }

    public float getFloat() {
        return (float) values[2];
    }

    @Override
    public boolean isSimilar(UnEvent e, float tolerance) {
        // Zero tolerance falls back to exact slot equality, which ignores the timestamp and can
        // match an event of any class whose slots are equal.
        if (tolerance == 0) {
            return equals(e);
        }

        if (!(e instanceof FloatUnEvent)) {
            return false;
        }

        FloatUnEvent event = (FloatUnEvent) e;

        // The test is strict: with tolerance 0.5, the values 1.0 and 1.25 match, but 1.0 and 1.5
        // do not.
        return (this.values.length == e.values.length &&
                this.getType().equals(event.getType()) &&
                Math.abs(this.getFloat() - event.getFloat())  < tolerance);
    }

    @Override
    public float distanceTo(UnEvent e) {
        if (!(e instanceof FloatUnEvent)) {
            return super.distanceTo(e);
        }

        FloatUnEvent event = (FloatUnEvent) e;

        return Math.abs(this.getFloat() - event.getFloat());
    }

    @Override
    public FloatUnEvent duplicate() {
        return new FloatUnEvent(getType(), getFloat());
    }

}
