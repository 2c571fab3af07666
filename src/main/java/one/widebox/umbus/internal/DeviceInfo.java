/*
 * Gathers device facts: the app's version code from the package manager, and a device serial
 * number. When the system reports the serial as "unknown" or blank, the serial falls back to the
 * ID cached under DeviceProfile/DeviceId in preferences. getSN reads the context through
 * MyApplication.getContext(), so it needs MyApplication.onCreate to have run first.
 */
package one.widebox.umbus.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import one.widebox.umbus.utils.PreferencesUtils;
import one.widebox.umbus.utils.StringHelper;

public class DeviceInfo {

    /**
     * 得到版本号
     */
    public static String getVersionCode(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null is returned only when the app's own package lookup fails, so callers must handle
        // null.
        return null;
    }

    /**
     * 判断一系列权限授权情况
     *
     * @param context     上下文环境
     * @param permissions 权限数组
     * @return 是否全部授权
     */
    private static boolean hasSelfPermission(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array returns true.
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getSN() {
        String deviceId;
        // From Android O the serial comes from Build.getSerial(), which needs READ_PHONE_STATE;
        // without that permission an empty string is used so the fallback below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(MyApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = Build.getSerial();
            } else {
                //没有读取手机状态的权限, 无法获取SERIAL
                deviceId = "";
            }
            if ("unknown".equals(deviceId) || StringHelper.isBlank(deviceId)) {
                deviceId = PreferencesUtils.getString(MyApplication.getContext(), "DeviceProfile", "DeviceId", "");
            }
        } else {
            // Before O the static Build.SERIAL field is read directly, with no runtime permission
            // check.
            deviceId = Build.SERIAL;
            if ("unknown".equals(deviceId) || StringHelper.isBlank(deviceId)) {
                deviceId = PreferencesUtils.getString(MyApplication.getContext(), "DeviceProfile", "DeviceId", "");
            }
        }
        return deviceId;
    }
}
