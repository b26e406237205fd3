package com.symerex.client.connect.core.util;

/**
 * Defines a polygon with X, Y coordinate arrays to represent the points of the polygon.
 */
public class Polygon {

    // X, Y polygon coordinates.
    private double[] polyX, polyY;
    // Total number of sides to the polygon.
    private int polySides;

    /**
     * The arrays are kept as given, not copied. contains reads polySides entries from each, so
     * both must hold at least that many.
     */
    public Polygon(double polyX[], double polyY[], int polySides) {
        this.polyX = polyX;
        this.polyY = polyY;
        this.polySides = polySides;
    }

    /**
     * Checks to see if the x,y coordinate is within the polygon.
     */
    public boolean contains(double x, double y) {

        boolean oddTransitions = false;
        // j trails i, starting at the last vertex, so every edge including the closing one is
        // tested.
        for (int i = 0, j = polySides -1; i < polySides; j = i++) {
            // Half-open test on y: a vertex lying exactly on the ray counts for one edge only. It
            // also makes sure the division never sees equal y values.
            if ((polyY[i] < y && polyY[j] >= y)
                    || (polyY[j] < y && polyY[i] >= y)) {
                // x where the edge crosses the horizontal line at y. For (0,0)-(2,2) at y=1 this
                // gives 1; a crossing left of x flips the parity.
                if ((polyX[i] + (y - polyY[i]) /
                        (polyY[j] - polyY[i]) * (polyX[j] - polyX[i])) < x) {
                    oddTransitions = !oddTransitions;
                }
            }
        }
        return oddTransitions;
    }
}
