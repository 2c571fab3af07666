/*
 * Holds the device's car as local data copied from a DeviceProfileDto, with carId, routeId, carNo
 * and status, plus the row's own id.
 */
package one.widebox.umbus.entities;

/**
 * The device's car, kept as the single row of device_profile.
 */
public class DeviceProfile {
    /**
     * The local row key, kept apart from carId, which comes from the server.
     */
    private Long id;
    private Long carId;
    private Long routeId;
    private String carNo;
    /**
     * Copied as text, with no check against fixed values here.
     */
    private String status;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
