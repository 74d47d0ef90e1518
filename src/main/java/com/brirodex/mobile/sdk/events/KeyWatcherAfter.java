/*
 * Event holding a view id and a length after the type id and the timestamp. Similarity needs the
 * same type and view id, with the lengths strictly within the tolerance. Distance is only the
 * difference of the view ids, so two events on the same view have distance 0 whatever their
 * lengths.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

public class KeyWatcherAfter extends UnEvent {

    public KeyWatcherAfter(EventType type, int viewId, int length) {
        // Setting values directly, without passing the array to super, keeps the hashCode of -1
        // from the no-argument constructor.
        values = new Object[]{type.id, 0L, viewId, length};
    }

    public int getViewId() {
        return (int) values[2];
    }

    public int getLength() {
        return (int) values[3];
    }

    @Override
    public boolean isSimilar(UnEvent e, float tolerance) {
        if (tolerance == 0) {
            return equals(e);
        }

        if (!(e instanceof KeyWatcherAfter)) {
            return false;
        }

        KeyWatcherAfter event = (KeyWatcherAfter) e;

        // With tolerance 3, lengths 10 and 12 on one view match; view ids 4 and 5 never match.
        return (this.values.length == e.values.length &&
                this.getType().equals(event.getType()) &&
                this.getViewId() == event.getViewId() &&
                Math.abs(this.getLength() - event.getLength()) < tolerance);
    }

    @Override
    public float distanceTo(UnEvent e) {
        if (!(e instanceof KeyWatcherAfter)) {
            return super.distanceTo(e);
        }

        KeyWatcherAfter event = (KeyWatcherAfter) e;

        return Math.abs(this.getViewId() - event.getViewId());
    }

    @Override
    public KeyWatcherAfter duplicate() {
        return new KeyWatcherAfter(getType(), getViewId(), getLength());
    }
}
