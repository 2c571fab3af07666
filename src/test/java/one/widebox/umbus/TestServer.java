package one.widebox.umbus;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server side of the tests: answers each api_name with the body set for it (404 when none)
 * and keeps every request. start() points the app at it through umbus.url; call it before the
 * application is created (@BeforeClass).
 */
public class TestServer {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    public TestServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String answer = answers.get(api(request));
                return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer);
            }
        });
        server.start();
        System.setProperty("umbus.url", "http://" + server.getHostName() + ":" + server.getPort()
                + "/api/api?api_name=API_NAME&device_id=DEVICE_ID");
        return this;
    }

    public static String api(RecordedRequest request) {
        return request.getRequestUrl().queryParameter("api_name");
    }

    /** Bodies of the requests made to one api, in order. */
    public List<String> bodies(String api) {
        List<String> bodies = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (api.equals(api(request))) {
                bodies.add(request.getBody().clone().readUtf8());
            }
        }
        return bodies;
    }

    public List<String> apis() {
        List<String> apis = new ArrayList<>();
        for (RecordedRequest request : requests) {
            apis.add(api(request));
        }
        return apis;
    }

    /** How many live threads are running code of an inner class of the named class. */
    public static long threadsIn(String className) {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(className + "$"))).count();
    }

    /** Runs the main looper in step with real time until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
        }
    }

    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
