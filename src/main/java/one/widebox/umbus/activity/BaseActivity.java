/*
 * Gives each screen a shared shell: the subclass layout is inflated under a hidden connection
 * banner in a base layout, with a progress dialog, short toasts, a result handler and a
 * runtime-permission helper. In onCreate a receiver is registered and a thread starts that reads
 * the connection type and sends it to simpleHandler in Message.obj. onEvent shows the banner when
 * offline; on the first online status after that, it uploads stored car locations and hides the
 * banner. Messages sent to the public handler close the dialog, then either call the two abstract
 * hooks or show a toast.
 */
package one.widebox.umbus.activity;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import one.widebox.umbus.R;
import one.widebox.umbus.components.AppManager;
import one.widebox.umbus.components.DialogFragmentHelper;
import one.widebox.umbus.components.MyProgressDialog;
import one.widebox.umbus.components.NetworkStatusLayout;
import one.widebox.umbus.components.PermissionsManagerCompat;
import one.widebox.umbus.components.SimpleHandler;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.internal.MyApplication;
import one.widebox.umbus.listener.CheckNetworkStatusChangeListener;
import one.widebox.umbus.listener.IDialogResultListener;
import one.widebox.umbus.listener.PermissionListener;
import one.widebox.umbus.receiver.CheckNetworkStatusChangeReceiver;
import one.widebox.umbus.services.CarLocationService;
import one.widebox.umbus.utils.MessageUtils;
import one.widebox.umbus.utils.NetworkUtil;
import one.widebox.umbus.webservice.WebServiceClient;

public abstract class BaseActivity extends AppCompatActivity implements CheckNetworkStatusChangeListener {

    /**
     * Created in setContentView. onEvent switches it between GONE and VISIBLE, and its visibility
     * also serves as the remembered last state, offline or online.
     */
    private NetworkStatusLayout mNetworkStatusLayout;
    private MyProgressDialog myProgressDialog;//全局使用MyProgressDialog这个dialog而不是系统的ProgressDialog

    private CheckNetworkStatusChangeReceiver mCheckNetworkStatusChangeReceiver;
    private SimpleHandler<BaseActivity> simpleHandler;
    private Thread mNetworkPollingThread;

