/*
 * Reads a password-reset reply and returns Boolean true on success, or otherwise a String to
 * display. That string is the server's error or a localized fallback.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.saporedimare.R;

public class TWRResetPasswordRequest {
    private Context mContext;

    public TWRResetPasswordRequest(Context context) {
        mContext = context;
    }

    /**
     * Callers must check the runtime type: true means success, and any String is an error message.
     */
    public Object getData(JSONObject rootObject) {
        try {
            JSONObject messageObj = rootObject.optJSONObject("root").optJSONObject("message");
            if (messageObj != null) {
                String result = messageObj.optString("Result", "fail");

                if (result.equalsIgnoreCase("success")) {
                    return true;
                } else {
                    // The localized fallback is used only when the server omits the "error" field.
                    return messageObj.optString("error", mContext.getString(R.string.DIALOG_ALERT_new_password_error));
                }
            } else {
                return mContext.getString(R.string.DIALOG_ALERT_new_password_error);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return mContext.getString(R.string.DIALOG_ALERT_new_password_error);
        }
    }
}
