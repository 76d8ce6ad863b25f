// Plain stand-in for Google Maps (no Play services here): it keeps what it is given and draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
