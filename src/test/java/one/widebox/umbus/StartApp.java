/*
 * Runs the whole app under Robolectric as a manual launch and prints what the main screen shows.
 * It sets the device serial and builds a GPS fix from system properties, then starts MainActivity
 * and grants any permissions it asks for. Next it delivers the fix and runs each service the app
 * started, including any started by those services. It then lets real time and the main looper
 * advance together for a set number of seconds. Finally it prints the screen's key texts and saves
 * a PNG of the window to target/main-screen.png.
 */
package one.widebox.umbus;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import one.widebox.umbus.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's application, then
 * the launcher screen; the device grants what the screen asks for, has a GPS fix and runs the
 * services that the app starts. Not a test: run it with -Dtest=StartApp (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -Dumbus.device sets the serial the app reads as its device id; the default is UMBUS0001.
        ShadowBuild.setSerial(System.getProperty("umbus.device", "UMBUS0001"));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // -Dumbus.lat and -Dumbus.lon set the fix; a value that is not a number throws
        // NumberFormatException before the app starts.
        fix.setLatitude(Double.parseDouble(System.getProperty("umbus.lat", "22.1992")));
        fix.setLongitude(Double.parseDouble(System.getProperty("umbus.lon", "113.5443")));
        // Stamped with the current time so it counts as the newest fix when
        // LocationUtils.getBestLocation compares times.
        fix.setTime(System.currentTimeMillis());

        // setup drives the activity through create, start, resume and becoming visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // null when the screen asked for no permissions, so no result is sent.
        if (request != null) {
            // Permissions are granted on the shadow before the callback runs, so checks made
            // inside onRequestPermissionsResult see them granted.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Sent after the permission grant, so a listener registered in the permission callback
        // receives it, and it also becomes the provider's last known location.
        shadowOf(locationManager).simulateLocation(fix);

        Intent intent;
        // Robolectric only records startService calls, so this loop creates and starts each
        // recorded service. Services started from within those are picked up on later passes.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // startCommand passes flags 0 and startId 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }

        // -Dumbus.seconds sets how long the app runs; the default is 20.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("umbus.seconds", 20L);
        while (System.currentTimeMillis() < end) {
            // The real sleep gives background threads time to work. idleFor then runs the
            // main-looper tasks due in the same 100 ms, so delayed posts and timers fire in step
            // with real time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("title:        " + text(main, R.id.tvTitle));
        System.out.println("car number:   " + text(main, R.id.tv_carNo));
        // The screen shows either the route row or the start-work row, and this reports which one
        // is visible.
        boolean route = main.findViewById(R.id.line_route).getVisibility() == View.VISIBLE;
        System.out.println("row shown:    " + (route ? "route (line_route)" : "start work (line_start_work)"));
        System.out.println("leave stop:   " + text(main, R.id.tv_leaveStop));
        System.out.println("current stop: " + text(main, R.id.tv_currentStop));
        System.out.println("next stop:    " + text(main, R.id.tv_goToStop));
        System.out.println("shift:        " + text(main, R.id.tv_shift));

        View root = main.getWindow().getDecorView();
        // Bitmap.createBitmap throws IllegalArgumentException on a width or height of 0, so the
        // window must have been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:       target/main-screen.png");
    }

    private static String text(MainActivity main, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView, and
        // NullPointerException if it is not in the layout.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
