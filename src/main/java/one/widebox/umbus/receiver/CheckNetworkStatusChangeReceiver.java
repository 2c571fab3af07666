/*
 * Passes each broadcast it receives on to its listener as a connection type. The type comes from
 * NetworkUtil's reading of the current network, not from the intent. Which broadcasts arrive
 * depends on how the receiver is registered elsewhere.
 */
package one.widebox.umbus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import one.widebox.umbus.listener.CheckNetworkStatusChangeListener;
import one.widebox.umbus.utils.NetworkUtil;

/**
 * Tells its listener the connection type at each broadcast it receives.
 */
public class CheckNetworkStatusChangeReceiver extends BroadcastReceiver {
    /**
     * Broadcasts that arrive before the listener is set are dropped.
     */
    private CheckNetworkStatusChangeListener listener;

    public void setCheckNetworkStatusChangeListener(CheckNetworkStatusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            // Queries ConnectivityManager at the moment of the broadcast, so the intent's extras
            // are not used.
            listener.onEvent(NetworkUtil.getNetworkConnectionType(context));
        }
    }
}
