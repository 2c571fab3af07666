/*
 * Checks the two geofence tests in LocationUtils. isInPolygon takes a point map (X longitude, Y
 * latitude) and a comma-separated corner string of "lat_lon" pairs. isInCircle takes a radius in
 * metres, a point and a centre. Border points sit 0.00001° either side of the rectangle's edges,
 * or 49 and 51 m from the circle's centre.
 */
package one.widebox.umbus.utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocationUtilsTest {
    /** 22.1985..22.2005 N, 113.5430..113.5450 E, corners as the services join them (3, 4, 1, 2). */
    private static final String AREA = "22.1985_113.5450,22.1985_113.5430,22.2005_113.5430,22.2005_113.5450";
    /**
     * One degree of arc on a sphere of radius 6371000 m: π/180 × 6371000 ≈ 111195 m, so 49 m is
     * about 0.000441°.
     */
    private static final double METRES_PER_DEGREE = Math.PI / 180 * 6371000;

    @Test
    public void polygonHoldsThePointsInsideItsCornersOnly() {
        assertTrue(LocationUtils.isInPolygon(point(22.1995, 113.5440), AREA));
        assertTrue(LocationUtils.isInPolygon(point(22.20049, 113.54499), AREA));
        assertFalse(LocationUtils.isInPolygon(point(22.20051, 113.5440), AREA));
        assertFalse(LocationUtils.isInPolygon(point(22.1995, 113.54501), AREA));
        // Latitude and longitude swapped, which lands far outside, so the X/Y order of the point
        // map matters.
        assertFalse(LocationUtils.isInPolygon(point(113.5440, 22.1995), AREA));
    }

    @Test
    public void circleHoldsThePointsWithinItsRadius() {
        assertTrue(LocationUtils.isInCircle(50, 22.1950, 113.5440, 22.1950, 113.5440));
        assertTrue(LocationUtils.isInCircle(50, 22.1950 + 49 / METRES_PER_DEGREE, 113.5440, 22.1950, 113.5440));
        assertFalse(LocationUtils.isInCircle(50, 22.1950 + 51 / METRES_PER_DEGREE, 113.5440, 22.1950, 113.5440));
        // An eastward degree shrinks by cos(latitude): cos(22.195°) ≈ 0.926, so about 102960 m per
        // degree here.
        double eastDegree = METRES_PER_DEGREE * Math.cos(Math.toRadians(22.1950));
        assertTrue(LocationUtils.isInCircle(50, 22.1950, 113.5440 - 49 / eastDegree, 22.1950, 113.5440));
        assertFalse(LocationUtils.isInCircle(50, 22.1950, 113.5440 - 51 / eastDegree, 22.1950, 113.5440));
    }

    /**
     * X holds the longitude and Y the latitude, stored as the strings String.valueOf gives.
     */
    private static Map<String, String> point(double latitude, double longitude) {
        Map<String, String> point = new HashMap<>();
        point.put("X", String.valueOf(longitude));
        point.put("Y", String.valueOf(latitude));
        return point;
    }
}
