/*
 * Application entry point that stores the application context for static access, starts crash
 * reporting, seeds preferences and then calls the web service. In onCreate the context must be
 * assigned first, because DeviceInfo.getSN and the preference calls below read it through
 * getContext(). The device ID is refreshed and the work state reset before the two web service
 * calls run.
 */
package one.widebox.umbus.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import one.widebox.umbus.utils.LogUtils;
import one.widebox.umbus.utils.PreferencesUtils;
import one.widebox.umbus.webservice.WebServiceClient;

public class MyApplication extends Application {
    /**
     * Holds the application context, not an activity, so keeping it in a static field does not pin
     * a screen in memory.
     */
    @SuppressLint ("StaticFieldLeak")
    private static Context mContext;

    public static Context getContext () {
        return mContext;
    }

    @Override
    public void onCreate () {
        super.onCreate ();
        mContext = getApplicationContext ();
        CrashReport.initCrashReport(mContext,"BUGLY_APP_ID",true);
        String lastUpdateTime = PreferencesUtils.getString (mContext, "lastUpdateTimes", "lastUpdateTime", "default");
        // The "default" marker comes back only when no value was saved yet, so the fixed start
        // timestamp is written on first launch alone.
        if ("default".equals (lastUpdateTime)) {
            PreferencesUtils.putString (mContext, "lastUpdateTimes",
                    "lastUpdateTime", ApplicationConstants.DEFAULT_LAST_UPDATE_TIME);
        }

        String savedDeviceId = PreferencesUtils.getString(MyApplication.getContext(), "DeviceProfile", "DeviceId", "");
        String deviceId = DeviceInfo.getSN();
        // The saved DeviceId is overwritten only when the fresh serial is not "unknown" and
        // differs from the saved one. Because getSN already returns the saved ID for blank
        // results, an unchanged ID causes no write.
        if(!"unknown".equals(deviceId)) {
            if (!savedDeviceId.equals(deviceId)) {
                PreferencesUtils.putString(MyApplication.getContext(), "DeviceProfile", "DeviceId", deviceId);
            }
        }

        // Resets the work state to OUT on every process start, whatever it was before.
        PreferencesUtils.putString (getApplicationContext(), "isStartWork", "isStartWork", "OUT");

        WebServiceClient.getRegisterDevice();
        WebServiceClient.findDevicePost();
    }

    @Override
    public void onTerminate () {
        super.onTerminate ();
        LogUtils.d("MyApplication onTerminate");
    }

    @Override
    public void onLowMemory () {
        LogUtils.d("MyApplication onLowMemory");
        super.onLowMemory ();
    }

    @Override
    public void onTrimMemory (int level) {
        LogUtils.d("MyApplication onTrimMemory");
        super.onTrimMemory (level);
    }

}
