/*
 * Tests MainActivity under Robolectric against a TestServer that accepts registerDevice and
 * returns car 7 from findDevice. Each test sets its own listCarStop answer. Stops are written
 * through StopService and the daily schedule is written straight into preferences. Screen updates
 * are then triggered by posting BaseEvent types through EventBusUtils and idling the main looper,
 * and the displayed text is read back. Each test destroys its controller at the end.
 */
package one.widebox.umbus.activity;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import one.widebox.umbus.R;
import one.widebox.umbus.TestServer;
import one.widebox.umbus.dtos.CarStopResponseDto;
import one.widebox.umbus.entities.BaseEvent;
import one.widebox.umbus.services.DeviceProfileService;
import one.widebox.umbus.services.StopService;
import one.widebox.umbus.services.TimerDeviceCarService;
import one.widebox.umbus.services.TimerLocationService;
import one.widebox.umbus.utils.EventBusUtils;
import one.widebox.umbus.utils.JsonHelper;
import one.widebox.umbus.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One server for the class; request bodies build up across the tests in it.
     */
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer().start();
        server.answers.put("registerDevice", "{\"code\":0}");
        // The car number and id in this answer are what the header assertions expect; the title's
        // 7 matches carId.
        server.answers.put("findDevice", "{\"code\":0,\"data\":{\"carId\":7,\"carNo\":\"MX-00-07\",\"routeId\":3,\"status\":\"ENABLED\"}}");
    }

    @Test
    public void mainScreenShowsTheCarRetriesTheStopListThreeTimesAndOpensSettings() {
        final Application app = RuntimeEnvironment.getApplication();
        // "{" is not valid JSON, so every stop-list fetch fails. The test expects the first
        // attempt plus three retries, then the network-error toast.
        server.answers.put("listCarStop", "{");
        // The header assertions run right after setup, so the profile stored by the application's
        // startup calls must exist first; this waits for it for up to 10 seconds.
        TestServer.waitUntil(() -> new DeviceProfileService(app).find() != null, 10000);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("MX-00-07", text(main, R.id.tv_carNo));
        assertEquals("校巴 7", text(main, R.id.tvTitle));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // getNextStartedService pops started services in order, so TimerLocationService must be
        // started before TimerDeviceCarService.
        assertEquals(TimerLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(TimerDeviceCarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        String networkError = app.getString(R.string.general_network_errors);
        TestServer.waitUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Four bodies means 1 initial request plus 3 retries before the toast.
        assertEquals(4, server.bodies("listCarStop").size());

        main.findViewById(R.id.multifunctionalImage).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The back key is reported as not handled, and the main screen must stay open.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        controller.destroy();
    }

    @Test
    public void startOfWorkShowsTheRouteAndTheShiftRowStoresTheChosenShift() {
        // The answer is the JSON literal null. The assertions below expect the stops written by
        // storeStops to be the ones shown afterwards.
        server.answers.put("listCarStop", "null");
        storeStops();
        // Departures at -120, -60 and +60 minutes. N3, the first shift not yet past, must appear
        // as the current shift.
        storeSchedule(-120, -60, 60);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // Start of work must swap the start-work panel for the route panel and show S01 (seq 1) as
        // current and S02 as next.
        post("Main_Update_Start_Work_Yes");
        assertEquals(View.VISIBLE, main.findViewById(R.id.line_route).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.line_start_work).getVisibility());
        assertEquals("準備發車", text(main, R.id.tv_leaveStop));
        assertEquals("S01", text(main, R.id.tv_currentStop));
        assertEquals("下一站：S02", text(main, R.id.tv_goToStop));
        assertEquals("N3", text(main, R.id.tv_shift));

        main.findViewById(R.id.btn_sle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals(3, items.getAdapter().getCount());
        // Three shifts are listed, with position 2 (N3, the current one) pre-checked.
        assertEquals(2, items.getCheckedItemPosition());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idle(10);
        // Choosing position 0 and confirming must store N1 under DriveStatus/shiftStr and show it
        // on the screen.
        assertEquals("N1", PreferencesUtils.getString(main, "DriveStatus", "shiftStr", null));
        assertEquals("N1", text(main, R.id.tv_shift));
        assertFalse(dialog.isShowing());

        StopService stopService = new StopService(RuntimeEnvironment.getApplication());
        // The one-argument saveOrUpdate adds S03 without removing S01 and S02, as StorageTest
        // shows for that form.
        stopService.saveOrUpdate(JsonHelper.fromJson("[{\"stopId\":13,\"seq\":3,\"code\":\"S03\"}]", CarStopResponseDto[].class));
        stopService.close();
        BaseEvent arrival = new BaseEvent();
        arrival.type = "Main_Update_Rectangle_In";
        // With this event, the screen must move to S03, the stop with the highest seq, and show
        // the terminal-station text.
        arrival.object = 2;
        EventBusUtils.post(arrival);
        TestServer.idle(10);
        assertEquals("到達終點站", text(main, R.id.tv_leaveStop));
        assertEquals("S03", text(main, R.id.tv_currentStop));
        controller.destroy();
    }

    @Test
    public void currentShiftIsTheFirstBeforeAllDeparturesAndTheLastAfterThem() {
        server.answers.put("listCarStop", "null");
        storeStops();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // The schedule is written after the screen is built, and each Start_Work_Yes post must
        // read it again. With all departures ahead the first shift is current; with all behind
        // (next case) the last shift is current.
        storeSchedule(60, 120, 180);
        post("Main_Update_Start_Work_Yes");
        assertEquals("N1", text(main, R.id.tv_shift));

        storeSchedule(-180, -120, -60);
        post("Main_Update_Start_Work_Yes");
        assertEquals("N3", text(main, R.id.tv_shift));
        controller.destroy();
    }

    private static void post(String type) {
        BaseEvent event = new BaseEvent();
        event.type = type;
        EventBusUtils.post(event);
        // Lets the subscriber's main-looper work run before the caller asserts on the views.
        TestServer.idle(10);
    }

    private static void storeStops() {
        StopService stopService = new StopService(RuntimeEnvironment.getApplication());
        // The null handler means no result message is sent for this batch.
        stopService.saveOrUpdate(JsonHelper.fromJson("[{\"stopId\":11,\"seq\":1,\"code\":\"S01\",\"latitude\":\"22.19\",\"longitude\":\"113.54\",\"radius\":50},"
                + "{\"stopId\":12,\"seq\":2,\"code\":\"S02\",\"latitude\":\"22.18\",\"longitude\":\"113.53\",\"radius\":50}]", CarStopResponseDto[].class), null);
        stopService.close();
    }

    /** Stores shifts N1, N2, ... departing the given minutes from now. */
    private static void storeSchedule(int... minutesFromNow) {
        // This pattern matches the time strings used in the server's schedule answers. Locale.US
        // keeps the digits and format stable on any default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder json = new StringBuilder("{\"dailyScheduleResponseDtos\":[");
        for (int i = 0; i < minutesFromNow.length; i++) {
            // The long literal forces long arithmetic for minutes times 60000. For example, -120
            // gives a time two hours before now.
            Date time = new Date(System.currentTimeMillis() + minutesFromNow[i] * 60000L);
            // A comma goes before every entry except the first. For example, storeSchedule(60,
            // 120) gives [{"no":"N1",...},{"no":"N2",...}].
            json.append(i == 0 ? "" : ",").append("{\"no\":\"N").append(i + 1).append("\",\"time\":\"").append(format.format(time)).append("\"}");
        }
        // The preferences file and the key are both named listDailyScheduleDtos, the same place
        // MyApplicationTest finds the schedule the application fetched.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "listDailyScheduleDtos", "listDailyScheduleDtos", json.append("]}").toString());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
