/*
 * Exercises WebServiceClient's static post methods and OkHttpServices against a local TestServer
 * whose canned answers are keyed by API name. Each test first waits for the application's own
 * startup to store an ENABLED device profile. It then changes answers, calls the client and
 * observes stored preferences, the stop count, Handler messages, toasts and recorded requests.
 * Server answers are shared by all tests of the class, so the disabled-device test restores
 * ENABLED before it ends.
 */
package one.widebox.umbus.webservice;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.RecordedRequest;
import one.widebox.umbus.R;
import one.widebox.umbus.TestServer;
import one.widebox.umbus.dtos.CarLocationRequestWrapper;
import one.widebox.umbus.entities.DeviceProfile;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.enums.InOrOutOrLocation;
import one.widebox.umbus.services.DeviceProfileService;
import one.widebox.umbus.services.OkHttpServices;
import one.widebox.umbus.services.StopService;
import one.widebox.umbus.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer().start();
        server.answers.put("registerDevice", "{\"code\":0}");
        // The findDevice answer is stored as the device profile; its status field decides whether
        // the client sends its other calls.
        server.answers.put("findDevice", "{\"code\":0,\"data\":{\"carId\":2,\"carNo\":\"MC-56-78\",\"routeId\":1,\"status\":\"ENABLED\"}}");
        server.answers.put("ping", "pong");
    }

    @Test
    public void aDisabledDeviceOnlyRegistersAndLooksItselfUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until startup has settled: the profile is ENABLED and each registerDevice so far
        // is matched by a listDailySchedule, so no startup request arrives after the count is
        // taken below.
        TestServer.waitUntil(() -> "ENABLED".equals(status(app))
                && server.bodies("listDailySchedule").size() == server.bodies("registerDevice").size(), 10000);
        server.answers.put("findDevice", server.answers.get("findDevice").replace("ENABLED", "DISABLED"));
        // Fetches the profile again so the DISABLED answer is stored before the calls below.
        WebServiceClient.findDevicePost();
        TestServer.waitUntil(() -> "DISABLED".equals(status(app)), 5000);
        // Every request recorded after this count comes from the seven calls below.
        int before = server.requests.size();

        WebServiceClient.listCarStopPost(null, false);
        WebServiceClient.listDailySchedulePost();
        // An empty Stop is enough, since this call must not reach the server at all.
        WebServiceClient.submitGeoLocationPost(new Stop(), "22.19", "113.54", new Date(), InOrOutOrLocation.LOCATION);
        WebServiceClient.submitAllGeoLocationPost();
        WebServiceClient.submitStopLocationPost(new CarLocationRequestWrapper(), new Handler(Looper.getMainLooper()));
        WebServiceClient.getRegisterDevice();
        WebServiceClient.findDevicePost();
        // At least the two allowed requests must arrive; the 500 ms idle then gives any blocked
        // call time to show up if it were sent.
        TestServer.waitUntil(() -> server.requests.size() >= before + 2, 5000);
        TestServer.idle(500);
        List<String> sent = server.apis().subList(before, server.requests.size());
        assertEquals(new HashSet<>(Arrays.asList("registerDevice", "findDevice")), new HashSet<>(sent));
        // Together with the set check, registerDevice and findDevice each went out exactly once
        // and none of the other five calls did.
        assertEquals(2, sent.size());
        server.answers.put("findDevice", server.answers.get("findDevice").replace("DISABLED", "ENABLED"));
    }

    @Test
    public void listCarStopSendsTheStoredTimeKeepsTheStopsOnANullBodyAndReplacesThemOnData() {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.waitUntil(() -> "ENABLED".equals(status(app)), 10000);
        // Preset stored time, which the first request must carry.
        PreferencesUtils.putString(app, "lastUpdateTimes", "lastUpdateTime", "2026-12-01 08:00:00");
        final List<Integer> results = new CopyOnWriteArrayList<>();
        // Collects msg.what of each reply on the main looper; the final check shows 0 for a code 0
        // answer and for a null body, and 1 for error codes.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        // The reply echoes the same time, so the stored time is unchanged after this call.
        server.answers.put("listCarStop", "{\"code\":0,\"data\":{\"lastUpdateTime\":\"2026-12-01 08:00:00\",\"carStopResponseDtos\":[{\"stopId\":11,\"code\":\"S01\"}]}}");
        WebServiceClient.listCarStopPost(handler, false);
        TestServer.waitUntil(() -> results.size() == 1, 5000);

        server.answers.put("listCarStop", "null");
        WebServiceClient.listCarStopPost(handler, false);
        TestServer.waitUntil(() -> results.size() == 2, 5000);
        assertEquals(Arrays.asList(0, 0), results);
        // The null body keeps the single stop stored by the first call.
        assertEquals(1, stopCount(app));

        server.answers.put("listCarStop", "{\"code\":0,\"data\":{\"lastUpdateTime\":\"2026-12-02 09:00:00\",\"carStopResponseDtos\":[{\"stopId\":12,\"code\":\"S02\"},{\"stopId\":13,\"code\":\"S03\"}]}}");
        // With true, the request carries a fixed earliest time instead of the stored one, and the
        // reply's two stops replace the single one: the count becomes 2, not 3.
        WebServiceClient.listCarStopPost(handler, true);
        TestServer.waitUntil(() -> results.size() == 3, 5000);
        List<String> bodies = server.bodies("listCarStop");
        // The call answered with null still sent the stored time.
        assertEquals("{\"lastUpdateTime\":\"2026-12-01 08:00:00\"}", bodies.get(bodies.size() - 2));
        assertEquals("{\"lastUpdateTime\":\"2015-01-01 00:00:00\"}", bodies.get(bodies.size() - 1));
        assertEquals("2026-12-02 09:00:00", PreferencesUtils.getString(app, "lastUpdateTimes", "lastUpdateTime", null));
        assertEquals(2, stopCount(app));

        server.answers.put("listCarStop", "{\"code\":6001}");
        WebServiceClient.listCarStopPost(handler, false);
        TestServer.waitUntil(() -> results.size() == 4, 5000);
        // Code 6001 shows the app_6001 text as a toast; code 5 below is also answered with 1.
        assertEquals(app.getString(R.string.app_6001), ShadowToast.getTextOfLatestToast());
        server.answers.put("listCarStop", "{\"code\":5}");
        WebServiceClient.listCarStopPost(handler, false);
        TestServer.waitUntil(() -> results.size() == 5, 5000);
        assertEquals(Arrays.asList(0, 0, 0, 1, 1), results);
    }

    @Test
    public void okHttpServicesRunAndGetFetchTheBody() throws Exception {
        // The umbus.url system property holds an API_NAME placeholder, here replaced by ping.
        String url = System.getProperty("umbus.url").replace("API_NAME", "ping");
        OkHttpServices okHttpServices = new OkHttpServices();
        assertEquals("pong", okHttpServices.run(url));

        final List<String> bodies = new CopyOnWriteArrayList<>();
        // The callback runs on an OkHttp thread, hence the CopyOnWriteArrayList and the wait
        // below.
        okHttpServices.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                bodies.add("failure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                bodies.add(response.body().string());
            }
        });
        TestServer.waitUntil(() -> bodies.size() == 1, 5000);
        assertEquals("pong", bodies.get(0));
        List<String> methods = new ArrayList<>();
        // Only ping requests count; both run() and get() must use GET.
        for (RecordedRequest request : server.requests) {
            if ("ping".equals(TestServer.api(request))) {
                methods.add(request.getMethod());
            }
        }
        assertEquals(Arrays.asList("GET", "GET"), methods);
    }

    /**
     * Null until a device profile has been stored.
     */
    private static String status(Application app) {
        DeviceProfile profile = new DeviceProfileService(app).find();
        return profile == null ? null : profile.getStatus();
    }

    /**
     * Opens a StopService, takes its row count and closes it again.
     */
    private static long stopCount(Application app) {
        StopService stopService = new StopService(app);
        long count = stopService.getCount();
        stopService.close();
        return count;
    }
}