    /**
     * True from onStart and onResume until onSaveInstanceState or onDestroy, so subclasses can ask
     * isStateEnable whether the instance state has already been saved.
     */
    private Boolean mStateEnable;
    /**
     * Replaced on each requestRunPermission call. Only onGranted is called from this class, on the
     * path where no permission is missing.
     */
    private PermissionListener mListener;//动态获取权限监听器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because the override below expects activity_base, with
        // root_linear_layout, to be in place already. A subclass must therefore call
        // setContentView only after super.onCreate.
        super.setContentView(R.layout.activity_base);
        myProgressDialog = new MyProgressDialog(this);
        // Registers the receiver and creates simpleHandler before the polling thread starts, since
        // that thread sends every status to simpleHandler.
        init();
        // This plain thread polls the connection type every 500 ms until onDestroy interrupts it.
        mNetworkPollingThread = new Thread(mRunnable);
        mNetworkPollingThread.start();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Looks up the container from activity_base. Each call appends one more banner and one
        // more child view, and the banner from the latest call is the one onEvent toggles.
        LinearLayout mRootLinearLayout = findViewById(R.id.root_linear_layout);
        mNetworkStatusLayout = new NetworkStatusLayout(this);
        mNetworkStatusLayout.setVisibility(View.GONE);//初始时隐藏网络状态提示框
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootLinearLayout.addView(mNetworkStatusLayout, params);
        // Inflated with a null parent, so the root layout parameters from the XML are dropped and
        // replaced by MATCH_PARENT in both directions below.
        View mChildView = LayoutInflater.from(this).inflate(layoutResID, null);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootLinearLayout.addView(mChildView, childParams);
    }

    /**
     * 初始化方法
     */
    private void init() {
        //初始化接收网络监听广播
        mCheckNetworkStatusChangeReceiver = new CheckNetworkStatusChangeReceiver();
        mCheckNetworkStatusChangeReceiver.setCheckNetworkStatusChangeListener(this);
        IntentFilter filter = new IntentFilter();
        // Only broadcasts whose action is the literal string "action" reach the receiver.
        filter.addAction("action");
        registerReceiver(mCheckNetworkStatusChangeReceiver, filter);
        simpleHandler = new SimpleHandler<>(this);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed for every result code before dispatch, so any response, success
            // or error, ends the spinner.
            dismissProgressDialog();
            switch (msg.what) {
                case ApplicationConstants.REQUEST_SUCCESSFUL:
                    onSuccessFromRequest();
                    break;
                case ApplicationConstants.ADDITIONAL:
                    onAdditionalFromRequest();
                    break;
                case ApplicationConstants.REQUEST_TIME_OUT:
                    showToastKeyLengthShort(R.string.app_400);
                    break;
                case 5001:
                    showToastKeyLengthShort(R.string.app_5001);
                    break;
                case ApplicationConstants.SERVER_ERROR:
                    showToastKeyLengthShort(R.string.app_6001);
                    break;
                case ApplicationConstants.CODE_REPEAT:
                    showToastKeyLengthShort(R.string.app_8001);
                    break;
                case ApplicationConstants.NETWORK_ERROR:
                    showToastKeyLengthShort(R.string.general_network_errors);
                    break;
                default:
                    // Codes without a case here are turned into text by MessageUtils and shown as
                    // a toast.
                    showToastLengthShortByCode(msg.what);
                    break;
            }
        }
    };

    public void showProgressDialog() {
        myProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check matters because the back key clears myProgressDialog in onKeyDown.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    private void showToastLengthShortByCode(Integer code) {
        Toast.makeText(this, MessageUtils.get(this, code), Toast.LENGTH_SHORT).show();
    }

    public void showToastKeyLengthShort(Integer key) {
        Toast.makeText(this, getString(key), Toast.LENGTH_SHORT).show();
    }

    public void showToastStringLengthShort(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        // Both onStart and onResume set the flag, so it is true again once the activity becomes
        // visible after a state save.
        mStateEnable = true;
        super.onStart();
    }

    @Override
    protected void onResume() {
        mStateEnable = true;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        dismissProgressDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mStateEnable = false;

        unregisterReceiver(mCheckNetworkStatusChangeReceiver);
        simpleHandler.removeCallbacks(mRunnable);
        // The interrupt makes the sleep in mRunnable throw, and run returns. If it lands between
        // sleeps, the flag stays set and the next sleep throws at once.
        mNetworkPollingThread.interrupt();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onEvent(Status status) {
        // Only changes matter. The banner is shown once on going offline, and the upload below
        // happens only on the first non-offline status while the banner is still visible, not on
        // every 500 ms poll.
        if (Status.TYPE_UN_NETWORK == status) {
            if (mNetworkStatusLayout.getVisibility() == View.GONE) {
                mNetworkStatusLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNetworkStatusLayout.getVisibility() == View.VISIBLE) {
                // Opens the local location store only to count pending rows. If there are any, all
                // are submitted in one call; the store is then closed before the banner is hidden.
                CarLocationService carLocationService = new CarLocationService(MyApplication.getContext());
                long count = carLocationService.getCount();
                if (count > 0) {
                    WebServiceClient.submitAllGeoLocationPost();
                }
                carLocationService.close();
                mNetworkStatusLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog, drops the reference and lets AppManager finish the activity.
        // Returning false leaves the key event marked as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissProgressDialog();
            myProgressDialog = null;
            AppManager.getAppManager().finishActivity();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Forwards the two PermissionsManagerCompat results to the overridable hasPermission and
     * noPermission hooks, whose defaults do nothing.
     */
    private class MyOnPermissionsCallback implements PermissionsManagerCompat.OnPermissionsCallback {
        @Override
        public void hasPermissions() {
            hasPermission();
        }

        @Override
        public void noPermissions() {
            noPermission();
        }
    }

    protected void hasPermission() {

    }

    protected void noPermission() {

    }

    /**
     * 成功接收网络数据在主线程中的处理
     */
    protected abstract void onSuccessFromRequest();

    /**
     * 临时处理提示 网络数据在主线程中的处理
     */
    protected abstract void onAdditionalFromRequest();

    /**
     * Unboxes mStateEnable; the field comment says when it is true.
     */
    public boolean isStateEnable() {
        return mStateEnable;
    }

    /**
     * 申请运行时权限
     *
     * @param permissions 需要申请的运行时权限
     * @param listener    申请结果的回调监听器
     */
    public void requestRunPermission(String[] permissions, PermissionListener listener) {
        mListener = listener;//设置动态获取权限监听器实例
        // Holds only the permissions not yet granted. If it stays empty, including for an empty
        // input array, onGranted runs at once on this thread. Otherwise the system dialog is shown
        // and the answer arrives in the subclass's onRequestPermissionsResult.
        List<String> permissionList = new ArrayList<>();//动态获取权限集合
        for (String permission : permissions) {
            //循环判断用户是否未获取某个权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);//未获取的权限添加到集合中
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);//未获取的权限添加到集合中
                }
            }
        }
        // PERMISSION_REQUEST_CODE must match the check in the subclass's onRequestPermissionsResult.
        if (!permissionList.isEmpty()) {
            //调用系统的动态获取权限
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), ApplicationConstants.PERMISSION_REQUEST_CODE);
        } else {
            //权限全部被获取
            mListener.onGranted();
        }
    }

    /**
     * 弹出确认窗提醒用户
     *
     * @param title   窗口标题
     * @param message 窗口提示信息
     */
    protected void showConfirmDialogAndBackToLogin(String title, String message) {
        // The result listener ignores its value, so the dialog only shows the title and message.
        DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), title, message, new IDialogResultListener<Integer>() {
            @Override
            public void onDataResult(Integer result) {

            }
        }, false, false, null);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Sleeps before each check, so the first status is sent about 500 ms after onCreate.
            // Each Message carries the Status in obj and leaves what at 0.
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                Status status = NetworkUtil.getNetworkConnectionType(BaseActivity.this);
                Message message = new Message();
                message.obj = status;
                simpleHandler.sendMessage(message);
            }
        }
    };

    private Handler mMainHandler;

    /**
     * Created with the main looper on first use and reused afterwards, so any thread can post work
     * to the UI thread through it.
     */
    protected Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(getMainLooper());
        }
        return mMainHandler;
    }
}
