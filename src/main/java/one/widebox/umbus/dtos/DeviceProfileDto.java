/*
 * Receives the device's car from the server's answer, filled by Gson through its fields, with a
 * null for any value the JSON leaves out.
 */
package one.widebox.umbus.dtos;

/**
 * The device's car from findDevice's answer.
 */
public class DeviceProfileDto {
    private Long carId;
    private Long routeId;
    private String carNo;
    private String status;

    public Long getCarId() {
        return carId;
    }

    public Long getRouteId() {
        return routeId;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getStatus() {
        return status;
    }
}
