package me.welretor.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

/**
 * Base for map screens: inflates the subclass layout and keeps the map once its map fragment
 * reports it through onMapCreated.
 */
public abstract class BaseMapFragment extends Fragment {
    protected Context mContext;
    protected GoogleMap mGoogleMap;
    protected MapPositionProvider mMapPositionProvider = new MapPositionProvider();

    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutIdToInflate(), container, false);
    }

    protected abstract int getLayoutIdToInflate();

    public void onMapCreated(GoogleMap googleMap) {
        mGoogleMap = googleMap;
    }
}
