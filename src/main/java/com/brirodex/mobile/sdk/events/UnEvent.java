/*
 * Base event that stores all its fields in one object array: slot 0 is an Integer type id, slot 1
 * a Long timestamp, and subclasses append their own values. Equality compares every slot except
 * the timestamp and treats two nulls as equal. The base class gives plain equality for similarity
 * and -1 for distance, and subclasses refine both. A hash code is kept alongside the values.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

import java.util.Arrays;

public class UnEvent {
    public Object [] values; //type, timeStamp, ...
    /**
     * -1 after the no-argument constructor; the array constructor derives it from the type id
     * only, and the two-argument constructor takes it as given.
     */
    public int hashCode;

    public UnEvent() {
        values = null;
        hashCode = -1;
    }

    public UnEvent(EventType type) {
        this(new Object[]{type.id, 0L});
    }

    public UnEvent(Object [] values) {
        this.values = values;
        // getType() reads values[0] here, so the array must already hold an Integer type id in
        // that slot.
        hashCode = Arrays.hashCode(new int[]{getType().id});
    }

    public UnEvent(Object [] values, int hashCode) {
        this.values = values;
        this.hashCode = hashCode;
    }

    public long getTimestamp() {
        // The cast needs a Long in slot 1; constructors store 0L there so this works before
        // setTimestamp is called.
        return (long) values[1];
    }

    public EventType getType() {
        return EventType.valueOf((int) values[0]);
    }

    public void setTimestamp(long timestamp) {
        values[1] = timestamp;
    }

    public Object[] getValues() {
        return values;
    }

    public int getHashCode() {
        return hashCode;
    }

    public boolean isSimilar(UnEvent e, float tolerance) {
        return equals(e);
    }

    public float distanceTo(UnEvent e) {
        return -1;
    }

    /**
     * The parameter is UnEvent, so this overloads rather than overrides Object.equals, and code
     * calling equals(Object) does not reach it.
     */
    public boolean equals(UnEvent e) {
        // Arrays of different lengths never match, so two classes with a different number of slots
        // are always unequal.
        if (this.values.length != e.values.length) return false;

        // compare all values pairwise
        for (int i = 0; i < this.values.length; ++i) {
            // Skipping slot 1 lets two events recorded at different times still count as equal.
            if (i == 1) continue; // we do not check the timestamp
            if (this.values[i] == null || e.values[i] == null) {
                if (this.values[i] == null && e.values[i] == null) {
                    continue; // if both of them are null treat them as equals
                }
                // otherwise they are not equals
                return false;
            }
            // Slots are compared with their own equals, so an Integer 3 and a Float 3.0 are
            // unequal.
            if (!this.values[i].equals(e.values[i])) {
                return false;
            }
        }

        return true;
    }

    public UnEvent duplicate() {
        // Returns a fresh base event with only the type and timestamp 0, dropping any further
        // slots.
        return new UnEvent(getType());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(getType()).append("[");

        for (Object o : values) {
            sb.append(o).append(",");
        }
        // Drops the trailing comma; values has at least one slot here, since getType() above
        // already read slot 0.
        sb.deleteCharAt(sb.length()-1);

        sb.append("]");

        return sb.toString();
    }
}
