package me.welretor.ui.map;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that hands its map to the listener once the map is ready.
 */
public class DDSupportMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    private BaseMapFragment mMapCreatedListener;

    public void setMapCreatedListner(BaseMapFragment listener) {
        mMapCreatedListener = listener;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(this);
    }

    /**
     * A fragment restored by the system has no listener; it is replaced by the new one.
     */
    public void onMapReady(GoogleMap googleMap) {
        if (mMapCreatedListener != null) {
            mMapCreatedListener.onMapCreated(googleMap);
        }
    }
}
