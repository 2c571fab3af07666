package one.widebox.umbus.entities;

/**
 * What the services and DeviceProfileService post to MainActivity: the event's type and, for the
 * stop events, the stop's index.
 */
public class BaseEvent {
    public String type;
    public Object object;
}
