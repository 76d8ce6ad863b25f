/*
 * Drives the wayfinding screen under Robolectric and checks the route drawn on the map, and also
 * runs the path finder on its own. start() builds the activity and keeps its map fragment in
 * mFragment, which route(), centre() and the assertions then read, so start() must run first in
 * each activity test. The map keeps removed markers, polygons and lines in its lists, so visible()
 * filters them out before anything is counted. Expected points come from the fragment's own
 * position provider, so they share the route's coordinates.
 */
package me.welretor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import me.welretor.R;
import me.welretor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WayfindingTest {
    /**
     * The test relies on Middle lying between First and Third, so a route between those two has to
     * pass around it.
     */
    private final ExhibitorBooth mFirst = new ExhibitorBooth("First", 0, 0, 2, 2);
    private final ExhibitorBooth mMiddle = new ExhibitorBooth("Middle", 3, 0, 2, 2);
    private final ExhibitorBooth mThird = new ExhibitorBooth("Third", 6, 0, 2, 2);
    private WayfindingMapFragment mFragment;

    /**
     * Builds the activity from the intent that the activity itself composes, passing a copy of all
     * as the booth list. It then stores the fragment found in root_container for the helpers
     * below.
     */
    private WayfindingActivity start(ExhibitorBooth from, ExhibitorBooth to, ExhibitorBooth... all) {
        WayfindingActivity activity = Robolectric.buildActivity(WayfindingActivity.class, WayfindingActivity.createIntent(
                RuntimeEnvironment.getApplication(), from, to, new ArrayList<>(Arrays.asList(all)), "level1"))
                .setup().get();
        mFragment = (WayfindingMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
        return activity;
    }

    /** Waits until the route task has drawn a line or shown a toast; returns the visible line. */
    private List<LatLng> route() throws Exception {
        // Polls until a visible line exists or a toast has been shown, and returns null on the
        // toast path, as when no route exists. The check reads the latest toast, so a toast shown
        // earlier in the same test would also end the wait.
        TestSupport.waitFor(() -> !visible(mFragment.mGoogleMap.getPolylines(), Polyline::isRemoved).isEmpty()
                || ShadowToast.getTextOfLatestToast() != null);
        List<Polyline> lines = visible(mFragment.mGoogleMap.getPolylines(), Polyline::isRemoved);
        return lines.isEmpty() ? null : lines.get(0).getOptions().getPoints();
    }

    /**
     * Keeps only shapes whose removed flag is false. remove() only sets that flag, so without this
     * filter a redrawn route would be counted twice.
     */
    private static <T> List<T> visible(List<T> shapes, Predicate<T> removed) {
        return shapes.stream().filter(removed.negate()).collect(Collectors.toList());
    }

    private LatLng centre(ExhibitorBooth booth) {
        return mFragment.mMapPositionProvider.fromBoothToLatLng(booth);
    }

    /**
     * A tolerance of 1e-12 allows only rounding differences, since both sides come from the same
     * provider.
     */
    private static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-12);
        assertEquals(expected.longitude, actual.longitude, 1e-12);
    }

    @Test
    public void showsRouteAroundMiddleBoothSwapsAndCancels() throws Exception {
        WayfindingActivity activity = start(mFirst, mThird, mFirst, mMiddle, mThird);
        List<LatLng> route = route();
        GoogleMap map = mFragment.mGoogleMap;
        assertNotNull(mFragment.getChildFragmentManager().findFragmentByTag("MapFragment"));
        assertEquals("First", ((TextView) activity.findViewById(R.id.wayfinding_map_from_booth)).getText().toString());
        assertEquals("Third", ((TextView) activity.findViewById(R.id.wayfinding_map_to_booth)).getText().toString());
        // The route must start and end exactly at the booth centres.
        assertAt(centre(mFirst), route.get(0));
        assertAt(centre(mThird), route.get(route.size() - 1));
        // Middle gets the fragment's provider before its corners are read, so the corners are in
        // the same coordinates as the route.
        mMiddle.setMapPositionProvider(mFragment.mMapPositionProvider);
        LatLng sw = mMiddle.getSouthWestLatLng();
        LatLng ne = mMiddle.getNorthEastLatLng();
        // No route point may lie strictly inside Middle. The strict comparisons let points sit on
        // its edges.
        for (LatLng point : route) {
            assertFalse(point.latitude > sw.latitude && point.latitude < ne.latitude
                    && point.longitude > sw.longitude && point.longitude < ne.longitude);
        }
        // Markers follow the from and to order: index 0 sits at the start booth and index 1 at the
        // destination.
        List<Marker> markers = visible(map.getMarkers(), Marker::isRemoved);
        assertAt(centre(mFirst), markers.get(0).getOptions().getPosition());
        assertAt(centre(mThird), markers.get(1).getOptions().getPosition());
        List<Polygon> polygons = visible(map.getPolygons(), Polygon::isRemoved);
        assertEquals(activity.getResources().getColor(R.color.wayfinding_start_booth_color),
                polygons.get(0).getOptions().getStrokeColor());
        assertEquals(2, polygons.size());
        // The last camera move must reach below zero on both axes and past Third's north-east
        // longitude and Middle's north-east latitude, so the framed area covers the booths with a
        // margin.
        LatLngBounds bounds = map.getLastCameraUpdate().getBounds();
        mThird.setMapPositionProvider(mFragment.mMapPositionProvider);
        assertTrue(bounds.southwest.longitude < 0 && bounds.southwest.latitude < 0
                && bounds.northeast.longitude > mThird.getNorthEastLatLng().longitude
                && bounds.northeast.latitude > ne.latitude);

        // Swapping redraws the route, so route() waits again. Exactly one visible line must then
        // remain, which means the old line has to be removed rather than left beside the new one.
        activity.findViewById(R.id.wayfinding_map_swap_destinations_button).performClick();
        route = route();
        assertEquals("Third", ((TextView) activity.findViewById(R.id.wayfinding_map_from_booth)).getText().toString());
        assertAt(centre(mThird), route.get(0));
        assertAt(centre(mFirst), route.get(route.size() - 1));
        assertAt(centre(mThird), visible(map.getMarkers(), Marker::isRemoved).get(0).getOptions().getPosition());
        assertEquals(1, visible(map.getPolylines(), Polyline::isRemoved).size());

        // Cancel finishes the activity.
        activity.findViewById(R.id.wayfinding_map_cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void walledInBoothShowsNoRouteFound() throws Exception {
        // Target is boxed in by the four booths W, E, S and N, so no path exists. route() returns
        // null once the toast appears, and that toast must carry the no-route string.
        ExhibitorBooth target = new ExhibitorBooth("Target", 4, 4, 2, 2);
        start(mFirst, target, mFirst, target, new ExhibitorBooth("W", 2, 2, 2, 6),
                new ExhibitorBooth("E", 6, 2, 2, 6), new ExhibitorBooth("S", 4, 2, 2, 2),
                new ExhibitorBooth("N", 4, 6, 2, 2));
        assertNull(route());
        assertEquals(mFragment.getString(R.string.no_route_found), ShadowToast.getTextOfLatestToast());
    }

    /** A tall wall reaching far south: the shortest way goes over its north end. */
    @Test
    public void takesTheShorterSideOfAWall() {
        ExhibitorBooth to = new ExhibitorBooth("To", 8, 0, 2, 2);
        // Runs the path finder directly, with no activity, over a start booth, a wall and a
        // destination.
        List<Wayfinder.Coordinate> path = new WayfinderDijkstraImpl().findPath(mFirst, to,
                Arrays.asList(mFirst, new ExhibitorBooth("Wall", 4, -6, 2, 10), to));
        // Sums the straight segment lengths. For example, segments from (0,0) to (3,4) and then to
        // (3,10) give 5 + 6 = 11, which is checked against the bound of 14.
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += Math.hypot(path.get(i).getX() - path.get(i - 1).getX(), path.get(i).getY() - path.get(i - 1).getY());
        }
        assertTrue("length " + length, length < 14);
    }
}
