/*
 * Runs a background thread that, every three seconds, reloads the stop list and reads the shared
 * isStartWork preference. While at work, or once the off-work counter runs out, it compares the
 * device's latest position with the stops. A stop is a circle when its radius is positive, else a
 * four-corner area. The thread remembers which stop it is in, posts an event bus message on
 * entering or leaving, and submits each checked position to the web service tagged IN, OUT or
 * LOCATION with the matching stop. Destroying the service interrupts the thread, which ends it.
 */
package one.widebox.umbus.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.umbus.entities.BaseEvent;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.enums.InOrOutOrLocation;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.internal.MyApplication;
import one.widebox.umbus.utils.EventBusUtils;
import one.widebox.umbus.utils.EventFactory;
import one.widebox.umbus.utils.LocationUtils;
import one.widebox.umbus.utils.PreferencesUtils;
import one.widebox.umbus.utils.StringHelper;
import one.widebox.umbus.webservice.WebServiceClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * @You can find
 *      1) The current location
 *      2) If it is in the circle or rectangle
 **/

public class TimerDeviceCarService extends Service{

    /**
     * Created and started in onCreate and interrupted in onDestroy; its interrupted flag is the
     * loop condition of its own run method.
     */
    private FindDeviceThread thread;
    /**
     * Off-work skip counter: it grows by 3 per skipped three-second cycle and is reset to 0
     * whenever a cycle goes on to check the position.
     */
    private Integer offWorkSeconds ;
    /**
     * Stops in the order StopService returns them; indexes into this list are the stop numbers
     * carried by events, and the list is replaced every cycle.
     */
    private List<Stop> list ;

