/*
 * Runs a background thread that reads the device position about every ten seconds and tests it
 * against the four-corner area of the stop with Stop.SCHOOL_ID. On entering it writes IN to the
 * isStartWork preference and posts MAIN_UPDATE_START_WORK_YES. On leaving it writes OUT and posts
 * MAIN_UPDATE_START_WORK_NO. TimerDeviceCarService reads this preference to decide whether the car
 * is at work, and the inSchool flag stops a change from being reported twice.
 */
package one.widebox.umbus.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import one.widebox.umbus.entities.BaseEvent;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.internal.MyApplication;
import one.widebox.umbus.utils.EventBusUtils;
import one.widebox.umbus.utils.EventFactory;
import one.widebox.umbus.utils.LocationUtils;
import one.widebox.umbus.utils.PreferencesUtils;
import one.widebox.umbus.utils.StringHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * @You can find
 *      1) The current location
 *      2) If it is in the rectangle
 **/

public class TimerLocationService extends Service{

    /**
     * Started in onCreate and interrupted in onDestroy; its run loop exits once interrupted.
     */
    private FindLocation thread;

    public TimerLocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new FindLocation();
        thread.start() ;
    }

    /**
     * Returns {latitude, longitude}, or null when LocationUtils has no location.
     */
    private double[] getCurrentGeo(Integer count){
        Location location = LocationUtils.getBestLocation(getApplicationContext());
        if(location == null) {
            return null ;
        }
        return new double[]{location.getLatitude(), location.getLongitude()};
    }

    /**
     * The school stop is reloaded on every call, so its corners can change while the service runs;
     * a missing school or blank corners count as outside.
     */
    private boolean isInPolygon(double[] g) {
        Map<String, String> carLocation = new HashMap<>();
        carLocation.put("X", String.valueOf(g[1]));
        carLocation.put("Y", String.valueOf(g[0]));
        String partitionLocation  = getPartitionLocation() ;
        if(StringHelper.isBlank(partitionLocation))
            return false ;
        return LocationUtils.isInPolygon(carLocation, partitionLocation);
    }

    /**
     * Returns null when no stop has SCHOOL_ID or its y3 is blank; otherwise joins the corners as
     * y_x pairs in the order 3, 4, 1, 2, separated by commas.
     */
    private String getPartitionLocation(){
        StopService stopService = new StopService(MyApplication.getContext()) ;
        Stop school = stopService.find(Stop.SCHOOL_ID) ;
        if(school == null)
            return null ;
        StringBuilder sb =new StringBuilder() ;
        if(StringHelper.isBlank(school.getY3())) {
            return null ;
        }
        String partitionLocation =sb.append(school.getY3() + "_" + school.getX3()).append(",").
                append(school.getY4() + "_" + school.getX4()).append(",").
                append(school.getY1() + "_" + school.getX1()).append(",").
                append(school.getY2() + "_" + school.getX2()).toString() ;
        stopService.close() ;
        return partitionLocation ;
    }

    /**
     * Only the event type is set; the object field keeps whatever BaseEvent gives it.
     */
    private void callback(String action){
        BaseEvent event = EventFactory.getInstance() ;
        event.type = action ;
        EventBusUtils.post(event);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wakes the thread from its sleep so its InterruptedException handler returns.
        thread.interrupt();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event){
    }

    private class FindLocation extends Thread {
        @Override
        public void run() {
            super.run();
            Integer count =0 ;
            boolean inSchool = false ;
            while (!thread.isInterrupted()) {
                // The position is read before the ten-second sleep, so each test uses a position
                // about ten seconds old.
                double[] g = getCurrentGeo(count);
                // With no location the loop tries again at once, without sleeping.
                if(g== null)
                    continue;
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    return;
                }
                // Only a change of state writes the preference and posts an event; staying inside
                // or outside does nothing.
                if(!inSchool){
                    inSchool =  isInPolygon(g) ;
                    if(inSchool) {
                        PreferencesUtils.putString(getApplicationContext(), "isStartWork", "isStartWork", "IN");
                        callback(ApplicationConstants.MAIN_UPDATE_START_WORK_YES);
                        // Entering skips the count increment for this cycle.
                        continue;
                    }
                }else{
                    inSchool =  isInPolygon(g) ;
                    if(!inSchool) {
                        PreferencesUtils.putString(getApplicationContext(), "isStartWork", "isStartWork", "OUT");
                        callback(ApplicationConstants.MAIN_UPDATE_START_WORK_NO);
                    }
                }
                count ++ ;
            }
        }
    }



}
