/*
 * Tests StopService, CarLocationService and DeviceProfileService directly on the application
 * context, with no server involved. Stop batches saved with a Handler report each result as a
 * message on the main looper. The test collects those messages and reads them only after idling
 * the looper. Each test closes the service it opens.
 */
package one.widebox.umbus.services;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.umbus.TestServer;
import one.widebox.umbus.dtos.CarLocationRequestWrapper;
import one.widebox.umbus.dtos.CarStopResponseDto;
import one.widebox.umbus.dtos.DeviceProfileDto;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.utils.JsonHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's SQLite stores.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stopsAreReplacedWholeOrNotAtAllAndTheSchoolIsLeftOutOnRequest() {
        final List<Integer> results = new ArrayList<>();
        // Bound to the main looper, so messages arrive only when the looper is idled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        StopService stopService = new StopService(app);
        stopService.saveOrUpdate(stops("[{\"stopId\":1,\"code\":\"SCHOOL\"},{\"stopId\":11,\"code\":\"S01\"},{\"stopId\":12,\"code\":\"S02\"}]"), handler);
        // A batch passed with a handler replaces every stop: 3 rows become SCHOOL and S03, so the
        // count is 2.
        stopService.saveOrUpdate(stops("[{\"stopId\":1,\"code\":\"SCHOOL\"},{\"stopId\":13,\"code\":\"S03\",\"seq\":3,\"radius\":40}]"), handler);
        assertEquals(2, stopService.getCount());
        try {
            // A null element must throw, and the whole batch must be undone, so the count stays 2.
            stopService.saveOrUpdate(new CarStopResponseDto[]{stops("[{\"stopId\":14}]")[0], null}, handler);
            fail();
        } catch (NullPointerException expected) {
            // the batch rolls back
        }
        TestServer.idle(10);
        // Two successful batches must each send 0 and the failed one 1, in that order.
        assertEquals("[0, 0, 1]", results.toString());
        assertEquals(2, stopService.getCount());

        assertEquals(2, stopService.list(true).size());
        // list(true) includes SCHOOL and list(false) leaves it out, so only S03 remains on the
        // route.
        List<Stop> route = stopService.list(false);
        assertEquals(1, route.size());
        assertEquals("S03", route.get(0).getCode());
        Stop found = stopService.find(13L);
        assertEquals(Integer.valueOf(40), found.getRadius());
        // An unset corner is read back as "", not null.
        assertEquals("", found.getX1());
        // An unknown id must return a Stop with a null id, not null.
        assertNull(stopService.find(99L).getStopId());

        // The one-argument form updates 13 and adds 14 while keeping the other rows, so 2 rows
        // become 3.
        stopService.saveOrUpdate(stops("[{\"stopId\":13,\"code\":\"S03B\"},{\"stopId\":14,\"code\":\"S04\"}]"));
        assertEquals(3, stopService.getCount());
        assertEquals("S03B", stopService.find(13L).getCode());
        assertEquals("S04", stopService.find(14L).getCode());
        stopService.close();
    }

    @Test
    public void carLocationsStayListedUntilMarkedSent() {
        CarLocationService service = new CarLocationService(app);
        CarLocationRequestWrapper wrapper = new CarLocationRequestWrapper();
        wrapper.setStopId(11L);
        wrapper.setInOrOutOrLocation("IN");
        wrapper.setTime(new Date(1000L));
        service.save(wrapper);
        assertEquals(1, service.list().size());
        assertEquals(new Date(1000L), service.list().get(0).getTime());

        service.updateStatus();
        // updateStatus must hide the row from list() but keep it in the table, so getCount is
        // still 1.
        assertTrue(service.list().isEmpty());
        assertEquals(1, service.getCount());
        service.close();
    }

    @Test
    public void theDeviceProfileIsOneRow() {
        DeviceProfileService service = new DeviceProfileService(app);
        service.saveOrUpdate(JsonHelper.fromJson("{\"carId\":1,\"carNo\":\"MA-01\",\"status\":\"ENABLED\"}", DeviceProfileDto.class));
        service.saveOrUpdate(JsonHelper.fromJson("{\"carId\":2,\"carNo\":\"MA-02\",\"status\":\"DISABLED\"}", DeviceProfileDto.class));
        // The second save must overwrite the first, leaving one row with MA-02 and DISABLED.
        assertEquals(1, service.getCount());
        assertEquals("MA-02", service.find().getCarNo());
        assertEquals("DISABLED", service.find().getStatus());
        service.close();
    }

    private static CarStopResponseDto[] stops(String json) {
        return JsonHelper.fromJson(json, CarStopResponseDto[].class);
    }
}
