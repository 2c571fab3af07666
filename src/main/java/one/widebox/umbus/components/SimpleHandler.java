package one.widebox.umbus.components;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import one.widebox.umbus.listener.CheckNetworkStatusChangeListener;

/**
 * Hands the network status in a message's obj to its owner on the main thread, without keeping
 * the owner alive.
 */
public class SimpleHandler<T extends CheckNetworkStatusChangeListener> extends Handler {
    private final WeakReference<T> owner;

    public SimpleHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T listener = owner.get();
        if (listener != null && msg.obj instanceof CheckNetworkStatusChangeListener.Status) {
            listener.onEvent((CheckNetworkStatusChangeListener.Status) msg.obj);
        }
    }
}
