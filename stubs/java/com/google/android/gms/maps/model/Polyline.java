// Plain stand-in for Google Maps (no Play services here): it keeps what it is given and draws nothing.
package com.google.android.gms.maps.model;

/**
 * Keeps its options and whether remove() was called.
 */
public class Polyline {
    private final PolylineOptions mOptions;
    private boolean mRemoved;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public void remove() {
        mRemoved = true;
    }

    public PolylineOptions getOptions() {
        return mOptions;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
