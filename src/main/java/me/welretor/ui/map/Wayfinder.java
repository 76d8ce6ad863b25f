package me.welretor.ui.map;

import java.util.List;

/**
 * Finds a walking route between two booths around the other booths.
 */
public interface Wayfinder {

    /**
     * Returns the route as booth-plane points from the "from" booth to the "to" booth, or null
     * when there is none.
     */
    List<Coordinate> findPath(ExhibitorBooth from, ExhibitorBooth to, List<ExhibitorBooth> allBooths);

    class Coordinate {
        private final double mX;
        private final double mY;

        public Coordinate(double x, double y) {
            mX = x;
            mY = y;
        }

        public double getX() {
            return mX;
        }

        public double getY() {
            return mY;
        }
    }
}
