/*
 * Customer record that Gson fills from the login and statements replies and TWRAsyncTask stores in
 * Realm, where only one is kept and SessionManager reads it back.
 */
package re.touchwa.saporedimare.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/** The logged-in customer, kept in Realm; its token authorises the customer's requests. */
public class User extends RealmObject {
    /**
     * The reply's key is token; the other fields take their JSON keys from their own names.
     */
    @SerializedName("token")
    private String mToken = "";
    private String name = "";
    private String surname = "";
    private String email = "";
    private String cardCode = "";
    private int points;
    private RealmList<Statement> statements = new RealmList<>();

    public String getmToken() {
        return mToken;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getCardCode() {
        return cardCode;
    }

    public int getPoints() {
        return points;
    }

    public RealmList<Statement> getStatements() {
        return statements;
    }
}
