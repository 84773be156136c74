package re.touchwa.saporedimare.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.saporedimare.TWRApplication;
import re.touchwa.saporedimare.model.User;

/**
 * The logged-in customer, and the one place where a server method becomes a Volley request:
 * {endpoint}/api/{method}?p=..&p=.. (GET, or POST when there is a JSON body).
 */
public class SessionManager {
    public static final String DEFAULT_ENDPOINT = "http://app.loyalty.example";
    private static User user;

    /**
     * The current customer; after a restart it is the one stored in Realm, if any.
     */
    public static User getUser() {
        if (user == null && TWRApplication.realm != null) {
            user = TWRApplication.realm.where(User.class).findFirst();
        }
        return user;
    }

    public static void setUser(User newUser) {
        user = newUser;
    }

    /**
     * The server chosen in the environment setting.
     */
    public static String getEndpoint(Context context) {
        String endpoint = Utils.getStringFromShared(context, "SaporeDiMare", "endpoint");
        return TextUtils.isEmpty(endpoint) ? DEFAULT_ENDPOINT : endpoint;
    }

    public static String buildUrl(String endpoint, String method, String[] params) {
        Uri.Builder builder = Uri.parse(endpoint + "/api/" + method).buildUpon();
        if (params != null) {
            for (String param : params) {
                builder.appendQueryParameter("p", param != null ? param : "");
            }
        }
        return builder.build().toString();
    }

    public static JsonObjectRequest volleyGetRequest(Context context, String method, String[] params, String endpoint, RequestFuture<JSONObject> future) {
        return volleyRequest(method, params, null, endpoint, future);
    }

    public static JsonObjectRequest volleyRequest(String method, String[] params, JSONObject body, String endpoint, RequestFuture<JSONObject> future) {
        int verb = body == null ? com.android.volley.Request.Method.GET : com.android.volley.Request.Method.POST;
        JsonObjectRequest request = new JsonObjectRequest(verb, buildUrl(endpoint, method, params), body, future, future);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        return request;
    }
}
