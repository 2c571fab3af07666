/*
 * Drives the main screen: car number, current and next stop, and current shift. onCreate requests
 * permissions, registers for EventBus and starts the location and device services. It also starts
 * a thread that refreshes device, stop and schedule data every five minutes, and requests the stop
 * list through the base handler, whose results land in onSuccessFromRequest or
 * onAdditionalFromRequest. EventBus events, handled on the main thread, switch between the
 * start-work and route panels and set the stop labels from an index into the stored stop list. The
 * shift comes from the cached schedule by current time, or from the driver's dialog choice.
 */
package one.widebox.umbus.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.umbus.R;
import one.widebox.umbus.components.AppManager;
import one.widebox.umbus.dtos.DailyScheduleResponseDto;
import one.widebox.umbus.entities.BaseEvent;
import one.widebox.umbus.entities.DeviceProfile;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.listener.PermissionListener;
import one.widebox.umbus.services.DeviceProfileService;
import one.widebox.umbus.services.StopService;
import one.widebox.umbus.services.TimerDeviceCarService;
import one.widebox.umbus.services.TimerLocationService;
import one.widebox.umbus.utils.EventBusUtils;
import one.widebox.umbus.utils.JsonHelper;
import one.widebox.umbus.utils.LocationUtils;
import one.widebox.umbus.utils.LogUtils;
import one.widebox.umbus.utils.PreferencesUtils;
import one.widebox.umbus.utils.StringHelper;
import one.widebox.umbus.webservice.WebServiceClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ProtectedActivity implements View.OnClickListener {

    /**
     * Read by FindApiThread on its own thread, hence volatile. onDestroy clears it together with
     * the interrupt.
     */
    private volatile boolean isRun;
    private FindApiThread findApiThread;
    private TextView leaveStopTv, goToStopTv, currentStop, carNo;

    private LinearLayout routeLine, startWorkLine;
    private AlertDialog alertDialog;
    /**
     * Shift numbers from the last parsed schedule, used as the dialog's choices. It stays null
     * until setDailySchedule has parsed a schedule.
     */
    private String[] shiftNos;
    /**
     * Index into shiftNos of the shift shown. It is set by setDailySchedule and by the dialog, and
     * is used as the dialog's preselected item.
     */
    private int shiftIndex;
    private String currentShift;
    private TextView shift;
    private String toolbarName;
    /**
     * onAdditionalFromRequest retries the stop-list request while serversLoadTimes is below
     * maxLoadTimes. The counter is never reset, so the activity gets three retries in total.
     */
    private int maxLoadTimes = 3;
    private int serversLoadTimes = 0;
 	/**
 	 * Stops in stored order. handleEvent reloads the list for each event and treats index 0 and
 	 * index size-1 as the first and last stop.
 	 */
 	private List<Stop> list;

    /**
     * Decides in updateRectangleView whether the next-stop text is shown. Each branch of
     * handleEvent sets it before calling that method.
     */
    private Boolean isArrivals;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, because BaseActivity's setContentView adds this layout
        // into the activity_base container.
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);//将此Activity填入ActivityStack栈中
        initView();
        // Runs after initView because it writes into carNo, and before initToolbar because it
        // builds toolbarName.
        initDeviceProfileData();
        initToolbar();
        permission();
        EventBusUtils.register(this);
        isArrivals = false;
        isRun = true;
        shiftIndex = 0;
        findApiThread = new FindApiThread();
        findApiThread.start();//开启定时请求接口线程
        startWorkService();//启动开启工作服务
        startTimeDeviceService();//启动开启工作服务
        // The base handler receives the outcome. Its success and ADDITIONAL cases lead to
        // onSuccessFromRequest and onAdditionalFromRequest below.
        WebServiceClient.listCarStopPost(handler, false);//获取站整个站点
    }

    private void initStopData() {
        //初始化站点数据
        StopService carStopService = new StopService(this);
        list = carStopService.list(false);
        carStopService.close();
    }

    private void initDeviceProfileData() {
        // Reset first so that a missing profile leaves an empty title. With a profile, the title
        // is the app name, a space and the car id; for example, car id 12 gives the app name
        // followed by " 12".
        toolbarName = "";
        DeviceProfileService deviceProfileService = new DeviceProfileService(this);
        DeviceProfile deviceProfile = deviceProfileService.find();
        if (deviceProfile != null) {
            carNo.setText(deviceProfile.getCarNo());
            toolbarName = getString(R.string.app_name).concat(" ").concat(deviceProfile.getCarId() + "");
        }
        deviceProfileService.close();
    }

    /**
     * 程序退出
     */
    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, so the base receiver and network thread are stopped before
        // the other activities are finished.
        super.onDestroy();
        AppManager.getAppManager().finishAllActivity();//关闭所有Activity
        EventBusUtils.unregister(this);//EventBus解除注册
        // The interrupt ends the polling thread's current sleep, so it stops at once.
        isRun = false;//关闭无限循环线程
        findApiThread.interrupt();
        LocationUtils.unRegisterListener(getApplicationContext());
        stopTimeDeviceService();//取消开启工作服务
        stopWorkService();//取消开启工作服务
    }

    /**
     * 頂部標題顯示設置
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        // Called again after car updates so the title follows toolbarName. The settings icon opens
        // SettingActivity.
        initToolbar(this.toolbarName, false, "", null, R.mipmap.icon_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingIntent = new Intent();
                settingIntent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(settingIntent);
            }
        });
    }

    private void initView() {
        leaveStopTv = findViewById(R.id.tv_leaveStop);
        goToStopTv = findViewById(R.id.tv_goToStop);
        carNo = findViewById(R.id.tv_carNo);
        currentStop = findViewById(R.id.tv_currentStop);
        LinearLayout btn_sle = findViewById(R.id.btn_sle);
        routeLine = findViewById(R.id.line_route);
        startWorkLine = findViewById(R.id.line_start_work);
        shift = findViewById(R.id.tv_shift);
        btn_sle.setOnClickListener(this);
    }

    /**
     * 最大四方形控制
     *
     * @param leaveStop     离开站点
     * @param currentStopCode 当前站点
     * @param nextStopCode   下一站点code
     */
    private void updateRectangleView(String leaveStop, String currentStopCode, String nextStopCode) {
        leaveStopTv.setText(leaveStop);
        currentStop.setText(currentStopCode);
        // Prefixes the code with the next-stop label. Visibility on the next line depends on
        // isArrivals, which callers must set before calling.
        goToStopTv.setText("下一站：".concat(nextStopCode));//下一站
        //終點站時隱藏下一站文本
        goToStopTv.setVisibility(isArrivals ? View.VISIBLE : View.GONE);
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so views are changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//EventBus订阅，在主线程处理
    public void handleEvent(BaseEvent busEvent) {
        if (busEvent == null) return;
        // Events can arrive before the stop request finishes, and the services index the stops
        // as stored now, so the list is loaded from local storage for each event.
        StopService carStopService = new StopService(this);
        list = carStopService.list(false);
        carStopService.close();
        if (ApplicationConstants.MAIN_UPDATE_START_WORK_YES.equals(busEvent.type)) {
            startWorkLine.setVisibility(View.GONE);
            routeLine.setVisibility(View.VISIBLE);
            isArrivals = true;//準備發車時顯示下一站文本
            // Needs at least two stored stops, since list.get(1) throws IndexOutOfBoundsException
            // otherwise. The first stop is shown as current and the second as next.
            updateRectangleView("準備發車", list.get(0).getCode(), list.get(1).getCode());//顯示準備發車及下一站點
            setDailySchedule();
        } else if (ApplicationConstants.MAIN_UPDATE_START_WORK_NO.equals(busEvent.type)) {
            startWorkLine.setVisibility(View.VISIBLE);
            routeLine.setVisibility(View.GONE);
        } else if (ApplicationConstants.MAIN_UPDATE_CAR_NO.equals(busEvent.type)) {
            DeviceProfileService deviceProfileService = new DeviceProfileService(this);
            DeviceProfile deviceProfile = deviceProfileService.find();
            // carNo is set here and again by initDeviceProfileData, which also rebuilds
            // toolbarName for initToolbar.
            carNo.setText(deviceProfile.getCarNo());//更新PlateNumber车牌号
            deviceProfileService.close();
            initDeviceProfileData();
            initToolbar();
        } else {
            //控制離站到站狀態
            Integer currentPosition = (Integer) busEvent.object;
            int size = list.size();
            // Wraps past the last stop: with 5 stops, index 2 gives next 3, but index 4 gives next
            // 0.
            int nextPosition = size != currentPosition + 1 ? currentPosition + 1 : 0;//终点站前往站点指为0
            String currentPositionCode = list.get(currentPosition).getCode();
            String nextPositionCode = list.get(nextPosition).getCode();
            if (ApplicationConstants.MAIN_UPDATE_RECTANGLE_IN.equals(busEvent.type)) {//到站
                isArrivals = true;//到站顯示下一站文本标示true
                String arrivalsText = "到站";
                // Terminal stop. The first-stop check after it overrides both text and flag, so
                // with a single stored stop, index 0 shows 準備發車 with the next-stop text visible.
                if (size == currentPosition + 1) {
                    isArrivals = false;//終點站隱藏下一站文本标示false
                    arrivalsText = "到達終點站";
                }
                // At index 0 the shift is recomputed from the cached schedule before the labels
                // change.
                if (currentPosition == 0) {
                    isArrivals = true;
                    setDailySchedule();
                    arrivalsText = "準備發車";
                }
                //通知更新UI/首先判断是否到终点站(无1/无下一站)
                updateRectangleView(arrivalsText, currentPositionCode, nextPositionCode);
            } else if (ApplicationConstants.MAIN_UPDATE_RECTANGLE_OUT.equals(busEvent.type)) {//离开
                isArrivals = true;
                String outText = "準備發車";
                // Leaving index 0 keeps the text 準備發車 and recomputes the shift; leaving any other
                // stop shows 前往.
                if (currentPosition == 0) {//配置从第一站发车操作
                    setDailySchedule();
                } else {
                    outText = "前往";
                }
                if (size == currentPosition + 1) {//终点站隱藏下一站文本
                    isArrivals = false;//終點站隱藏下一站文本标示false
                }
                //通知更新UI/首先判断是否到终点站(无1/无下一站)
                updateRectangleView(outText, currentPositionCode, nextPositionCode);
            }
            // Toolbar events reach this check only after the stop-index lookup above, so they too
            // need a valid index in object.
            if (ApplicationConstants.MAIN_UPDATE_CAR_Toolbar.equals(busEvent.type)) {
                initDeviceProfileData();
                initToolbar();
            }
        }
    }

    /**
     * 获取权限
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void permission() {
        // Fine location for the GPS listener, plus storage and phone state. onGranted runs only if
        // all four are already granted when requested.
        String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        requestRunPermission(permission, new PermissionListener() {
            @Override
            public void onGranted() {
                LocationUtils.initGpsListener(getApplicationContext());//初始化gps回调函数
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults are not read. After the driver answers the dialog, whatever the answer, the
        // GPS listener starts and the device and stop requests are sent. When every permission was
        // already granted, this method is not called and only onGranted runs.
        if (ApplicationConstants.PERMISSION_REQUEST_CODE == requestCode) {
            LocationUtils.initGpsListener(getApplicationContext());//初始化gps回调函数
            WebServiceClient.getRegisterDevice();
            WebServiceClient.findDevicePost();
            WebServiceClient.listCarStopPost(handler,false);//获取站整个站点
        }
    }

    @Override
    public void onClick(View v) {
        //点击弹出班次选择对话框
        if (v.getId() == R.id.btn_sle) {
            showSingleAlertDialog();
        }
    }

    private void setDailySchedule() {
        // Reads the schedule JSON cached in preferences. "default" is returned when nothing is
        // stored and is treated like a blank value.
        String listDailySchedules = PreferencesUtils.getString(this, "listDailyScheduleDtos", "listDailyScheduleDtos", "default");
        if (StringHelper.isNotBlank(listDailySchedules) && !"default".equals(listDailySchedules)) {
            JSONObject jsonObject = null;
            DailyScheduleResponseDto[] dailyScheduleResponseDtos = null;
            try {
                jsonObject = new JSONObject(listDailySchedules);
                // The array sits under the key dailyScheduleResponseDtos of the cached object. A
                // JSONException leaves the array null, and the method returns without changing the
                // shift.
                dailyScheduleResponseDtos = JsonHelper.fromJson(jsonObject.getString("dailyScheduleResponseDtos"), DailyScheduleResponseDto[].class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dailyScheduleResponseDtos == null) {
                return;
            }
            Date date = new Date();
            int index = 0;
            // Compares now with each pair of neighbouring times, pairing the last entry with
            // itself; later matches overwrite earlier ones. Take times t0<t1<t2 with now between
            // t1 and t2: i=0 gives index 0, i=1 gives index 2, and i=2 changes nothing, so shift 2
            // is chosen. With now after t2 the result is 2; with now before t0 it stays 0.
            for (int i = 0; i < dailyScheduleResponseDtos.length; i++) {
                Date currentTime = StringHelper.parseDateAndTime(dailyScheduleResponseDtos[i].getTime());
                int end = i + 1 == dailyScheduleResponseDtos.length ? i : i + 1;
                Date mDateEnd = StringHelper.parseDateAndTime(dailyScheduleResponseDtos[end].getTime());
                long curT = date.getTime();
                long startT = currentTime.getTime();
                long endT = mDateEnd.getTime();
                if (startT < curT && curT < endT) {
                    index = end;
                } else if (startT < curT && curT > endT) {
                    index = i;
                }
            }
            //循环获取排班班次
            shiftNos = new String[dailyScheduleResponseDtos.length];
            for (int i = 0; i < dailyScheduleResponseDtos.length; i++) {
                shiftNos[i] = dailyScheduleResponseDtos[i].getNo();
            }
            if (shiftNos.length != 0) {
                // Keeps 0, turns an index equal to the array length into the last position, and
                // leaves other values unchanged. An empty schedule skips this block entirely.
                index = index == 0 ? 0 : dailyScheduleResponseDtos.length == index ? index - 1 : index;//越界时取最后一班
                // The computed shift is displayed but not written to preferences. Only confirming
                // the dialog stores it under DriveStatus/shiftStr.
                shiftIndex = index;//保存循环值
                currentShift = shiftNos[index];//保存当前排班班次
                updateView(currentShift);
            }
        }
    }

    private void showSingleAlertDialog() {
        // The item listener reads this copy, so a schedule refresh that replaces shiftNos while
        // the dialog is open does not change what its indexes refer to.
        final String[] finalShiftNos = shiftNos;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("選擇班次");
        builder.setSingleChoiceItems(shiftNos, shiftIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking an item already changes shiftIndex and currentShift, even if the dialog
                // is then cancelled.
                shiftIndex = which;
                currentShift = finalShiftNos[which];
            }
        });
        //确定按钮
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the chosen shift under shiftStr in the DriveStatus preferences and shows
                // it. alertDialog is assigned below before show, so it is set by the time a button
                // is pressed.
                PreferencesUtils.putString(MainActivity.this, "DriveStatus", "shiftStr", currentShift);
                updateView(currentShift);
                alertDialog.dismiss();
            }
        });
        //取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void updateView(final String mShift) {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shift.setText(mShift);
            }
        });
    }

    /**
     * 屏蔽返回键
     *
     * @param keyCode keyCode
     * @param event   event
     * @return 方法返回值
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops here without reaching BaseActivity.onKeyDown, so it neither clears the
        // progress dialog nor finishes the activity through AppManager.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class FindApiThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Sleeps before the first round, so the first refresh comes five minutes (300000 ms)
            // after onCreate. isRun is only checked between rounds.
            while (isRun) {
                try {
                    Thread.sleep(300000L);
                } catch (InterruptedException e) {
                    LogUtils.e(" InterruptedException");
                    return;
                }
                WebServiceClient.findDevicePost();
                // Unlike the call in onCreate, this passes null instead of the base handler, so
                // this activity's handler is not given to the request.
                WebServiceClient.listCarStopPost(null, false);
                WebServiceClient.listDailySchedulePost();
                // This reads the cached schedule from preferences, not the response of the call
                // above. It runs on the UI thread, where the shift dialog also writes the shift.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDailySchedule();
                    }
                });
            }
        }
    }

    /**
     * 开启TimerLocationService服务
     */
    private void startWorkService() {
        boolean running =
                isRunning(getApplicationContext(), "one.widebox.umbus.services.TimerLocationService");
        // Starts the service only if isRunning does not already list it, so a recreated activity
        // does not start it a second time.
        if (!running) {
            Intent locationIntent = new Intent(this, TimerLocationService.class);
            startService(locationIntent);
        }
    }

    /**
     * 停止TimerLocationService服务
     */
    private void stopWorkService() {
        // stopService is called whether or not the service is running.
        Intent locationIntent = new Intent(this, TimerLocationService.class);
        stopService(locationIntent);
    }

    /**
     * 开启TimerDeviceCarService服务
     */
    private void startTimeDeviceService() {
        boolean running =
                isRunning(getApplicationContext(), "one.widebox.umbus.services.TimerDeviceCarService");
        if (!running) {
            Intent timeDeviceIntent = new Intent(this, TimerDeviceCarService.class);
            startService(timeDeviceIntent);
        }
    }

    /**
     * 停止TimerDeviceCarService服务
     */
    private void stopTimeDeviceService() {
        Intent timeDeviceIntent = new Intent(this, TimerDeviceCarService.class);
        stopService(timeDeviceIntent);
    }

    /**
     * Scans at most 50 running services for an exact class-name match, and an empty name returns
     * false. Since Android 8.0, getRunningServices lists only the caller's own services, which is
     * what both checks here need.
     */
    public boolean isRunning(Context mContext, String className) {//判断服务是否开启
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(50);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    protected void onSuccessFromRequest() {
        //加载站点数据
        initStopData();
    }

    @Override
    protected void onAdditionalFromRequest() {
        // Each ADDITIONAL result resends the stop request with the base handler until three
        // retries are used. The fourth ADDITIONAL shows the network error toast instead.
        if (serversLoadTimes < maxLoadTimes) {
            ++serversLoadTimes;
            WebServiceClient.listCarStopPost(handler, false);
        } else {
            dismissProgressDialog();
            showToastKeyLengthShort(R.string.general_network_errors);
        }
    }


}
