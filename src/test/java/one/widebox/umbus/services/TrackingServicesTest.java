/*
 * Drives both timer services and the main activity through a simulated bus day against a local
 * TestServer. Stops are first stored through StopService, and fake GPS fixes are pushed through
 * Robolectric's LocationManager shadow. Each phase moves the device and then waits on a condition:
 * the stored isStartWork flag, a recorded request body or an empty local queue. It then idles
 * briefly and checks the screen or the JSON the server received. The second test changes the
 * stored stop list while the services run, then counts threads to show that both services' worker
 * threads end on destroy.
 */
package one.widebox.umbus.services;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import one.widebox.umbus.R;
import one.widebox.umbus.TestServer;
import one.widebox.umbus.activity.MainActivity;
import one.widebox.umbus.dtos.CarStopResponseDto;
import one.widebox.umbus.utils.JsonHelper;
import one.widebox.umbus.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both tracking services with the main screen: the bus enters the school area (start of work), a
 * stop, leaves it, and leaves the school area (end of work). The services pause 10 s and 3 s a
 * pass, so this runs for about half a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServicesTest {
    /**
     * Shared by both tests and started once, so its canned answers and the request bodies read
     * through bodies(api) carry over from one test to the next.
     */
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer().start();
        // A literal null body, which the client test shows leaves the stored stops as they are, so
        // the stops each test saves are not replaced by a refresh.
        server.answers.put("listCarStop", "null");
        server.answers.put("submitGeoLocation", "{\"code\":0}");
        server.answers.put("submitAllGeoLocation", "{\"code\":0}");
    }

    @Test
    public void servicesFollowTheBusThroughWorkAndItsStops() {
        Application app = RuntimeEnvironment.getApplication();
        StopService stopService = new StopService(app);
        // SCHOOL (seq 0) and S02 are rectangles given by four corners with radius 0, and S01 is a
        // 50 m circle; the null second argument is passed as is.
        stopService.saveOrUpdate(JsonHelper.fromJson("["
                + "{\"stopId\":1,\"seq\":0,\"code\":\"SCHOOL\",\"radius\":0,\"x1\":\"113.5430\",\"y1\":\"22.2005\",\"x2\":\"113.5450\",\"y2\":\"22.2005\","
                + "\"x3\":\"113.5450\",\"y3\":\"22.1985\",\"x4\":\"113.5430\",\"y4\":\"22.1985\"},"
                + "{\"stopId\":11,\"seq\":1,\"code\":\"S01\",\"latitude\":\"22.1950\",\"longitude\":\"113.5440\",\"radius\":50},"
                + "{\"stopId\":12,\"seq\":2,\"code\":\"S02\",\"radius\":0,\"x1\":\"113.5395\",\"y1\":\"22.1905\",\"x2\":\"113.5405\",\"y2\":\"22.1905\","
                + "\"x3\":\"113.5405\",\"y3\":\"22.1895\",\"x4\":\"113.5395\",\"y4\":\"22.1895\"}]", CarStopResponseDto[].class), null);
        // Closed before the services start; each helper below opens and closes its own instance.
        stopService.close();
        // Granted before the activity and services are created, so their permission checks pass
        // from their first pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Inside the SCHOOL rectangle (22.1985..22.2005 N, 113.5430..113.5450 E) but outside S01:
        // 22.1995 vs 22.1950 is 0.0045° of latitude, about 500 m, far beyond its 50 m radius.
        moveTo(22.1995, 113.5440);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Services are only created, not started; create() is enough for them to begin their timed
        // passes here.
        ServiceController<TimerLocationService> location = Robolectric.buildService(TimerLocationService.class).create();
        ServiceController<TimerDeviceCarService> tracking = Robolectric.buildService(TimerDeviceCarService.class).create();

        // Up to 15 s, because a pass of the services may sleep 10 s before it sees the fix inside
        // SCHOOL and stores IN.
        TestServer.waitUntil(() -> "IN".equals(isStartWork()), 15000);
        // A short idle lets the UI updates posted to the main looper run before the views are
        // read.
        TestServer.idle(10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.line_route).getVisibility());
        // With work started, the stop after SCHOOL in seq order is shown as the current one.
        assertEquals("S01", text(main, R.id.tv_currentStop));

        // Exactly S01's centre, so the distance is 0 m, well inside its 50 m radius.
        moveTo(22.1950, 113.5440);
        TestServer.waitUntil(() -> server.bodies("submitGeoLocation").toString().contains("\"IN\""), 10000);
        TestServer.idle(10);
        // The submission carries the stop's id and code, then the fix coordinates as strings;
        // 22.1950 is written as "22.195" because that is how the double prints.
        assertTrue(server.bodies("submitGeoLocation").toString().contains("{\"stopId\":11,\"stopCode\":\"S01\",\"latitude\":\"22.195\","));
        assertEquals("準備發車", text(main, R.id.tv_leaveStop));
        assertEquals("下一站：S02", text(main, R.id.tv_goToStop));

        // About 2.8 km south-west of S01 and outside both rectangles, so this single fix both
        // leaves S01 and leaves the work area.
        moveTo(22.1700, 113.5200);
        TestServer.waitUntil(() -> server.bodies("submitAllGeoLocation").size() > 0, 10000);
        TestServer.idle(10);
        assertTrue(server.bodies("submitGeoLocation").toString().contains("\"stopId\":11,\"stopCode\":\"S01\",\"latitude\":\"22.17\",\"longitude\":\"113.52\",\"inOrOutOrLocation\":\"OUT\""));
        String sent = server.bodies("submitAllGeoLocation").get(0);
        // The batch upload holds the earlier IN event as well as the new OUT.
        assertTrue(sent, sent.contains("\"IN\"") && sent.contains("\"OUT\""));
        assertEquals("前往", text(main, R.id.tv_leaveStop));
        // Once S01 is left, S02 becomes current, and since no stop follows it the next-stop line
        // is hidden.
        assertEquals("S02", text(main, R.id.tv_currentStop));
        assertEquals(View.GONE, main.findViewById(R.id.tv_goToStop).getVisibility());
        // The stored locations read by unsent() empty out once the batch upload has been answered.
        TestServer.waitUntil(() -> unsent(app).isEmpty(), 5000);

        // The fix stays outside SCHOOL; the flag may need several of the services' pauses to turn
        // OUT, hence the 30 s limit.
        TestServer.waitUntil(() -> "OUT".equals(isStartWork()), 30000);
        TestServer.idle(10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.line_start_work).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.line_route).getVisibility());
        // Destroying both services ends their timer threads, which the second test counts.
        location.destroy();
        tracking.destroy();
        controller.destroy();
    }

    @Test
    public void aStopDroppedFromTheListIsLeftAndBothThreadsEndWithTheirServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Work is preset as started, and this stop list has no SCHOOL area, so the services track
        // stops from their first pass.
        PreferencesUtils.putString(app, "isStartWork", "isStartWork", "IN");
        StopService stopService = new StopService(app);
        stopService.saveOrUpdate(JsonHelper.fromJson("[{\"stopId\":11,\"code\":\"S01\",\"latitude\":\"22.1950\",\"longitude\":\"113.5440\",\"radius\":50},"
                + "{\"stopId\":12,\"code\":\"S02\",\"latitude\":\"22.1900\",\"longitude\":\"113.5400\",\"radius\":50}]", CarStopResponseDto[].class), null);
        // Exactly S02's centre, inside its 50 m circle and about 700 m from S01.
        moveTo(22.1900, 113.5400);
        // Baseline taken before the services are created, so threads left by the other test are
        // not counted against this one.
        long running = TestServer.threadsIn(TimerDeviceCarService.class.getName()) + TestServer.threadsIn(TimerLocationService.class.getName());
        ServiceController<TimerLocationService> location = Robolectric.buildService(TimerLocationService.class).create();
        ServiceController<TimerDeviceCarService> tracking = Robolectric.buildService(TimerDeviceCarService.class).create();
        TestServer.waitUntil(() -> server.bodies("submitGeoLocation").toString().contains("{\"stopId\":12,\"stopCode\":\"S02\",\"latitude\":\"22.19\",\"longitude\":\"113.54\",\"inOrOutOrLocation\":\"IN\""), 10000);

        // S02 is dropped while the device stays at its centre, so any OUT that follows comes from
        // the list change alone.
        stopService.saveOrUpdate(JsonHelper.fromJson("[{\"stopId\":11,\"code\":\"S01\",\"latitude\":\"22.1950\",\"longitude\":\"113.5440\",\"radius\":50}]", CarStopResponseDto[].class), null);
        stopService.close();
        // The OUT carries the same coordinates as the IN, because the position never changed.
        TestServer.waitUntil(() -> server.bodies("submitGeoLocation").toString().contains("\"latitude\":\"22.19\",\"longitude\":\"113.54\",\"inOrOutOrLocation\":\"OUT\""), 10000);

        location.destroy();
        tracking.destroy();
        // Both services' threads must be gone within 2 s of destroy, bringing the count back to
        // the baseline.
        TestServer.waitUntil(() -> TestServer.threadsIn(TimerDeviceCarService.class.getName())
                + TestServer.threadsIn(TimerLocationService.class.getName()) == running, 2000);
    }

    /**
     * Builds a GPS fix stamped with the current time and hands it to the shadow LocationManager,
     * which delivers it to registered listeners and keeps it as the last known location.
     */
    private static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Reads the flag the services store; it is null until they first store one.
     */
    private static String isStartWork() {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "isStartWork", "isStartWork", null);
    }

    /**
     * Opens a CarLocationService, reads its stored list and closes it again so no handle stays
     * open across polls.
     */
    private static List<?> unsent(Application app) {
        CarLocationService service = new CarLocationService(app);
        List<?> list = service.list();
        service.close();
        return list;
    }

    /**
     * Casts the view to TextView, so it is only called with ids of text views.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
