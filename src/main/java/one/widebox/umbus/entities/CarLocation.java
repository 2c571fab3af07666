/*
 * Holds one position or stop event, with the device, stop, direction flag, time, coordinates and
 * version. A record is filled through its setters before it is stored or sent. deviceId and
 * submitStatus have setters but no getters here.
 */
package one.widebox.umbus.entities;

import java.util.Date;

/**
 * A position record kept in the car_location table until it is sent.
 */
public class CarLocation {
    private String deviceId;
    /**
     * stopId and stopCode are null for a record that is not tied to a stop.
     */
    private Long stopId;
    private String stopCode;
    private String inOrOutOrLocation;
    /**
     * Held as a Date. In JSON it takes the DATE_AND_TIME layout when written through JsonHelper.
     */
    private Date time;
    private String latitude;
    private String longitude;
    private String version;
    /**
     * A primitive, so a new record starts as false until setSubmitStatus is called.
     */
    private boolean submitStatus;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getStopId() {
        return stopId;
    }

    public void setStopId(Long stopId) {
        this.stopId = stopId;
    }

    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public String getInOrOutOrLocation() {
        return inOrOutOrLocation;
    }

    public void setInOrOutOrLocation(String inOrOutOrLocation) {
        this.inOrOutOrLocation = inOrOutOrLocation;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSubmitStatus(boolean submitStatus) {
        this.submitStatus = submitStatus;
    }
}
