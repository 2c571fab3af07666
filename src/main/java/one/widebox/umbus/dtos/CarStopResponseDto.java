/*
 * Receives one stop from the server's stop list. Gson fills the fields by reflection, so the class
 * has getters only. Each field is a boxed type, so a value missing from the JSON reads as null
 * rather than 0.
 */
package one.widebox.umbus.dtos;

/**
 * A stop of listCarStop's answer.
 */
public class CarStopResponseDto {
    private Long stopId;
    private Integer seq;
    /**
     * Read as an Integer, so a null radius must be checked before it is unboxed, for example into
     * isInCircle's int parameter.
     */
    private Integer radius;
    private String code;
    private String name;
    private String latitude;
    private String longitude;
    /**
     * Corner coordinates arrive as text, the same as in Stop.
     */
    private String x1;
    private String y1;
    private String x2;
    private String y2;
    private String x3;
    private String y3;
    private String x4;
    private String y4;

    public Long getStopId() {
        return stopId;
    }

    public Integer getSeq() {
        return seq;
    }

    public Integer getRadius() {
        return radius;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getX1() {
        return x1;
    }

    public String getY1() {
        return y1;
    }

    public String getX2() {
        return x2;
    }

    public String getY2() {
        return y2;
    }

    public String getX3() {
        return x3;
    }

    public String getY3() {
        return y3;
    }

    public String getX4() {
        return x4;
    }

    public String getY4() {
        return y4;
    }
}
