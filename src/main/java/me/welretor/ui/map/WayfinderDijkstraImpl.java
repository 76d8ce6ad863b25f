/*
 * Builds a square grid whose spacing is a quarter of the smallest booth side, marks each grid
 * point walkable or blocked, then runs Dijkstra from the point nearest the start booth's centre to
 * the point nearest the goal booth's centre. A straight step costs 1 and a diagonal costs the
 * square root of two, in grid units. The route is rebuilt backwards through the previous array and
 * returned as booth-plane points, starting at the start point.
 */
package me.welretor.ui.map;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Dijkstra's search over a grid of points laid over all booths plus a margin. A point is
 * walkable when it lies in the "from" or "to" booth or in no booth at all; booth edges count as
 * inside. Steps go to the eight neighbours, but a diagonal may not cut a blocked corner.
 */
public class WayfinderDijkstraImpl implements Wayfinder {
    /**
     * Grid points per side of the smallest booth, so any booth is thicker than one step.
     */
    private static final int STEPS_PER_BOOTH = 4;

    public List<Coordinate> findPath(ExhibitorBooth from, ExhibitorBooth to, List<ExhibitorBooth> allBooths) {
        double step = Double.MAX_VALUE;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (ExhibitorBooth booth : allBooths) {
            // Example: booths of 8×4 and 20×12 give step = min(4/4, 12/4) = 1.
            step = Math.min(step, Math.min(booth.getWidth(), booth.getHeight()) / STEPS_PER_BOOTH);
            minX = Math.min(minX, booth.getX());
            minY = Math.min(minY, booth.getY());
            maxX = Math.max(maxX, booth.getX() + booth.getWidth());
            maxY = Math.max(maxY, booth.getY() + booth.getHeight());
        }
        // The margin leaves a free lane around the outer booths.
        minX -= STEPS_PER_BOOTH * step;
        minY -= STEPS_PER_BOOTH * step;
        // The extra STEPS_PER_BOOTH + 1 extends the grid by the margin's width past the far side,
        // plus one for the end point. Example: minX 0 and maxX 10 with step 1 give minX -4, so
        // cols = ceil(14) + 5 = 19, covering x from -4 to 14.
        int cols = (int) Math.ceil((maxX - minX) / step) + STEPS_PER_BOOTH + 1;
        int rows = (int) Math.ceil((maxY - minY) / step) + STEPS_PER_BOOTH + 1;
        boolean[] walkable = new boolean[cols * rows];
        for (int node = 0; node < walkable.length; node++) {
            walkable[node] = isWalkable(minX + node % cols * step, minY + node / cols * step, from, to, allBooths);
        }
        // Each booth side is at least four steps, so the rounded centre point stays inside its
        // booth, which isWalkable opens for from and to.
        int start = nearestNode(from, minX, minY, step, cols);
        int goal = nearestNode(to, minX, minY, step, cols);

        double[] dist = new double[walkable.length];
        int[] previous = new int[walkable.length];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        dist[start] = 0;
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        queue.add(new double[] { 0, start });
        while (!queue.isEmpty()) {
            double[] head = queue.poll();
            int node = (int) head[1];
            if (node == goal) {
                break;
            }
            // Skips a stale entry left behind after the node was queued again with a shorter
            // distance.
            if (head[0] > dist[node]) {
                continue;
            }
            int col = node % cols;
            int row = node / cols;
            for (int dr = -1; dr <= 1; dr++) {
                for (int dc = -1; dc <= 1; dc++) {
                    int r = row + dr;
                    int c = col + dc;
                    // Skips the node itself, points off the grid and blocked points; a diagonal is
                    // also skipped when either orthogonal point beside it is blocked. For straight
                    // steps, those two extra checks only test the node and the target again.
                    if ((dr == 0 && dc == 0) || r < 0 || c < 0 || r >= rows || c >= cols || !walkable[r * cols + c]
                            || !walkable[row * cols + c] || !walkable[r * cols + col]) {
                        continue;
                    }
                    double d = dist[node] + (dr != 0 && dc != 0 ? Math.sqrt(2) : 1);
                    if (d < dist[r * cols + c]) {
                        dist[r * cols + c] = d;
                        previous[r * cols + c] = node;
                        queue.add(new double[] { d, r * cols + c });
                    }
                }
            }
        }
        if (dist[goal] == Double.POSITIVE_INFINITY) {
            return null;
        }
        LinkedList<Coordinate> path = new LinkedList<>();
        // Follows previous links from goal back to start, adding each point at the front so the
        // list runs from start to goal. When start equals goal, the path is that single point.
        for (int node = goal; ; node = previous[node]) {
            path.addFirst(new Coordinate(minX + node % cols * step, minY + node / cols * step));
            if (node == start) {
                return path;
            }
        }
    }

    private static boolean isWalkable(double x, double y, ExhibitorBooth from, ExhibitorBooth to,
                                      List<ExhibitorBooth> allBooths) {
        if (contains(from, x, y) || contains(to, x, y)) {
            return true;
        }
        for (ExhibitorBooth booth : allBooths) {
            if (contains(booth, x, y)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(ExhibitorBooth booth, double x, double y) {
        return x >= booth.getX() && x <= booth.getX() + booth.getWidth()
                && y >= booth.getY() && y <= booth.getY() + booth.getHeight();
    }

    /**
     * Returns the grid point nearest the booth's centre.
     */
    private static int nearestNode(ExhibitorBooth booth, double minX, double minY, double step, int cols) {
        long col = Math.round((booth.getX() + booth.getWidth() / 2 - minX) / step);
        long row = Math.round((booth.getY() + booth.getHeight() / 2 - minY) / step);
        return (int) (row * cols + col);
    }
}
