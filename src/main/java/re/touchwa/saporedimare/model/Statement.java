package re.touchwa.saporedimare.model;

/** A line of the points statement: signed points as text, date, store or operation. */
public class Statement extends io.realm.RealmObject {
    private String points = "";
    private String when = "";
    private String store = "";
    private String operationDescription = "";

    public String getPoints() {
        return points;
    }

    public String getWhen() {
        return when;
    }

    public String getStore() {
        return store;
    }

    public String getOperationDescription() {
        return operationDescription;
    }
}
