/*
 * Holds one stop of the route as stored locally, with its order, code, name, centre point,
 * four-corner area and radius. Values are copied in through the setters and read back through the
 * getters. Nothing here converts or checks them, so coordinates stay as text until a caller parses
 * them.
 */
package one.widebox.umbus.entities;

/**
 * A stop of the route as stored in the stop table; X is longitude and Y latitude.
 */
public class Stop {
    /**
     * The school/depot area: its four corners mark where work starts and ends.
     */
    public static final Long SCHOOL_ID = 1L;

    /**
     * The local row key; stopId is the server's id for the stop and is what the edit button and
     * position records use.
     */
    private Long id;
    private Long stopId;
    /**
     * The stop's place in the route order, shown as the first column of the settings list.
     */
    private Integer seq;
    private String code;
    private String name;
    /**
     * The centre point, kept as text; a caller parses it before it can be used with isInCircle.
     */
    private String latitude;
    private String longitude;
    /**
     * x1..x4 and y1..y4 are four corners, stored as text in the same form as the server sends
     * them.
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
     * The radius around the centre point. It is a boxed Integer that may be null, and passing a
     * null to an int parameter throws NullPointerException.
     */
    private Integer radius;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStopId() {
        return stopId;
    }

    public void setStopId(Long stopId) {
        this.stopId = stopId;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getX1() {
        return x1;
    }

    public void setX1(String x1) {
        this.x1 = x1;
    }

    public String getY1() {
        return y1;
    }

    public void setY1(String y1) {
        this.y1 = y1;
    }

    public String getX2() {
        return x2;
    }

    public void setX2(String x2) {
        this.x2 = x2;
    }

    public String getY2() {
        return y2;
    }

    public void setY2(String y2) {
        this.y2 = y2;
    }

    public String getX3() {
        return x3;
    }

    public void setX3(String x3) {
        this.x3 = x3;
    }

    public String getY3() {
        return y3;
    }

    public void setY3(String y3) {
        this.y3 = y3;
    }

    public String getX4() {
        return x4;
    }

    public void setX4(String x4) {
        this.x4 = x4;
    }

    public String getY4() {
        return y4;
    }

    public void setY4(String y4) {
        this.y4 = y4;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }
}
