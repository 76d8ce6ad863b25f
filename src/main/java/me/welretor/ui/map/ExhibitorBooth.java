package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.Serializable;

/**
 * A booth with the name of its item and its rectangle on the booth plane. x/y is the south-west
 * corner. The corner positions need a provider set by setMapPositionProvider.
 */
public class ExhibitorBooth implements Serializable {
    private final String mItemName;
    private final double mX;
    private final double mY;
    private final double mWidth;
    private final double mHeight;
    private transient MapPositionProvider mMapPositionProvider;

    public ExhibitorBooth(String itemName, double x, double y, double width, double height) {
        mItemName = itemName;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public String getItemName() {
        return mItemName;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getWidth() {
        return mWidth;
    }

    public double getHeight() {
        return mHeight;
    }

    public void setMapPositionProvider(MapPositionProvider mapPositionProvider) {
        mMapPositionProvider = mapPositionProvider;
    }

    public LatLng getSouthWestLatLng() {
        return mMapPositionProvider.fromBoothXYToLatLang(mX, mY);
    }

    public LatLng getNorthEastLatLng() {
        return mMapPositionProvider.fromBoothXYToLatLang(mX + mWidth, mY + mHeight);
    }

    /**
     * Returns the booth outline, drawn and filled in the given colour.
     */
    public PolygonOptions createPolygonFromExhibitorBooth(int color, MapPositionProvider provider) {
        return new PolygonOptions().add(provider.fromBoothXYToLatLang(mX, mY),
                provider.fromBoothXYToLatLang(mX + mWidth, mY),
                provider.fromBoothXYToLatLang(mX + mWidth, mY + mHeight),
                provider.fromBoothXYToLatLang(mX, mY + mHeight)).strokeColor(color).fillColor(color);
    }
}
