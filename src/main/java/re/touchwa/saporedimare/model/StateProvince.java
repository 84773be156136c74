package re.touchwa.saporedimare.model;

/** A state or province of a country. */
public class StateProvince implements java.io.Serializable {
    public String code;
    public String description;
}
