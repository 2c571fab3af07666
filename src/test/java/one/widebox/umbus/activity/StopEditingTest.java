/*
 * Tests the stop list in SettingActivity and adding or editing a stop in StopActivity, against a
 * TestServer that answers listCarStop with three stops. Editing goes from a list row's edit button
 * to a StopActivity built from the intent that button starts, and the test checks the fields it
 * shows. The submit tests change the submitStopLocation answer for each case. They then wait for
 * the toast the reply produces and read the posted bodies back from the server. Validation runs in
 * a fixed order and must stop before any request is made.
 */
package one.widebox.umbus.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import one.widebox.umbus.R;
import one.widebox.umbus.TestServer;
import one.widebox.umbus.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopEditingTest {
    /**
     * SCHOOL has seq 0. S01 has a 50 radius and S02 has radius 0 and four corners, where each x is
     * a longitude value and each y a latitude value.
     */
    private static final String STOPS = "{\"code\":0,\"data\":{\"lastUpdateTime\":\"2026-12-01 08:00:00\",\"carStopResponseDtos\":["
            + "{\"stopId\":1,\"seq\":0,\"code\":\"SCHOOL\",\"name\":\"學校\",\"latitude\":\"22.1995\",\"longitude\":\"113.544\",\"radius\":0},"
            + "{\"stopId\":11,\"seq\":1,\"code\":\"S01\",\"name\":\"正門\",\"latitude\":\"22.195\",\"longitude\":\"113.544\",\"radius\":50},"
            + "{\"stopId\":12,\"seq\":2,\"code\":\"S02\",\"name\":\"新馬路\",\"latitude\":\"22.19\",\"longitude\":\"113.54\",\"radius\":0,"
            + "\"x1\":\"113.5395\",\"y1\":\"22.1905\",\"x2\":\"113.5405\",\"y2\":\"22.1905\",\"x3\":\"113.5405\",\"y3\":\"22.1895\",\"x4\":\"113.5395\",\"y4\":\"22.1895\"}]}}";
    /**
     * Shared across tests, so body counts are compared against a baseline or the last body is
     * used.
     */
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer().start();
        server.answers.put("listCarStop", STOPS);
    }

    @Test
    public void settingsListEveryStopFromTheDefaultTimeAndEditOpensTheStoredStop() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored time equals the one in the answer, yet the first request must still carry the
        // 2015 default, so the settings list always asks for every stop.
        PreferencesUtils.putString(app, "lastUpdateTimes", "lastUpdateTime", "2026-12-01 08:00:00");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("設置", text(settings, R.id.tvTitle));
        RecyclerView recyclerView = settings.findViewById(R.id.recyclerView);
        TestServer.waitUntil(() -> recyclerView.getAdapter().getItemCount() == 3, 10000);
        assertEquals("{\"lastUpdateTime\":\"2015-01-01 00:00:00\"}", server.bodies("listCarStop").get(0));

        // A RecyclerView under Robolectric has no child rows until it is measured and laid out, so
        // getChildAt would return null.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        assertEquals("SCHOOL", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.tv_code)).getText().toString());
        // The third row is S02, since SCHOOL (seq 0) comes first; its edit button must start
        // StopActivity, and that intent is used to build the edit screen.
        recyclerView.getChildAt(2).findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), edit.getComponent().getClassName());

        StopActivity stop = Robolectric.buildActivity(StopActivity.class, edit).setup().get();
        assertEquals("編輯", text(stop, R.id.tvTitle));
        assertEquals("S02", text(stop, R.id.etv_code));
        assertEquals("新馬路", text(stop, R.id.etv_name));
        assertEquals("2", text(stop, R.id.tv_seq));
        // Corner 3 of S02 must show y3 22.1895 and x3 113.5405 from the stored row.
        assertEquals("22.1895", text(stop, R.id.tv_y3));
        assertEquals("113.5405", text(stop, R.id.tv_x3));
    }

    @Test
    public void addingAStopStartsEmptyTakesTheGpsFixAndClosesOnSuccess() {
        server.answers.put("submitStopLocation", "{\"code\":0}");
        StopActivity stop = Robolectric.buildActivity(StopActivity.class).setup().get();
        assertEquals("增加", text(stop, R.id.tvTitle));
        // The four fields are joined so that one assertion proves all of them are empty on a new
        // stop.
        assertEquals("", text(stop, R.id.etv_name) + text(stop, R.id.tv_seq) + text(stop, R.id.geoLatitude) + text(stop, R.id.tv_x1));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.18);
        fix.setLongitude(113.55);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) stop.getSystemService(Context.LOCATION_SERVICE);
        // The simulated GPS fix becomes the last known location. getLocation copies it into
        // latitude and longitude, and getXY4 copies it into corner 4 (y4 latitude, x4 longitude).
        shadowOf(locationManager).simulateLocation(fix);
        stop.findViewById(R.id.getLocation).performClick();
        stop.findViewById(R.id.getXY4).performClick();
        assertEquals("22.18", text(stop, R.id.geoLatitude));
        assertEquals("113.55", text(stop, R.id.geoLongitude));
        assertEquals("22.18", text(stop, R.id.tv_y4));
        assertEquals("113.55", text(stop, R.id.tv_x4));

        ((TextView) stop.findViewById(R.id.etv_code)).setText(" S09 ");
        ((TextView) stop.findViewById(R.id.etv_radius)).setText("40");
        // Called directly with a null view. The expected body shows the code trimmed from " S09 "
        // to "S09", the empty name sent as "", the radius as a string, and unset corners as "".
        stop.onSubmitStop(null);
        // The screen must finish only after the success toast shows.
        TestServer.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(stop.isFinishing());
        assertEquals("{\"stopCode\":\"S09\",\"stopName\":\"\",\"stopRadius\":\"40\",\"latitude\":\"22.18\",\"longitude\":\"113.55\","
                        + "\"x1\":\"\",\"y1\":\"\",\"x2\":\"\",\"y2\":\"\",\"x3\":\"\",\"y3\":\"\",\"x4\":\"113.55\",\"y4\":\"22.18\"}",
                last(server.bodies("submitStopLocation")));
    }

    @Test
    public void submitChecksCodeLatitudeLongitudeAndTheNetworkInTurn() {
        // Baseline for the check that none of the failing submits below reaches the server.
        int sent = server.bodies("submitStopLocation").size();
        StopActivity stop = Robolectric.buildActivity(StopActivity.class).setup().get();
        stop.onSubmitStop(null);
        // The toast is read without idling, so each check runs synchronously inside onSubmitStop.
        assertEquals(stop.getString(R.string.geo_name_required), ShadowToast.getTextOfLatestToast());
        ((TextView) stop.findViewById(R.id.etv_code)).setText("S09");
        stop.onSubmitStop(null);
        assertEquals(stop.getString(R.string.latitude_required), ShadowToast.getTextOfLatestToast());
        ((TextView) stop.findViewById(R.id.geoLatitude)).setText("22.18");
        stop.onSubmitStop(null);
        assertEquals(stop.getString(R.string.longitude_required), ShadowToast.getTextOfLatestToast());
        ((TextView) stop.findViewById(R.id.geoLongitude)).setText("113.55");
        ConnectivityManager connectivity = (ConnectivityManager) stop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the last check fails even though every field is filled.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        stop.onSubmitStop(null);
        assertEquals(stop.getString(R.string.general_network_errors), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.bodies("submitStopLocation").size());
    }

    @Test
    public void aRepeatedCodeAndOtherAnswersToastAndKeepTheScreenOpen() {
        StopActivity stop = Robolectric.buildActivity(StopActivity.class).setup().get();
        ((TextView) stop.findViewById(R.id.etv_code)).setText("S09");
        ((TextView) stop.findViewById(R.id.geoLatitude)).setText("22.18");
        ((TextView) stop.findViewById(R.id.geoLongitude)).setText("113.55");
        // Code 8001 must show the app_8001 string, and code 6001 the generic retry text; neither
        // closes the screen.
        server.answers.put("submitStopLocation", "{\"code\":8001}");
        stop.onSubmitStop(null);
        String repeat = stop.getString(R.string.app_8001);
        TestServer.waitUntil(() -> repeat.equals(ShadowToast.getTextOfLatestToast()), 10000);

        server.answers.put("submitStopLocation", "{\"code\":6001}");
        stop.onSubmitStop(null);
        TestServer.waitUntil(() -> "失敗請稍後重試".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(stop.isFinishing());

        // The previous toast already has the retry text, so without this reset the wait below
        // would pass at once.
        ShadowToast.reset();
        // A body that is not JSON must also end in the retry toast.
        server.answers.put("submitStopLocation", "<html>");
        stop.onSubmitStop(null);
        TestServer.waitUntil(() -> "失敗請稍後重試".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static String last(java.util.List<String> bodies) {
        return bodies.get(bodies.size() - 1);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
