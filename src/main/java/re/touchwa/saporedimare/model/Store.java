/*
 * A store's identifiers, description, address, coordinates and open-today flag, read-only through
 * getters.
 */
package re.touchwa.saporedimare.model;

/** A store: location, address and whether it is open today. */
public class Store implements java.io.Serializable {
    private String storeToken = "";
    private String code = "";
    private String description = "";
    private String address = "";
    private String city = "";
    /**
     * The coordinates default to 0.0 and open defaults to false when never set.
     */
    private double lat;
    private double lng;
    private boolean open;

    public String getStoreToken() {
        return storeToken;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isOpen() {
        return open;
    }
}
