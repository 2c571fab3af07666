/*
 * Plain data holder for a named area given by two latitude/longitude corner pairs stored as
 * strings, plus an arrivals flag. The constructor sets every field, and each field has a matching
 * getter and setter, so instances can be built in one call or filled in piece by piece.
 */
package one.widebox.umbus.entities;

public class RectangleGeo {

    private Long id;
    private String geoName;
    /**
     * Coordinates are kept as text, such as "22.256191", so they must be parsed before any numeric
     * comparison or distance check.
     */
    private String geoLatitude1;
    private String geoLongitude1;
    private String geoLatitude2;
    private String geoLongitude2;
    /**
     * Under JavaBeans naming, isArrivals() and setArrivals() expose this as a property called
     * arrivals, not isArrivals.
     */
    private boolean isArrivals;

    public RectangleGeo(Long id, String geoName, String geoLatitude1, String geoLongitude1, String geoLatitude2,
                        String geoLongitude2, boolean isArrivals) {
        this.id = id;
        this.geoName = geoName;
        this.geoLatitude1 = geoLatitude1;
        this.geoLongitude1 = geoLongitude1;
        this.geoLatitude2 = geoLatitude2;
        this.geoLongitude2 = geoLongitude2;
        this.isArrivals = isArrivals;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGeoName() {
        return geoName;
    }

    public void setGeoName(String geoName) {
        this.geoName = geoName;
    }

    public String getGeoLatitude1() {
        return geoLatitude1;
    }

    public void setGeoLatitude1(String geoLatitude1) {
        this.geoLatitude1 = geoLatitude1;
    }

    public String getGeoLongitude1() {
        return geoLongitude1;
    }

    public void setGeoLongitude1(String geoLongitude1) {
        this.geoLongitude1 = geoLongitude1;
    }

    public String getGeoLatitude2() {
        return geoLatitude2;
    }

    public void setGeoLatitude2(String geoLatitude2) {
        this.geoLatitude2 = geoLatitude2;
    }

    public String getGeoLongitude2() {
        return geoLongitude2;
    }

    public void setGeoLongitude2(String geoLongitude2) {
        this.geoLongitude2 = geoLongitude2;
    }

    public boolean isArrivals() {
        return isArrivals;
    }

    public void setArrivals(boolean arrivals) {
        isArrivals = arrivals;
    }
}
