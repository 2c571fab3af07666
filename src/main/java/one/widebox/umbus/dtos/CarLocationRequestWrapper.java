/*
 * Carries one position report or stop definition as a plain bean, and Gson turns its fields
 * straight into JSON. Gson reads fields rather than getters, so the fields without a getter are
 * still sent. When the object is written through JsonHelper, time takes the yyyy-MM-dd HH:mm:ss
 * layout. Coordinates, corners and the radius are held as text, so a caller turns numbers into
 * strings before setting them.
 */
package one.widebox.umbus.dtos;

import java.util.Date;

/**
 * JSON body of submitGeoLocation, submitAllGeoLocation and submitStopLocation.
 */
public class CarLocationRequestWrapper {
    private Long stopId;
    private String stopCode;
    private String stopName;
    /**
     * A String here, while CarStopResponseDto and Stop hold the radius as an Integer.
     */
    private String stopRadius;
    private String latitude;
    private String longitude;
    /**
     * x1 to y4 are the four corners of a stop's area, following Stop's pairs.
     */
    private String x1;
    private String y1;
    private String x2;
    private String y2;
    private String x3;
    private String y3;
    private String x4;
    private String y4;
    /**
     * Fields left unset are null, and Gson leaves null fields out of the JSON by default.
     */
    private String inOrOutOrLocation;
    private String version;
    /**
     * A java.util.Date, so it is sent in the layout of the Gson instance that writes it.
     */
    private Date time;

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

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setStopRadius(String stopRadius) {
        this.stopRadius = stopRadius;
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

    public void setX1(String x1) {
        this.x1 = x1;
    }

    public void setY1(String y1) {
        this.y1 = y1;
    }

    public void setX2(String x2) {
        this.x2 = x2;
    }

    public void setY2(String y2) {
        this.y2 = y2;
    }

    public void setX3(String x3) {
        this.x3 = x3;
    }

    public void setY3(String y3) {
        this.y3 = y3;
    }

    public void setX4(String x4) {
        this.x4 = x4;
    }

    public void setY4(String y4) {
        this.y4 = y4;
    }

    public String getInOrOutOrLocation() {
        return inOrOutOrLocation;
    }

    public void setInOrOutOrLocation(String inOrOutOrLocation) {
        this.inOrOutOrLocation = inOrOutOrLocation;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
