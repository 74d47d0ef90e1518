/*
 * Event holding x, y and z after the type id and the timestamp. Similarity checks each axis
 * separately against the tolerance, while distance adds the absolute differences of the three
 * axes. Any other event class gets the base distance of -1.
 */
package com.brirodex.mobile.sdk.events;

import com.brirodex.mobile.sdk.model.EventType;

public class Position3DUnEvent extends UnEvent {

    public Position3DUnEvent(EventType type, float x, float y, float z) {
        super(new Object[]{type.id, 0L, x, y, z});
    }

    public float getX() {
        return (float) values[2];
    }

    public float getY() {
        return (float) values[3];
    }

    public float getZ() {
        return (float) values[4];
    }

    @Override
    public boolean isSimilar(UnEvent e, float tolerance) {
        if (tolerance == 0) {
            return equals(e);
        }

        if (!(e instanceof Position3DUnEvent)) {
            return false;
        }

        Position3DUnEvent event = (Position3DUnEvent) e;

        // Each axis must differ by strictly less than the tolerance; the overall sum is not
        // checked.
        return (this.values.length == e.values.length &&
                this.getType().equals(event.getType()) &&
                Math.abs(this.getX() - event.getX()) < tolerance &&
                Math.abs(this.getY() - event.getY()) < tolerance &&
                Math.abs(this.getZ() - event.getZ()) < tolerance);
    }

    @Override
    public float distanceTo(UnEvent e) {
        if (!(e instanceof Position3DUnEvent)) {
            return super.distanceTo(e);
        }

        Position3DUnEvent event = (Position3DUnEvent) e;

        // The three absolute differences are summed: (0,0,0) to (1,-2,3) gives 1+2+3=6. Under
        // tolerance 3.5 this pair is still similar, because every single axis stays below 3.5.
        return Math.abs(this.getX() - event.getX()) + Math.abs(this.getY() - event.getY()) + Math.abs(this.getZ() - event.getZ());
    }

    @Override
    public Position3DUnEvent duplicate() {
        return new Position3DUnEvent(getType(), getX(), getY(), getZ());
    }
}
