/*
 * Event that carries one int after the type id and a timestamp that starts at 0. With a nonzero
 * tolerance, similarity and distance compare only the ints of two IntegerUnEvents; any other class
 * gets the base distance of -1.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

public class IntegerUnEvent extends UnEvent {

    public IntegerUnEvent(EventType type, int value) {
        super(new Object[]{type.id, 0L, value});
    }

    public int getInt() {
        return (int) values[2];
    }

    @Override
    public boolean isSimilar(UnEvent e, float tolerance) {
        if (tolerance == 0) {
            // Zero tolerance uses slot equality, which skips the timestamp and accepts any class
            // with equal slots.
            return equals(e);
        }

        if (!(e instanceof IntegerUnEvent)) {
            return false;
        }

        IntegerUnEvent event = (IntegerUnEvent) e;

        // The tolerance is a float: with 1.5, the ints 3 and 4 match, but 3 and 5 do not.
        return (this.values.length == e.values.length &&
                this.getType().equals(event.getType()) &&
                Math.abs(this.getInt() - event.getInt())  < tolerance);
    }

    @Override
    public float distanceTo(UnEvent e) {
        if (!(e instanceof IntegerUnEvent)) {
            return super.distanceTo(e);
        }

        IntegerUnEvent event = (IntegerUnEvent) e;

        return Math.abs(this.getInt() - event.getInt());
    }

    @Override
    public IntegerUnEvent duplicate() {
        return new IntegerUnEvent(getType(), getInt());
    }

}
