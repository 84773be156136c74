package re.touchwa.saporedimare.model;

/** A benefit of the customer: description and the web page that shows it. */
public class Benefit implements java.io.Serializable {
    private String description = "";
    private String webUrl = "";

    public String getDescription() {
        return description;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
