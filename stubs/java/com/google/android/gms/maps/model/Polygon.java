// Plain stand-in for Google Maps (no Play services here): it keeps what it is given and draws nothing.
package com.google.android.gms.maps.model;

/**
 * Keeps its options and whether remove() was called.
 */
public class Polygon {
    private final PolygonOptions mOptions;
    private boolean mRemoved;

    public Polygon(PolygonOptions options) {
        mOptions = options;
    }

    public void remove() {
        mRemoved = true;
    }

    public PolygonOptions getOptions() {
        return mOptions;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
