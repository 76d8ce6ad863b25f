// Plain stand-in for Google Maps (no Play services here): it keeps what it is given and draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows an empty frame. getMapAsync hands its one map to the callback at once.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mGoogleMap = new GoogleMap();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mGoogleMap);
    }
}
