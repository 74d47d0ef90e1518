/*
 * Touch event holding x, y, size, pressure, orientation and a pointer id after the type id and the
 * timestamp. Its hash code comes from the type and pointer id alone. Similarity needs the same
 * type and pointer, with each float field strictly within the tolerance. Distance looks only at
 * position.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

import java.util.Arrays;

public class TouchUnEvent extends UnEvent {

    public TouchUnEvent(EventType type, float x, float y, float size, float pressure, float orientation, int id) {
        // The explicit hash replaces the type-only hash that the one-argument UnEvent constructor
        // would compute.
        super(new Object[]{type.id, 0L, x, y, size, pressure, orientation, id}, createHashCode(type, id));
    }

    public static int createHashCode(EventType e, int pointerId) {
        // Arrays.hashCode gives 31*(31+typeId)+pointerId, so type id 2 with pointer 0 gives 1023.
        // Every touch of one pointer and type shares it, wherever the touch is.
        return Arrays.hashCode(new int[]{e.id, pointerId});
    }

    public float getX() {
        return (float) values[2];
    }

    public float getY() {
        return (float) values[3];
    }

    public float getSize() {
        return (float) values[4];
    }

    public float getPressure() {
        return (float) values[5];
    }

    public float getOrientation() {
        return (float) values[6];
    }

    public int getPointerId() {
        return (int) values[7];
    }

    @Override
    public boolean isSimilar(UnEvent e, float tolerance) {
        if (tolerance == 0) {
            return equals(e);
        }

        if (!(e instanceof TouchUnEvent)) {
            return false;
        }

        TouchUnEvent event = (TouchUnEvent) e;

        // The pointer id must match exactly; the tolerance then bounds each of x, y, size,
        // pressure and orientation separately.
        return (this.values.length == e.values.length &&
                this.getType().equals(event.getType()) &&
                this.getPointerId() == event.getPointerId() &&
                Math.abs(this.getX() - event.getX()) < tolerance &&
                Math.abs(this.getY() - event.getY()) < tolerance &&
                Math.abs(this.getSize() - event.getSize()) < tolerance &&
                Math.abs(this.getPressure() - event.getPressure()) < tolerance &&
                Math.abs(this.getOrientation() - event.getOrientation()) < tolerance);
    }

    @Override
    public float distanceTo(UnEvent e) {
        if (!(e instanceof TouchUnEvent)) {
            return super.distanceTo(e);
        }

        TouchUnEvent event = (TouchUnEvent) e;

        // Only x and y count, summed as absolute differences: (10,20) to (13,16) gives 3+4=7, even
        // when the size or the pressure differ.
        return Math.abs(this.getX() - event.getX()) + Math.abs(this.getY() - event.getY());
    }

    @Override
    public TouchUnEvent duplicate() {
        return new TouchUnEvent(getType(), getX(), getY(), getSize(), getPressure(), getOrientation(), getPointerId());
    }

}