    public TimerDeviceCarService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadStops() ;
        // Set before the thread starts, so the first off-work count begins at 120 rather than 0.
        offWorkSeconds = 120 ;
        thread = new FindDeviceThread();
        thread.start() ;
    }

    private void loadStops(){
        StopService stopService = new StopService(this) ;
        // Replaces the whole list; run calls this every cycle, so stop changes in the database
        // take effect within one cycle.
        this.list = stopService.list(false) ;
        stopService.close() ;
    }

    /**
     * Returns {latitude, longitude} from LocationUtils, or null when no location is available, in
     * which case run skips the cycle.
     */
    private double[] getCurrentGeo(Integer count){
        Location location = LocationUtils.getBestLocation(getApplicationContext());
        if(location == null) {
            return null ;
        }
        return new double[]{location.getLatitude(), location.getLongitude()};
    }

    /**
     * index points into list. A positive radius means a circle around the stop's centre;
     * otherwise the stop's four corners form the area.
     */
    private boolean isInStop(double[] g, Integer index){
        // Throws when index is outside the list, which is why run checks nextStop against the list
        // size before calling this.
        Stop next = this.list.get(index) ;
        Integer radius = next.getRadius();
        boolean isIn  ;
        if (radius > 0) {
            // The centre is the stop's latitude and longitude strings parsed as doubles.
            isIn = LocationUtils.isInCircle(radius,
                    g[0], g[1], Double.valueOf(next.getLatitude()), Double.valueOf(next.getLongitude()));

        } else {
            isIn =isInPolygon(next, g) ;
        }
        return  isIn ;
    }

    /**
     * A stop with a blank y3 counts as outside. Corners are joined as y_x pairs in the order 3, 4,
     * 1, 2, giving the string y3_x3,y4_x4,y1_x1,y2_x2.
     */
    private boolean isInPolygon(Stop stop, double[] g) {
        boolean isIn = false ;
        if(stop == null)
            return  false ;
        StringBuilder sb =new StringBuilder() ;
        if(!StringHelper.isBlank(stop.getY3())) {
            String partitionLocation =sb.append(stop.getY3() + "_" + stop.getX3()).append(",").
                    append(stop.getY4() + "_" + stop.getX4()).append(",").
                    append(stop.getY1() + "_" + stop.getX1()).append(",").
                    append(stop.getY2() + "_" + stop.getX2()).toString() ;
            Map<String, String> carLocation = new HashMap<>();
            // X takes the longitude and Y the latitude.
            carLocation.put("X", String.valueOf(g[1]));
            carLocation.put("Y", String.valueOf(g[0]));
            isIn = LocationUtils.isInPolygon(carLocation, partitionLocation);
        }
        return  isIn ;
    }

    /**
     * The event's object is the stop index passed in, so subscribers learn which stop was entered
     * or is expected next.
     */
    private void callback(String action, Integer count){
        BaseEvent event = EventFactory.getInstance() ;
        event.type = action ;
        event.object = count ;
        EventBusUtils.post(event);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wakes the thread from its sleep; the InterruptedException handlers in run then return.
        thread.interrupt();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event){
    }

    private class FindDeviceThread extends Thread {
        @Override
        public void run() {
            super.run();
            Integer count = 0 ;
            // inStop is true while inside the stop at index nextStop.
            boolean inStop = false ;
            // Index of the stop currently occupied, or, after leaving one, of the stop expected
            // next.
            Integer nextStop = 0 ;
            while (!thread.isInterrupted()) {
                loadStops();
                // TimerLocationService writes IN or OUT here as the device enters or leaves the
                // school area; OUT is assumed until it is set.
                String isStartWork = PreferencesUtils.getString(MyApplication.getContext(),
                        "isStartWork", "isStartWork", "OUT");

                try {
                    // Sleeping first keeps cycles at least three seconds apart; an interrupt
                    // during the sleep ends the thread.
                    Thread.sleep(3000) ;
                } catch (InterruptedException e) {
                    return;
                }

                // Off work, cycles are skipped while the counter grows by 3 each time; once it
                // passes OUT_LATER_TIME one cycle is checked and the counter restarts at 0. At
                // work the counter is reset every cycle and nothing is skipped.
                if("OUT".equals(isStartWork) && offWorkSeconds <= ApplicationConstants.OUT_LATER_TIME){
                    offWorkSeconds = offWorkSeconds + 3 ;
                    continue;
                }else{
                    offWorkSeconds =0;
                }

                double[] g = getCurrentGeo(count);
                if(g== null)
                    continue;
                // Stays LOCATION unless this cycle detects entering or leaving a stop.
                InOrOutOrLocation inOrOut = InOrOutOrLocation.LOCATION;
                if(!inStop){
                    // The first matching index wins, so where stops overlap the lower index is
                    // taken.
                    for (int i = 0; i < list.size(); i++) {
                        inStop = isInStop( g,  i) ;
                        if(inStop){
                            nextStop = i ;
                            inOrOut = InOrOutOrLocation.IN;
                            callback(ApplicationConstants.MAIN_UPDATE_RECTANGLE_IN, nextStop);
                            break;
                        }
                    }
                }else{
                    // Inside a stop, only that stop is checked. On leaving, the following index
                    // becomes the expected stop, wrapping from the last back to 0, and the OUT
                    // event carries that index. A stop that the list no longer holds is left.
                    inStop = nextStop < list.size() && isInStop( g,  nextStop) ;
                    if(!inStop) {
                        // Example with 5 stops: leaving stop 4 makes nextStop 5, which wraps to 0,
                        // and the OUT event carries 0.
                        nextStop = nextStop + 1;
                        if (nextStop >= list.size()) {
                            nextStop = 0 ;
                        }
                        inOrOut = InOrOutOrLocation.OUT;
                        callback(ApplicationConstants.MAIN_UPDATE_RECTANGLE_OUT, nextStop);
                    }
                }
                // Off work, entering a stop is neither tracked nor uploaded. Clearing inStop makes
                // the next check scan all stops again.
                if("OUT".equals(isStartWork) && inStop){
                    inStop = false ;
                    continue ;
                }else{
                    // upload Stop
                    count ++ ;
                    Stop s = new Stop() ;
                    // On OUT the stop just left is uploaded, which is nextStop minus 1, or the
                    // last stop when nextStop wrapped to 0. On IN it is the stop entered, and a
                    // plain LOCATION update sends an empty Stop. With 5 stops, leaving stop 4
                    // gives nextStop 0 and uploads list[4].
                    if(InOrOutOrLocation.OUT.equals(inOrOut) && nextStop!=0){
                        s = list.get(nextStop - 1) ;
                    }else if(InOrOutOrLocation.OUT.equals(inOrOut) && nextStop==0 && !list.isEmpty()) {
                        s = list.get(list.size() -1) ;
                    }else if(InOrOutOrLocation.IN.equals(inOrOut)) {
                        s = list.get(nextStop );
                    }
                    Date now = new Date();
                    WebServiceClient.submitGeoLocationPost(s, String.valueOf(g[0]), String.valueOf(g[1]), now, inOrOut);
                    // Whenever the current or expected stop is the last in the list, every checked
                    // cycle also pauses one second and calls submitAllGeoLocationPost.
                    if((nextStop + 1)==list.size()){
                        try {
                            Thread.sleep(1000);
                            WebServiceClient.submitAllGeoLocationPost() ;
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
