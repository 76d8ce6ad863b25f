/*
 * Shows a route between two exhibitor booths on one map level. createInstance bundles the two
 * booths, the full booth list and the level id, and onCreate reads them back. onCreateView binds
 * the two labels and attaches a child map fragment that reports back through onMapCreated. From
 * then on, each refresh places start and end markers, outlines both booths and runs a background
 * task. That task asks a Wayfinder for a path, converts it to map positions, draws it and frames
 * the camera around both booths. Swapping the destinations repeats the same steps with the booths
 * exchanged.
 */
package me.welretor.ui.map;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class WayfindingMapFragment extends BaseMapFragment {
    public static final String ALL_BOOTHS_KEY = "ALL_BOOTHS";
    public static final String FROM_BOOTH_KEY = "FROM_BOOTH";
    public static final String LEVEL_ID_KEY = "LEVEL_ID_KEY";
    public static final String TO_BOOTH_KEY = "TO_BOOTH";
    /**
     * Share of the booths' combined span added on every side of the camera box; a 0.004 degree
     * latitude span moves each edge out by 0.001.
     */
    private static final double CAMERA_PADDING_PERCENT = .25;
    private List<ExhibitorBooth> mAllBooths;
    private Marker mFromBoothMarker;
    private Polygon mFromBoothPolygon;

    @InjectView(R.id.wayfinding_map_from_booth)
    TextView mFromBoothText;

    private ExhibitorBooth mFromExhibitorBooth;
    private IconGenerator mIconGenerator;
    private String mLevelId;
    private Marker mToBoothMarker;
    private Polygon mToBoothPolygon;

    @InjectView(R.id.wayfinding_map_to_booth)
    TextView mToBoothText;

    private ExhibitorBooth mToExhibitorBooth;

    private Wayfinder mWayfinder;
    private Polyline mWayfindingPolyline;

    /**
     * The booths go in with putSerializable, so ExhibitorBooth must be Serializable; allBooths is
     * taken as an ArrayList so the list can be stored the same way.
     */
    public static WayfindingMapFragment createInstance(ExhibitorBooth fromBooth,
                                                        ExhibitorBooth toBooth,
                                                        ArrayList<ExhibitorBooth> allBooths,
                                                        String levelId) {
        WayfindingMapFragment fragment = new WayfindingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FROM_BOOTH_KEY, fromBooth);
        bundle.putSerializable(TO_BOOTH_KEY, toBooth);
        bundle.putSerializable(ALL_BOOTHS_KEY, allBooths);
        bundle.putString(LEVEL_ID_KEY, levelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Any of the three bound views closes the whole host activity, not just this fragment.
     */
    @OnClick({ R.id.wayfinding_map_cancel, R.id.wayfinding_map_cancel_button,
            R.id.wayfinding_map_buttons }) 
    public void cancel() {
        getActivity().finish();
    }


    /**
     * Decides which of the two rotations the swap button plays next, so repeated taps alternate
     * between them.
     */
    private boolean mFlipped = false;

    @OnClick(R.id.wayfinding_map_swap_destinations_button) 
    public void swapDestinations(View view) {
        if (mFlipped) {
            view.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
        } else {
            view.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
        }
        // The booths are exchanged first because the labels, markers and route below all read the
        // two fields.
        ExhibitorBooth temp = mFromExhibitorBooth;
        mFromExhibitorBooth = mToExhibitorBooth;
        mToExhibitorBooth = temp;
        setToFromText();
        mFlipped = !mFlipped;
        showStartEndMarkers();
        doWayfinding();
    }

    /**
     * Only reads the arguments and builds helpers; nothing is drawn until the map exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWayfinder = new WayfinderDijkstraImpl();
        mFromExhibitorBooth = (ExhibitorBooth) getArguments().getSerializable(FROM_BOOTH_KEY);
        mToExhibitorBooth = (ExhibitorBooth) getArguments().getSerializable(TO_BOOTH_KEY);
        // Unchecked cast of the ArrayList that createInstance stored under ALL_BOOTHS_KEY.
        mAllBooths = (List<ExhibitorBooth>) getArguments().getSerializable(ALL_BOOTHS_KEY);
        mLevelId = getArguments().getString(LEVEL_ID_KEY);
        // The icon generator gets the application instance as its context rather than the
        // activity.
        mIconGenerator = new IconGenerator(WelreTorApplication.getInstance());
    }

    protected String getMapTilesLevelId() {
        return mLevelId;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before setToFromText, which writes to the injected labels.
        ButterKnife.inject(this, view);
        setToFromText();
        DDSupportMapFragment supportMapFragment = new DDSupportMapFragment();
        // Registering this fragment as listener is how onMapCreated gets called; replace keeps a
        // single map fragment in the container.
        supportMapFragment.setMapCreatedListner(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.map_container, supportMapFragment, "MapFragment");
        ft.commit();
        return view;
    }

    protected int getLayoutIdToInflate() {
        return R.layout.wayfinding_map;
    }

    public void onMapCreated(GoogleMap googleMap) {
        super.onMapCreated(googleMap);
        // Base map handling runs first, then the markers, then the route.
        showStartEndMarkers();
        doWayfinding();
    }

    /**
     * Unlike doWayfinding, this does no null check, so both booths must be set whenever it runs.
     */
    private void setToFromText() {
        mFromBoothText.setText(mFromExhibitorBooth.getItemName());
        mToBoothText.setText(mToExhibitorBooth.getItemName());
    }

    private void doWayfinding() {
        // Does nothing unless both booths are set. Old overlays are cleared before the task
        // starts. The booth outlines are added at once, so they appear while the path is still
        // being computed.
        if (mToExhibitorBooth != null && mFromExhibitorBooth != null) {
            clearWayfinding();
            new WayfindingTask().execute();
            this.mFromBoothPolygon = this.mGoogleMap.addPolygon(this.mFromExhibitorBooth.createPolygonFromExhibitorBooth(getResources().getColor(R.color.wayfinding_start_booth_color), this.mMapPositionProvider));
            this.mToBoothPolygon = this.mGoogleMap.addPolygon(this.mToExhibitorBooth.createPolygonFromExhibitorBooth(getResources().getColor(R.color.wayfinding_end_booth_color), this.mMapPositionProvider));
        }
    }

    private LatLngBounds calcLatLngBoundsForWayfinding(ExhibitorBooth fromExhibitorBooth,
                                                       ExhibitorBooth toExhibitorBooth) {
        // Each booth gets the position provider before its corner positions are read.
        fromExhibitorBooth.setMapPositionProvider(this.mMapPositionProvider);
        toExhibitorBooth.setMapPositionProvider(this.mMapPositionProvider);
        LatLng fromBoothSW = fromExhibitorBooth.getSouthWestLatLng();
        LatLng fromBoothNE = fromExhibitorBooth.getNorthEastLatLng();
        LatLng toBoothSW = toExhibitorBooth.getSouthWestLatLng();
        LatLng toBoothNE = toExhibitorBooth.getNorthEastLatLng();
        // Takes the outer edges of both booths. Example: from SW (10.000, 20.000) NE (10.002,
        // 20.001) and to SW (10.003, 19.999) NE (10.004, 20.002) give latitude 10.000 to 10.004
        // and longitude 19.999 to 20.002. The padding then adds 0.001 and 0.00075, so the bounds
        // run from (9.999, 19.99825) to (10.005, 20.00275).
        double lowestLat = fromBoothSW.latitude < toBoothSW.latitude ? fromBoothSW.latitude : toBoothSW.latitude;
        double highestLat = fromBoothNE.latitude > toBoothNE.latitude ? fromBoothNE.latitude : toBoothNE.latitude;
        double lowestLng = fromBoothSW.longitude < toBoothSW.longitude ? fromBoothSW.longitude : toBoothSW.longitude;
        double highestLng = fromBoothNE.longitude > toBoothNE.longitude ? fromBoothNE.longitude : toBoothNE.longitude;
        // Widen the box around both booths by a share of its size on every side
        double zoom_out_lat = Math.abs(CAMERA_PADDING_PERCENT * (highestLat - lowestLat));
        double zoom_out_lng = Math.abs(CAMERA_PADDING_PERCENT * (highestLng - lowestLng));
        lowestLat -= zoom_out_lat;
        highestLat += zoom_out_lat;
        lowestLng -= zoom_out_lng;
        highestLng += zoom_out_lng;
        LatLng southWest = new LatLng(lowestLat, lowestLng);
        LatLng northEast = new LatLng(highestLat, highestLng);
        return new LatLngBounds(southWest, northEast);
    }

    private void clearWayfinding() {
        // Removes the two booth outlines and the route line; the start and end markers are left to
        // showStartEndMarkers.
        if (this.mFromBoothPolygon != null) {
            this.mFromBoothPolygon.remove();
        }
        if (this.mToBoothPolygon != null) {
            this.mToBoothPolygon.remove();
        }
        if (this.mWayfindingPolyline != null) {
            this.mWayfindingPolyline.remove();
        }
    }

    private void showStartEndMarkers() {
        // The markers are always created as a pair below, so checking both before removing them
        // matches how they are set.
        if (mFromBoothMarker != null && mToBoothMarker != null) {
            this.mFromBoothMarker.remove();
            this.mToBoothMarker.remove();
        }
        if (mToExhibitorBooth != null && mFromExhibitorBooth != null) {
            // Each marker is a text bubble from a string resource, placed at the booth's position
            // given by mMapPositionProvider.
            Bitmap startBmp = mIconGenerator.makeIcon(mContext.getString(R.string.start));
            mFromBoothMarker = mGoogleMap.addMarker(new MarkerOptions().position(mMapPositionProvider.fromBoothToLatLng(mFromExhibitorBooth)).icon(BitmapDescriptorFactory.fromBitmap(startBmp)));
            Bitmap endBmp = mIconGenerator.makeIcon(mContext.getString(R.string.end));
            mToBoothMarker = mGoogleMap.addMarker(new MarkerOptions().position(mMapPositionProvider.fromBoothToLatLng(mToExhibitorBooth)).icon(BitmapDescriptorFactory.fromBitmap(endBmp)));
        }
    }

    /**
     * The path search runs off the main thread; the result is drawn in onPostExecute on the main
     * thread. The booth fields are read when the search runs, not when the task is created.
     */
    private class WayfindingTask extends AsyncTask<Void, Void, Collection<LatLng>> {
        protected Collection<LatLng> doInBackground(Void... voids) {
            Collection<LatLng> list;
            List<Wayfinder.Coordinate> coordinates = mWayfinder.findPath(mFromExhibitorBooth, mToExhibitorBooth, mAllBooths);
            // A missing or empty path becomes an empty list, which sends onPostExecute to the
            // no-route message.
            if (coordinates == null || coordinates.isEmpty()) {
                list = new ArrayList<>(0);
            } else {
                list = new ArrayList<>();
                for (Wayfinder.Coordinate coordinate : coordinates) {
                    // Each booth x,y point becomes a LatLng in the same order, so the line follows
                    // the path as found.
                    LatLng latLng = mMapPositionProvider.fromBoothXYToLatLang(coordinate.getX(), coordinate.getY());
                    list.add(latLng);
                }
            }
            return list;
        }

        protected void onPostExecute(Collection<LatLng> points) {
            // The fragment may have been detached during the search, and getResources would throw
            // on a detached fragment.
            if (isAdded()) {
                if (points != null && !points.isEmpty()) {
                    if (mWayfindingPolyline != null) {
                        mWayfindingPolyline.remove();
                    }
                    PolylineOptions polylineOptions = new PolylineOptions().width(10.0f).color(getResources().getColor(R.color.wayfinding_path_color)).addAll(points).zIndex(1000.0f);
                    mWayfindingPolyline = mGoogleMap.addPolyline(polylineOptions);
                } else {
                    Toast.makeText(mContext, R.string.no_route_found, Toast.LENGTH_SHORT).show();
                }
                // The camera is framed even when no route was found, so both booths stay in view.
                // The 10 pixel padding comes on top of the 25% widening.
                LatLngBounds latLngBounds = calcLatLngBoundsForWayfinding(mFromExhibitorBooth, mToExhibitorBooth);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
            }
        }
    }
}
