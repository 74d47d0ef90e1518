/*
 * Event holding a view id, start, before, count and length after the type id and the timestamp.
 * Similarity needs an equal type and view id, and each of the other four numbers must differ by
 * less than the tolerance. Distance is the view id difference alone.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

public class KeyWatcherOn  extends UnEvent {

    public KeyWatcherOn(EventType type, int viewId, int start, int before, int count, int length) {
        // Writing values directly, instead of through super, leaves the hashCode at -1.
        values = new Object[]{type.id, 0L, viewId, start, before, count, length};
    }

    public int getViewId() {
        return (int) values[2];
    }

    public int getStart() {
        return (int) values[3];
    }

    public int getBefore() {
        return (int) values[4];
    }

    public int getCount() {
        return (int) values[5];

    }

    public int getLength() {
        return (int) values[6];
    }

    @Override
    public boolean isSimilar(UnEvent e, float tolerance) {
        if (tolerance == 0) {
            return equals(e);
        }

        if (!(e instanceof KeyWatcherOn)) {
            return false;
        }

        KeyWatcherOn event = (KeyWatcherOn) e;

        // Tolerance applies to each field separately: with 1.5, before 2 against 3 passes, but
        // count 0 against 2 fails.
        return (this.values.length == e.values.length &&
                this.getType().equals(event.getType()) &&
                this.getViewId() == event.getViewId() &&
                Math.abs(this.getStart() - event.getStart())  < tolerance &&
                Math.abs(this.getBefore() - event.getBefore())  < tolerance &&
                Math.abs(this.getCount() - event.getCount()) < tolerance &&
                Math.abs(this.getLength() - event.getLength()) < tolerance);
    }

    @Override
    public float distanceTo(UnEvent e) {
        if (!(e instanceof KeyWatcherOn)) {
            return super.distanceTo(e);
        }

        KeyWatcherOn event = (KeyWatcherOn) e;

        // Events on one view have distance 0 even when their text numbers differ widely.
        return Math.abs(this.getViewId() - event.getViewId());
    }

    @Override
    public KeyWatcherOn duplicate() {
        // The arguments keep this class's order of start, before, count, which differs from
        // KeyWatcherBefore's order of start, count, after.
        return new KeyWatcherOn(getType(), getViewId(), getStart(), getBefore(), getCount(), getLength());
    }
}
