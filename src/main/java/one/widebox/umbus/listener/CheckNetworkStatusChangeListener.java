/*
 * Callback that receives the new network state as one of three enum values.
 */
package one.widebox.umbus.listener;

public interface CheckNetworkStatusChangeListener{
    enum Status {
        TYPE_UN_NETWORK,
        TYPE_WIFI,
        TYPE_MOBILE
    }
    void onEvent(Status status);
}
