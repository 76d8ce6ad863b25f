// Plain stand-in for Google Maps (no Play services here): it keeps what it is given and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every marker, polygon and polyline added, removed ones included, and the last camera
 * update.
 */
public class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraUpdate mLastCameraUpdate;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        mPolygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        mLastCameraUpdate = update;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polygon> getPolygons() {
        return mPolygons;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public CameraUpdate getLastCameraUpdate() {
        return mLastCameraUpdate;
    }
}
