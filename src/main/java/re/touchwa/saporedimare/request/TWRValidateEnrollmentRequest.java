/*
 * Checks an enrollment-validation reply: it returns true unless the message's status is "fail",
 * and also returns false on any parse failure. For a "fail" status, each detail entry is appended
 * to errorDescription as a "ref: info" line for the caller to show.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.saporedimare.util.TWRLog;

public class TWRValidateEnrollmentRequest {
    private Context mContext;
    /**
     * Only ever appended to, so reusing one instance across calls accumulates earlier errors.
     */
    public String errorDescription = "";

    public TWRValidateEnrollmentRequest(Context context) {
        mContext = context;
    }

    public Object getContent(JsonObject rootObject) {
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        JSONObject resultObject;
        // "root" is read outside the try block, so a reply without it throws to the caller.
        JsonObject root = rootObject.get("root").getAsJsonObject();
        try {
            JsonObject message = root.get("message").getAsJsonObject();
            resultObject = new JSONObject(message.toString());
            JSONArray arrayObject;
            JSONObject obj;
            if (resultObject.optString("status").equalsIgnoreCase("fail")) {
                arrayObject = resultObject.getJSONArray("detail");
                for (int a = 0; a < arrayObject.length(); a++) {
                    obj = arrayObject.getJSONObject(a);
                    // For example, {"ref":"email","info":"invalid"} adds "email: invalid" plus a
                    // newline. Missing fields become empty strings.
                    String error = String.format("%1$s: %2$s", obj.optString("ref", ""), obj.optString("info", ""));
                    errorDescription = errorDescription + error + "\n";
                }
                return false;
            } else
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing threw, for example when a "fail" reply has no detail array.
        return false;
    }
}
