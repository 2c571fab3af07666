/*
 * Provides location helpers. Two methods keep a single static GPS listener whose latest fix
 * getBestLocation compares with the providers' last known fixes. isInPolygon tests a point against
 * a polygon given as a corner string, and isInCircle tests it against a circle of a radius in
 * metres. initGpsListener must run before the listener's fix can count. unRegisterListener stops
 * updates and forgets that fix, after which getBestLocation falls back to the providers' last
 * known locations alone.
 */
package one.widebox.umbus.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Map;

public class LocationUtils {
    /**
     * The Earth's mean radius in metres, so isInCircle's distance and radius are both in metres.
     */
    private static final double EARTH_RADIUS = 6371000;
    /**
     * Shared by every caller, so initGpsListener and unRegisterListener act on the same
     * registration.
     */
    private static LocationListener listener;
    /**
     * volatile because the listener writes it on the looper thread while getBestLocation may read
     * it from another thread.
     */
    private static volatile Location lastLocation;

    /**
     * Listens for GPS fixes on the calling thread's looper; getBestLocation hands them out.
     */
    public static void initGpsListener(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The existing listener is reused when it is already set, so a repeated call registers the
        // same object rather than a second one.
        if (listener == null) {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
        }
        try {
            // Asks for a fix at most every 1000 ms, with no minimum distance, so a fix arrives
            // even when the car stands still.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
        } catch (SecurityException e) {
            // Without location permission there are no updates, but the listener object stays set.
            LogUtils.e("LocationUtils initGpsListener 沒有定位權限");
        }
    }

    public static void unRegisterListener(Context context) {
        if (listener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(listener);
            // Cleared so that the next initGpsListener builds and registers a fresh listener.
            listener = null;
            // Dropped so that getBestLocation does not return a fix from before the stop.
            lastLocation = null;
        }
    }

    /**
     * The newest of the listener's fix and the providers' last known locations; null when there
     * is none.
     */
    public static Location getBestLocation(Context context) {
        // Starts from the listener's fix, which may be null.
        Location best = lastLocation;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix by time wins. For example, if the listener's fix has time 1000,
                // the GPS provider's has 1500 and the network provider's has 1200, the GPS fix is
                // returned.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtils.e("LocationUtils getBestLocation " + provider + " " + e.getMessage());
            }
        }
        return best;
    }

    /**
     * point holds "X" (longitude) and "Y" (latitude); corners is "Y_X,Y_X,...". A ray cast from the
     * point counts the polygon's edges that it crosses. A corner that is not a number makes no
     * area.
     */
    public static boolean isInPolygon(Map<String, String> point, String corners) {
        try {
            double x = Double.parseDouble(point.get("X"));
            double y = Double.parseDouble(point.get("Y"));
            // For example, "0_0,0_1,1_1,1_0" gives ys [0,0,1,1] and xs [0,1,1,0], a unit square.
            String[] pairs = corners.split(",");
            double[] xs = new double[pairs.length];
            double[] ys = new double[pairs.length];
            for (int i = 0; i < pairs.length; i++) {
                String[] yx = pairs[i].split("_");
                ys[i] = Double.parseDouble(yx[0]);
                xs[i] = Double.parseDouble(yx[1]);
            }
            boolean inside = false;
            // j trails i, so each pass tests the edge from corner j to corner i. The first pass
            // tests the closing edge from the last corner back to the first.
            for (int i = 0, j = pairs.length - 1; i < pairs.length; j = i++) {
                // Only edges that cross the point's horizontal line count, and the strict > counts
                // a corner lying on that line once. Since the two ys differ, the division below
                // never divides by zero.
                if ((ys[i] > y) != (ys[j] > y)
                        && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                    inside = !inside;
                }
            }
            return inside;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A corner without "_", or text that is not a number, gives false. An empty corners
            // string also gives false, because its single part cannot be parsed.
            return false;
        }
    }

    /**
     * True when the great-circle distance between the point and the centre is within radius
     * metres.
     */
    public static boolean isInCircle(int radius, double lat, double lon, double centreLat, double centreLon) {
        // The haversine formula, working in radians.
        double dLat = Math.toRadians(centreLat - lat);
        double dLon = Math.toRadians(centreLon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(centreLat))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Converts the central angle to metres. For example, two points 0.001° of latitude apart
        // are about 111 m apart, so a radius of 100 gives false.
        double distance = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Inclusive, so a point exactly on the circle counts as inside.
        return distance <= radius;
    }
}
