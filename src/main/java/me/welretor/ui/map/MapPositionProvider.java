package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Turns booth-plane x/y into map positions: x goes east and y goes north, both linearly.
 */
public class MapPositionProvider {
    private static final double DEGREES_PER_UNIT = 0.00001;

    public LatLng fromBoothXYToLatLang(double x, double y) {
        return new LatLng(y * DEGREES_PER_UNIT, x * DEGREES_PER_UNIT);
    }

    /**
     * Returns the centre of the booth.
     */
    public LatLng fromBoothToLatLng(ExhibitorBooth booth) {
        return fromBoothXYToLatLang(booth.getX() + booth.getWidth() / 2, booth.getY() + booth.getHeight() / 2);
    }
}
