/*
 * Reports the current connection as one of three Status values read from ConnectivityManager.
 * isAvailable reduces that to whether any connection is up.
 */
package one.widebox.umbus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import one.widebox.umbus.listener.CheckNetworkStatusChangeListener.Status;

public class NetworkUtil {

    public static boolean isAvailable(Context context) {
        return getNetworkConnectionType(context) != Status.TYPE_UN_NETWORK;
    }

    public static Status getNetworkConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, or one that is not yet connected, the result is TYPE_UN_NETWORK.
        if (info == null || !info.isConnected()) {
            return Status.TYPE_UN_NETWORK;
        }
        // Only Wi-Fi maps to TYPE_WIFI, and every other connected type, such as Ethernet, is
        // reported as TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Status.TYPE_WIFI : Status.TYPE_MOBILE;
    }
}
