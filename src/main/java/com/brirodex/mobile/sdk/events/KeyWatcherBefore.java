/*
 * Event holding a view id, start, count, after and length after the type id and the timestamp.
 * Similarity needs an equal type and view id, and each of the four text numbers must differ by
 * less than the tolerance. Distance uses only the view ids.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

public class KeyWatcherBefore extends UnEvent {

    public KeyWatcherBefore(EventType type, int viewId, int start, int count, int after, int length) {
        // Assigning values directly keeps the hashCode of -1 set by the no-argument constructor.
        values = new Object[]{type.id, 0L, viewId, start, count, after, length};
    }

    public int getViewId() {
        return (int) values[2];
    }

    public int getStart() {
        return (int) values[3];
    }

    public int getCount() {
        return (int) values[4];
    }

    public int getAfter() {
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

        if (!(e instanceof KeyWatcherBefore)) {
            return false;
        }

        KeyWatcherBefore event = (KeyWatcherBefore) e;

        // Each field is checked on its own: with tolerance 2, start 5 against 6 passes, but length
        // 10 against 12 fails because 2 is not below 2.
        return (this.values.length == e.values.length &&
                this.getType().equals(event.getType()) &&
                this.getViewId() == event.getViewId() &&
                Math.abs(this.getStart() - event.getStart())  < tolerance &&
                Math.abs(this.getCount() - event.getCount())  < tolerance &&
                Math.abs(this.getAfter() - event.getAfter()) < tolerance &&
                Math.abs(this.getLength() - event.getLength()) < tolerance);
    }

    @Override
    public float distanceTo(UnEvent e) {
        if (!(e instanceof KeyWatcherBefore)) {
            return super.distanceTo(e);
        }

        KeyWatcherBefore event = (KeyWatcherBefore) e;

        // View ids 100 and 103 give 3, whatever start, count, after and length hold.
        return Math.abs(this.getViewId() - event.getViewId());
    }

    @Override
    public KeyWatcherBefore duplicate() {
        // The arguments keep the constructor order of start, count, after, which differs from
        // KeyWatcherOn's order of start, before, count.
        return new KeyWatcherBefore(getType(), getViewId(), getStart(), getCount(), getAfter(), getLength());
    }
}
