/*
 * Background service that, two seconds after each start request, opens the app's own launch
 * activity and then stops itself.
 */
package one.widebox.umbus.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import one.widebox.umbus.utils.LogUtils;

public class StartAppService extends Service {
    /**
     * Bound to the looper of the thread that constructs the service, so the delayed task runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private String packageName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each start posts its own delayed task, and nothing cancels earlier ones.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        packageName = getApplicationContext().getPackageName();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("App kill後重新啟動=" + packageName);
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(intent);
                stopSelf();
            }
        }, 2000);
        return super.onStartCommand(intent, flags, startId);
    }
}
