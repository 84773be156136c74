/*
 * Reads a mail password-recovery reply. On success it returns the confirmation string; otherwise
 * it returns the raw message JSONObject so the caller can read the server's fields itself.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.saporedimare.R;

public class TWRSendPasswordResetViaMail {
    private Context mContext;

    public TWRSendPasswordResetViaMail(Context context) {
        mContext = context;
    }

    public Object getData(JSONObject rootObject) {
        try {
            JSONObject messageObj = rootObject.optJSONObject("root").optJSONObject("message");

            // A missing root or message makes this line throw. That exception is caught and turned
            // into the generic error string below.
            String result = messageObj.optString("Result", "fail");
            if (result.equalsIgnoreCase("success")) {
                return mContext.getString(R.string.recovery_email_request);
            } else {
                return messageObj;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContext.getString(R.string.errorMainContent);
    }
}
