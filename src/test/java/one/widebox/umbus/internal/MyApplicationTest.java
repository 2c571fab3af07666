/*
 * Tests the application's startup calls and the timing of StartAppService under Robolectric. The
 * class's TestServer refuses registerDevice with a non-zero code, returns car 7 from findDevice,
 * and returns one shift, A1, from listDailySchedule. The first test waits until the profile and
 * schedule have been stored, then checks the bodies posted and the preference defaults. The second
 * test drives the service with simulated main-looper time only.
 */
package one.widebox.umbus.internal;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import one.widebox.umbus.TestServer;
import one.widebox.umbus.activity.MainActivity;
import one.widebox.umbus.entities.DeviceProfile;
import one.widebox.umbus.services.DeviceProfileService;
import one.widebox.umbus.services.StartAppService;
import one.widebox.umbus.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer().start();
        // Even with this non-zero code, the profile and schedule must still be fetched and stored.
        server.answers.put("registerDevice", "{\"code\":7001}");
        server.answers.put("findDevice", "{\"code\":0,\"data\":{\"carId\":7,\"carNo\":\"MX-00-07\",\"routeId\":3,\"status\":\"ENABLED\"}}");
        server.answers.put("listDailySchedule", "{\"code\":0,\"data\":{\"dailyScheduleResponseDtos\":[{\"no\":\"A1\",\"time\":\"2026-01-01 07:00:00\"}]}}");
    }

    @Test
    public void startRegistersTheDeviceAndStoresItsProfileAndSchedule() {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The "default" fallback tells an unset schedule apart from a stored one; the wait lasts
        // at most 10 seconds.
        TestServer.waitUntil(() -> profile(app) != null
                && !"default".equals(PreferencesUtils.getString(app, "listDailyScheduleDtos", "listDailyScheduleDtos", "default")), 10000);

        // The register body must carry only versionCode, as the string "1".
        assertEquals("{\"versionCode\":\"1\"}", server.bodies("registerDevice").get(0));
        assertEquals("MX-00-07", profile(app).getCarNo());
        assertEquals("ENABLED", profile(app).getStatus());
        assertTrue(PreferencesUtils.getString(app, "listDailyScheduleDtos", "listDailyScheduleDtos", "").contains("A1"));
        assertEquals(ApplicationConstants.DEFAULT_LAST_UPDATE_TIME, PreferencesUtils.getString(app, "lastUpdateTimes", "lastUpdateTime", null));
        // Startup must also reset the last update time to the default constant and set isStartWork
        // to "OUT".
        assertEquals("OUT", PreferencesUtils.getString(app, "isStartWork", "isStartWork", null));
    }

    @Test
    public void startAppServiceOpensTheLaunchScreenAfterTwoSecondsAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<StartAppService> controller = Robolectric.buildService(StartAppService.class).create();
        controller.startCommand(0, 1);
        // idleFor advances simulated time without sleeping. At 1.9 s nothing is started yet; 0.2 s
        // more brings the total to 2.1 s, past the two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // After starting MainActivity the service must have stopped itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Opens a new service for each read and closes it afterwards.
     */
    private static DeviceProfile profile(Application app) {
        DeviceProfileService service = new DeviceProfileService(app);
        DeviceProfile profile = service.find();
        service.close();
        return profile;
    }
}
